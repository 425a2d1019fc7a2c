package com.gt.snssharinglibrary.service.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.gt.snssharinglibrary.service.SNSServiceCallback;

/**
 * Base of the services: the callbacks registered with a service, each held once. A callback may
 * unregister itself while a result is being handed round.
 */
public abstract class SNSServiceSuperImpl {

	protected List<SNSServiceCallback> snsServiceCallbackList = new CopyOnWriteArrayList<SNSServiceCallback>();

	public void registerSNSServiceCallback(SNSServiceCallback snsServiceCallback) {
		if (snsServiceCallback != null
				&& !snsServiceCallbackList.contains(snsServiceCallback)) {
			snsServiceCallbackList.add(snsServiceCallback);
		}
	}

	public void unregisterSNSServiceCallback(SNSServiceCallback snsServiceCallback) {
		if (snsServiceCallback != null) {
			snsServiceCallbackList.remove(snsServiceCallback);
		}
	}
}
