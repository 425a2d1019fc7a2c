/*
 * Holds user accounts and connected SNS accounts in two lists that start empty. User and SNS are
 * inner classes, so creating them needs an enclosing SNSConnectedUser.
 */
package com.norvitix.android.cn.model.sns;

import java.util.ArrayList;
import java.util.List;

public class SNSConnectedUser
{
	public List<User> userList = new ArrayList<User>();
	public class User
	{
		public String id;
		public String name;
		public String email;
		public String grade;
		public String ssoUserId;
	}
	public List<SNS> connectedSNSList = new ArrayList<SNS>();
	public class SNS
	{
		public String snsId;
		public String snsTypeId;
		public String snsAccessToken;
	}
}
