/*
 * Reports login outcome: success gives user id, name, extra string and app-scoped id list.
 */
package com.belrador.fb;

import java.util.HashMap;
import java.util.List;

public interface FacebookLoginCallback {
	public void LoginSuccess(String id, String name, String extra,
			List<HashMap<String, String>> accountidList);

	public void LoginFail();

}
