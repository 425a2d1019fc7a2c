/*
 * Unchecked exception that takes an optional detail message.
 */
package com.norvitix.android.cn.logging;

public class ORNetworkLoggingException extends RuntimeException
{
	public ORNetworkLoggingException()
	{
	}

	public ORNetworkLoggingException(String detailMessage)
	{
		super(detailMessage);
	}
}
