/*
 * Routes a host game's calls to the social, Google Play Games and billing singletons through one
 * shared object from getInstance. The host forwards lifecycle events and every onActivityResult
 * here, and the request code alone decides which subsystem gets each result. Facebook actions
 * first stage their data with a setter and then trigger a pending action, while Google Play Games
 * calls act only once a manager exists. The stored activity is used for toasts and is set by
 * onCreate or GoogleGameLogin, one of which must run before a toast can be shown.
 */
package com.belrador.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.example.ugamehomesdk_maoshu.R;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belrador.fb.FacebookClass;
import com.belrador.fb.FacebookClass.FacebookDialogCallback;
import com.belrador.fb.FacebookClass.PendingAction;
import com.belrador.fb.FacebookGetFriendsCallback;
import com.belrador.fb.FacebookGetRequsetCallback;
import com.belrador.fb.FacebookLoginCallback;
import com.belrador.gg.pay.GooglePay;
import com.belrador.gg.pay.GooglePayCallback;
import com.belrador.gg.pay.util.Purchase;
import com.belrador.googlegame.GoogleGameManager;
import com.belrador.googlegame.GoogleGameManager.NextStep;
import com.belrador.googlegame.googleGameLoginCallback;

import java.util.List;

public class Function {
	
	private Activity act;
	
	private static Function instance;
	public static Function getInstance(){
		if (instance==null) {
			instance=new Function();
		}
		return instance;
	}
	/**
	 * Keeps the activity for later toasts and hands the saved state and request callback to the
	 * Facebook singleton, so this belongs in the host's own onCreate before other calls.
	 */
	public void onCreate(Activity act,Bundle s,FacebookGetRequsetCallback reqCallback){
		this.act=act;
		FacebookClass.getInstance().oncreate(act,s,reqCallback);
	}
	public void onResume(Activity act){
		FacebookClass.getInstance().ActivateApp();
	}

