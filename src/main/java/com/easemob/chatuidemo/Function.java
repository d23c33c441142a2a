/*
 * Wraps chat SDK account and contact actions behind one shared instance obtained from getIntance.
 * login registers and then logs in on a background thread, reporting the outcome through
 * logincallback and recording it in isLoginSuccess. addFriend sends a contact request off the
 * calling thread. The remaining methods forward to DemoApplication or open ChatActivity for a
 * given account.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.exceptions.EaseMobException;

public class Function {
	/**
	 * 登陆结果的回调接口
	 */
	public interface logincallback{
		public void loginsuccess();
		public void loginfail();
	}
	//是否登陆成功
	boolean isLoginSuccess = false;
	/**
	 * 仿照单例模式返回一个单例实例
	 */
	private static Function intance;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static Function getIntance(){
		if(intance==null){
			intance = new Function();
		}
		return intance;
	}
	/**
	 * 一键登录的功能。先尝试注册该用户，无论注册是否成功，随后都执行登陆
	 * 注册方法：DemoApplication.getInstance().register(uid, psw);
	 * 登陆方法：DemoApplication.getInstance().login(username, pwd, loginCallback)，其中loginCallback为回调接口，有方法success和fail
	 * @param uid 用户名，即环信服务器ID
	 * @param psw 密码
	 * @param callback1 登陆结果的回调接口，成功时调用loginsuccess()，失败时调用loginfail()
	 */
	public void login(final String uid,final String psw,final logincallback callback1){
		// Both steps run on a new thread, so login returns at once and the result arrives only
		// through callback1.
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				try{
					//尝试注册该用户，注册失败时仍会执行登陆
					DemoApplication.getInstance().register(uid, psw);
					
				}catch(Exception e){
					e.printStackTrace();
					// A failed registration is only logged; the finally block still logs in, which
					// lets an account registered earlier sign in through the same call.
					L("register Exception"+e.toString());
				}finally{
					//登陆
					DemoApplication.getInstance().login(uid, psw,
							new loginCallback() {
								
								@Override
								public void success() {
									// The flag is set before callback1 is notified, so a listener
									// that reads isLoginSuccess sees the new result.
									isLoginSuccess = true;
									callback1.loginsuccess();
								}
								
								@Override
								public void fail() {
									isLoginSuccess = false;
									callback1.loginfail();
								}
							});
					
				}
				
			}
			
		}).start();
	}
	/**
	 * 聊天界面
	 * @param act
	 */
	public void showChatForm(Activity act){

		DemoApplication.getInstance().showChatForm(act);
	}
	
	/**
	 * 添加好友
	 * @param name 添加好友ID
	 */
	public void addFriend( final String name){
		new Thread(new Runnable(){
			@Override
			public void run() {
					try {
						// The second argument is a fixed reason string sent with the request; an
						// EaseMobException is caught and logged, so the thread ends without
						// reporting failure to the caller.
						EMContactManager.getInstance().addContact(name, "aaaaaaaaaaaa");
					} catch (EaseMobException e) {
						e.printStackTrace();
						L("addFriend"+e.toString());
					}
			}

		}).start();
	}
	
	public void logout(){
		DemoApplication.getInstance().logout();
	}

	/**
	 * 聊天界面跳转及传值
	 */
	public void chatWithA(Activity act,String name,int requset){
		 // The target account travels as the "userId" extra; requset is the request code handed
		 // back to act's onActivityResult.
		 act.startActivityForResult(new Intent(act, ChatActivity.class).putExtra("userId", name),requset);
	}

	
	public void L(String s){
		// Logs at error level under the tag "Unity", the same tag GCMIntentService uses.
		Log.e("Unity",s);
	}
}
