package com.gt.snssharinglibrary.service;

/**
 * Holds the login type the host passes to SNSService.login.
 */
public class SNSServiceImpl {

	public enum SNS_LOGIN_TYPE {
		LOGIN_TYPE_NORMAL_LOGIN
	}
}
