/*
 * Handles GCM push callbacks: onRegistered keeps the device registration ID in the static regid,
 * and onMessage turns each message's title and body extras into a system notification that opens
 * AppActivity. uploadKeyAndUid and unregisterUID report a user ID to the push server on background
 * threads, signing each request with an MD5 of its fields plus a shared secret. uploadKeyAndUid
 * sends nothing until onRegistered has filled regid, so it has an effect only after registration
 * completes.
 */
package com.telbetro.casual.Rat_Smash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.cocos2dx.cpp.AppActivity;
import com.belrador.gamesdk.HttpUtils;

public class GCMIntentService extends GCMBaseIntentService{
	/**
	 * GCM 发送者ID
	 */
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private final static String TAG = "Unity";

	/**
	 * The base service is constructed with SENDER_ID, the sender it registers for.
	 */
	public GCMIntentService() {
		super(SENDER_ID);
	}
	/**
	 * Empty until onRegistered runs; being static and in memory only, it is empty again after the
	 * process restarts.
	 */
	public static String regid = "";
	static final String url = "http://push.studio.example/login";
	/**
	 * 将UID与regid存入服务器
	 * @param gameid 游戏ID
	 * @param secretkey 约定秘钥
	 * @param uid 用户唯一标识
	 */
	public static void uploadKeyAndUid(final int gameid,final String secretkey,final String uid){
		if(uid==null||regid==null){
			return;
		}
		// Returns silently when either value is empty, so no request is made and the caller gets
		// no error.
		if(uid.equals("")||regid.equals("")){
			return;
		}
		// Fields are joined with no separators in this order; for example gameid 7, uid "u1" and
		// regid "r" give the MD5 of "7u1r" followed by secretkey.
		final String md5key=HttpUtils.MD5(gameid+uid+regid+secretkey);
		new Thread(new Runnable(){
			public void run() {
				  // Values are appended to the query string as they are, without URL encoding.
				  String urlrequset=url+"/push/record.php?gameid="+gameid+"&uid="+uid+"&regid="+regid+"&key="+md5key;
				  try {
					HttpUtils.http1(urlrequset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 注销UID
	 * @param gameid 游戏ID
	 * @param secretkey 约定秘钥
	 * @param uid 用户唯一标识
	 */
	public static void unregisterUID(final int gameid,final String secretkey,final String uid){
		if(uid==null){
			return;
		}
		if(uid.equals(""))
			return;
		 // Same signing scheme as uploadKeyAndUid but without regid, so it works even before
		 // registration.
		 final String md5key=HttpUtils.MD5(gameid+uid+secretkey);
		 new Thread(new Runnable(){
				public void run() {
					  String urlunregister=url+"/push/unrecord.php?gameid="+gameid+"&uid="+uid+"&key="+md5key;
					  try {
						HttpUtils.http1(urlunregister);
					  } catch (Exception e) {
						  e.printStackTrace();
					  }
				}
		 }).start();
	}

	/**
	 * 当有新的register ID来临时调用该方法
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// Replaces any earlier ID; the server learns the new one only when uploadKeyAndUid is
		// called again.
		regid = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		String title = intent.getStringExtra("title");
		String body = intent.getStringExtra("body");
		// Missing extras reach generateNotification as null title or body.
		generateNotification(context, title,body);
	}
 
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's answer, which decides whether the registration is retried.
		return super.onRecoverableError(context, errorId);
	}


	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String title,String message) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		Intent notificationIntent = new Intent(context, AppActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing AppActivity to the front instead of
		// stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent =PendingIntent.getActivity(context, 0,notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message,intent);
		// The notification is removed when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults|=Notification.DEFAULT_SOUND;
		notification.defaults|=Notification.DEFAULT_LIGHTS;
		notification.defaults|=Notification.DEFAULT_VIBRATE;
		// The fixed id 0 makes each new message replace the previous notification rather than add
		// another.
		notificationManager.notify(0, notification);
	}

}
