/*
 * Serializable record of one detail file; its public fields are null until assigned.
 */
package com.norvitix.android.cn.activity.detailinfo;

import java.io.Serializable;

public class RMSDetailFile implements Serializable {
	
	public String id ;
	public String photoUrl;
	public String videoUrl;
	public String caption ;
}
