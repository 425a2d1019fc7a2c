/*
 * Values for the type argument of ORListAdapterCallback.createKids.
 */
package com.norvitix.napi.form;

public class ORListAdapterType
{
	public final static int T_ARRAY = 0;
	public final static int T_JSON = 1;
}