	public void onPause(Activity act){
	}
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Dispatch is by exact request code: 9001 to 9004 go to the games manager, 123456 goes to
		// billing because GooglePayBuy starts purchases with that code, and any other code, for
		// example 1, goes to the Facebook handler.
		if (requestCode == RC_SIGN_IN || requestCode==REQUEST_ACHIEVEMENTS ||
				requestCode==REQUEST_LEADERBOARD || requestCode==RC_UNUSED) {// 登陆google game的回调
			onGoogleGameActivityResult(requestCode,resultCode,data);
		} else if (requestCode==123456) {
			GooglePayonActivityResult(requestCode, resultCode, data);
		}else{
			FacebookClass.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
//FacebookClass--------------------------------------------------------------------------------	
	public void shareFB_Bitmap(Bitmap b,FacebookDialogCallback callback){
		FacebookClass.getInstance().setFbShare_bitmap(b,callback);
		FacebookClass.getInstance().doFB(PendingAction.POST_screenshot);
	}
	public void shareFB(String name,String caption,String description,String link,String imageurl,FacebookDialogCallback callback){
		FacebookClass.getInstance().setFbShare(name,caption,description,link,imageurl,callback);
		FacebookClass.getInstance().doFB(PendingAction.POST_PHOTO);
	}
	public void sendRequsetFB(String name,String caption,String description,String link,String imageurl,FacebookDialogCallback callback){
		// Stages the same fields as shareFB; only the pending action differs.
		FacebookClass.getInstance().setFbShare(name,caption,description,link,imageurl,callback);
		FacebookClass.getInstance().doFB(PendingAction.SEND_REQUSET);
	}	
	public void sendGiftFb(String gd,String uid){
		FacebookClass.getInstance().setSendGift(gd, uid);
		FacebookClass.getInstance().doFB(PendingAction.SEND_GIFT);
	}
	
	public void FbLogin(FacebookLoginCallback p,FacebookGetFriendsCallback g){
		FacebookClass.getInstance().setCallback(p,g);
		FacebookClass.getInstance().doFB(PendingAction.LOGIN);
	}
//google game---------------------------------------------------------	
	public void GoogleGameLogin(Activity act1,googleGameLoginCallback c){
		act=act1;
		// Any status other than SUCCESS returns at once without calling the callback, so the
		// caller gets no login result at all.
		int isGoogleServiceEnabled=GooglePlayServicesUtil.isGooglePlayServicesAvailable(act1);
		if (isGoogleServiceEnabled==ConnectionResult.SUCCESS) {
			GoogleGameManager.getInstance(act1).setCallback(c);
			GoogleGameManager.getInstance(act1).Login();	
		}
	}
	public void ugameLogout(){
		logSth("清除谷歌游戏圈");
		// Passing null asks for an existing manager, so the games sign-out only happens if one was
		// created earlier; the Facebook session is cleared whether or not it was.
		if (GoogleGameManager.getInstance(null)!=null) {
			GoogleGameManager.getInstance(null).Logout();
		}
		if (Session.getActiveSession()!=null) {
			logSth("清除FB登陆");
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}
	/**
	 * Only these four codes are routed to the games manager by onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int REQUEST_ACHIEVEMENTS = 9002;
	private static final int REQUEST_LEADERBOARD = 9003;
	private static final int RC_UNUSED = 9004;
	private void onGoogleGameActivityResult(int requestCode, int responseCode,Intent data) {
		if (GoogleGameManager.getInstance(null)!=null) {
			GoogleGameManager.getInstance(null).onActivityResult(requestCode, responseCode, data);
		}
	}
	public void openGoogleGameLeaderboard(String boardid){
		// With no manager it shows the cant_in_app toast, which needs act to be set by onCreate or
		// GoogleGameLogin.
		if (GoogleGameManager.getInstance(null)!=null) {
			GoogleGameManager.getInstance(null).setLeaderboardid(boardid);
			GoogleGameManager.getInstance(null).DoGoogleThing(NextStep.OpenLeadboard);
		}else{
			ToastMessage(R.string.cant_in_app);
		}
	}
	public void openGoogleGameAchievements(){
		if (GoogleGameManager.getInstance(null)!=null) {
			GoogleGameManager.getInstance(null).DoGoogleThing(NextStep.OpenAchievement);
		}else{
			ToastMessage(R.string.cant_in_app);
		}
	}
	public void updateGoogleGameLeaderboardScore(String boardid,long score){
		if (GoogleGameManager.getInstance(null)!=null) {
			// The board id is stored before the score is sent so the update targets this board;
			// with no manager the score is dropped silently.
			GoogleGameManager.getInstance(null).setLeaderboardid(boardid);
			GoogleGameManager.getInstance(null).updateLoaderboardScore(score);
		}
	}
	public void unlockGoogleGameAchievements(String Achievementsid){
		if (GoogleGameManager.getInstance(null)!=null) {
			GoogleGameManager.getInstance(null).unlockAchievements(Achievementsid);
		}
	}
	
	
//google pay------------------------------------------------------	

	public void initGooglePay(Activity act1,String base64EncodedPublicKey,GooglePayCallback c,List<String> purs){
		GooglePay.getInstance().InitGooglePay(act1, base64EncodedPublicKey, c, purs);
	}
	public void GooglePayBuy(String uid,String sku,String unitprice,String rolename,String sid){
		// 123456 must stay equal to the code checked in onActivityResult, or purchase results
		// would go to the Facebook handler instead.
		GooglePay.getInstance().buySth(uid,sku,unitprice,123456,rolename,sid);
	}
	
	public void GooglePayConsumeAysc(Purchase p){
		GooglePay.getInstance().buySkuConsumeAysc(p);
	}
	private void GooglePayonActivityResult(int requestCode, int resultCode, Intent data){
		GooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	public void setSdkInfo(String url,int gameid,String secret){
		// These are static fields, so the values apply to every later HttpUtils call in the
		// process, including the purchase reports sent by GooglePay.
		HttpUtils.url_head=url;
		HttpUtils.gameid=gameid;
		HttpUtils.secretkey=secret;
	}

	private void ToastMessage(int StringId) {
		Toast.makeText(act, act.getResources().getString(StringId), Toast.LENGTH_SHORT).show();
	}
	public void logSth(String loga){
		UgameLog.UgameSDKLog(loga);	
	} 
}
