/*
 * Keeps the running Application in a static so game code can reach it. Account creation, login and
 * logout are passed on to the chat SDK's singleton manager.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.exceptions.EaseMobException;

/** The app's Application; the game's way to the chat server. */
public class DemoApplication extends Application {
	private static DemoApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set when Android creates the Application; getInstance returns null before that.
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void register(String uid, String psw) throws EaseMobException {
		EMChatManager.getInstance().createAccountOnServer(uid, psw);
	}

	public void login(String uid, String psw, final loginCallback callback) {
		EMChatManager.getInstance().login(uid, psw, new EMCallBack() {
			@Override
			public void onSuccess() {
				callback.success();
			}

			@Override
			public void onError(int code, String message) {
				// The error code and message are only logged; fail tells the caller nothing about
				// the reason.
				Log.e("Unity", "login " + code + " " + message);
				callback.fail();
			}
		});
	}

	/** The chat screen: the player's contacts. */
	public void showChatForm(Activity act) {
		act.startActivity(new Intent(act, ChatActivity.class));
	}

	public void logout() {
		EMChatManager.getInstance().logout();
	}
}
