package com.easemob.chatuidemo;

/** The result of DemoApplication.login. */
public interface loginCallback {
	void success();

	void fail();
}
