package com.norvitix.napi.form;

import org.apache.cordova.DroidGap;

/**
 * Sends a filter selection to Norvitix.filter.<filter>.<command>. The constructor takes filter
 * first, then command.
 */
public class ORSendChangeCommand {
    public static final String HOTPOT = "hotpot";
    public static final String BUFFET = "buffet";
    
	private String command = "";
	private String filter = "";
	private DroidGap droidGap = null;
	
	public ORSendChangeCommand(String filter, String command) {		
		this.command = command;
		this.filter = filter;
	}
	
	public void setDroidGap(DroidGap droidGap) {
		this.droidGap = droidGap;
	}
	
	public void sendChangeCmd(int position, String id, String value) {
		String formValue = value;

		if (formValue.length() > 32) {
			formValue = formValue.substring(0, 32) + "...";
		}
		// Until setDroidGap is called, the change is silently dropped.
		if (this.droidGap != null) {
			// escape so the values stay inside the single-quoted JavaScript literals
			String jsId = id.replace("\\", "\\\\").replace("'", "\\'");
			formValue = formValue.replace("\\", "\\\\").replace("'", "\\'");
			this.droidGap.sendJavascript("javascript:Norvitix.filter." + this.filter + "." + this.command + "('" + jsId + "'," + position + ",'" + formValue
					+ "');");
		}
	}
	
}
