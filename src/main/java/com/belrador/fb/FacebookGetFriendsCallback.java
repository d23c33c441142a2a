/*
 * Receives the user's friend list, fetched after a successful login completes.
 */
package com.belrador.fb;

import com.facebook.model.GraphUser;

import java.util.List;

public interface FacebookGetFriendsCallback {
	public void getFriends(List<GraphUser> friends);

}
