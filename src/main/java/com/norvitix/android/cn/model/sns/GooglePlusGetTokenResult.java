/*
 * Carries the outcome of a Google+ token request as public fields: the token and user details, the
 * SNS mapping and suggested-username data, and an error id and message.
 */
package com.norvitix.android.cn.model.sns;

import com.norvitix.android.cn.model.UserDetail;

public class GooglePlusGetTokenResult
{
	public String token;
	public UserDetail userDetail;
	public String defaultSNSEmail;
	public String accountNotReadyForMapping;
	public String snsEmailAlreadyUsed;
	public SNSConnectedUser snsConnectedUser;
	public String suggestedUsername;
	public String errorId;
	public String errorMessage;
	
	@Override
	public String toString()
	{
		return "GooglePlusGetTokenResult [accountNotReadyForMapping=" + accountNotReadyForMapping + ", token=" + token + ", userDetail=" + userDetail + ", defaultSNSEmail=" + defaultSNSEmail + ", snsConnectedUser=" + snsConnectedUser + ", snsEmailAlreadyUsed=" + snsEmailAlreadyUsed + ", suggestedUsername=" + suggestedUsername + "]";
	}
}
