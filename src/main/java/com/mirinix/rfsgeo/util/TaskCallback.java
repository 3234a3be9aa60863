/*
 * Hooks a Task drives: execute runs off the UI thread, updateView receives success or the error
 * message.
 */
package com.mirinix.rfsgeo.util;

public interface TaskCallback {
	
	public void onPreExecute() throws Exception;
	
    public void execute() throws Exception;

    public void updateView(Boolean status, String errorMessage);
    
    public void onCancel();
    
    public void error(Exception exception);
}
