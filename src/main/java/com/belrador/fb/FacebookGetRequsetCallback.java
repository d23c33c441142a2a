/*
 * Receives an app request's sender id together with the current user's id.
 */
package com.belrador.fb;

public interface FacebookGetRequsetCallback {
	public void onGetRequset(String fromfbid, String fbid);

}
