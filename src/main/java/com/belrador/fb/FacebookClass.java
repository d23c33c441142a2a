/*
 * Wraps the Facebook Android SDK session for one activity, covering login, friend lists, incoming
 * app requests, link, photo and message sharing, gift requests and app event logging. Callers get
 * the shared object from getInstance, and oncreate must run first because it binds the activity,
 * creates the UiLifecycleHelper and builds the native dialog callback. The host activity must
 * forward onActivityResult. doFB records a PendingAction and runs it at once if a session is open;
 * otherwise it logs in, and onSessionStateChange runs the action when the session opens. Share and
 * gift content is staged in fields by the set methods before the action runs, and results go back
 * through the callback interfaces.
 */
package com.belrador.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.example.ugamehomesdk_maoshu.R;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.belrador.gamesdk.UgameLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookClass {

	/**
	 * Receives the outcome of a share or message dialog; the web and error paths pass an empty
	 * post id on failure.
	 */
	public interface FacebookDialogCallback {
		public void onShareResult(boolean success, String postid);

	}

	FacebookLoginCallback fblogincallback;
	FacebookGetFriendsCallback getfriendscallback;
	public FacebookGetRequsetCallback getrequsetcallback;
	/**
	 * Each share or message call overwrites this, so only the most recent caller receives the next
	 * dialog result.
	 */
	private FacebookDialogCallback facebookdialogCallback;

	/**
	 * Created lazily and without synchronization; every later getInstance call returns this same
	 * object.
	 */
	private static FacebookClass instance;
	Activity act;

	/**
	 * Set only in oncreate; onActivityResult and every trackPendingDialogCall use it, so oncreate
	 * must run before them.
	 */
	private UiLifecycleHelper uiHelper;

	public static FacebookClass getInstance() {

		if (null == instance) {
			instance = new FacebookClass();
		}
		return instance;
	}

	/**
	 * Sends every session state change, from either login path, to onSessionStateChange.
	 */
	private Session.StatusCallback StatusCallback = new SessionStatusCallback();

	/**
	 * Action waiting for an open session: doFB sets it, onSessionStateChange runs it through
	 * handlePendingAction and resets it.
	 */
	public enum PendingAction {
		NONE, LOGIN, POST_PHOTO, SEND_REQUSET, POST_screenshot, SEND_GIFT

	};

	PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Only hasPublishPermission compares this name with the session's granted permissions.
	 */
	private String PERMISSION = "publish_actions";

	/**
	 * Staged share content, written by setFbShare and read only when a pending action runs,
	 * possibly after a login round trip; values stay until overwritten.
	 */
	String TEMP_name;
	String TEMP_caption;
	String TEMP_description;
	String TEMP_link;
	String TEMP_pictureurl;
	FacebookDialogCallback TEMP_fdcb;
	Bitmap TEMP_screenBitmap;
	String TEMP_ErrorString;
	/**
	 * Id of the app request that launched the activity, read from the intent in oncreate and
	 * handled once after login.
	 */
	String requestId;

	public void oncreate(Activity fbactivity, Bundle savedInstanceState,
			FacebookGetRequsetCallback getrequsetcallback) {
		this.getrequsetcallback = getrequsetcallback;
		act = fbactivity;
		uiHelper = new UiLifecycleHelper(act, StatusCallback);
		uiHelper.onCreate(savedInstanceState);
		logger = uiHelper.getAppEventsLogger();

		// Handles native dialog results, which arrive through onActivityResult and uiHelper rather
		// than directly.
		dialogCallback = new FacebookDialog.Callback() {

			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
					Bundle data) {
				logSth("onError!" + data.toString());

				if (facebookdialogCallback != null) {

					facebookdialogCallback.onShareResult(false, "");

				}

			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				FacebookDialog.getNativeDialogDidComplete(data);
				String gesture = FacebookDialog
						.getNativeDialogCompletionGesture(data);
				String postId = FacebookDialog.getNativeDialogPostId(data);

				logSth("onComplete!" + data.toString());

				if (facebookdialogCallback != null) {
					// Only the "post" gesture counts as success; any other gesture, or a null one,
					// reports false but still passes the post id.
					if (gesture != null && gesture.equals("post")) {

						facebookdialogCallback.onShareResult(true, postId);

					} else {

						facebookdialogCallback.onShareResult(false, postId);

					}

				} else {
					logSth("facebookdialogCallback==null");
				}

			}
		};

		// 應用程式呼叫
		Intent intent = act.getIntent();
		// Present when the activity was started from a link carrying a request_ids query
		// parameter.
		Uri data = intent.getData();
		if (data != null) {
			String requestVal = data.getQueryParameter("request_ids");

			if (requestVal != null) {
				// Only the first id is kept, e.g. "111,222" stores "111" and "222" is never
				// fetched or deleted.
				String[] requestIdVal = requestVal.split(",");
				requestId = requestIdVal[0];
				logSth("Request id: " + requestId);
			}
		}

	}

	/**
	 * Fetches the request object, reads from.id as the sender, passes the sender and the current
	 * user's fbid to getrequsetcallback, then deletes the request.
	 */
	private void getRequestData(final String requestId, final String fbid) {
		Request request = new Request(Session.getActiveSession(), requestId,
				null, HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// response就是所谓的request data

						logSth("aaaaaaaaaa:" + response.toString());
						String fromfbid = null;
						GraphObject go = response.getGraphObject();
						FacebookRequestError error = response.getError();
						// A request without a sender is not passed on, only deleted.
						if (error == null && go.getProperty("from") != null) {
							String from = go.getProperty("from").toString();
							// The from property is turned into a string and parsed as JSON; any
							// parse error is swallowed, so the callback is skipped but deletion
							// below still happens.
							try {
								JSONObject jso = new JSONObject(from);
								fromfbid = jso.getString("id");

								if (getrequsetcallback != null
										&& fromfbid != null) {
									getrequsetcallback.onGetRequset(fromfbid,
											fbid);
								}

							} catch (Exception e) {
							}

						}

						// 处理完后删除该请求
						deleteRequest(requestId);
					}
				});
		// The request runs in the background; onCompleted fires after the Graph call returns.
		Request.executeBatchAsync(request);
	}

	/**
	 * Deletes the request by id; the outcome is only logged, and a failed delete is not retried.
	 */
	private void deleteRequest(final String requestId) {
		Request request = new Request(Session.getActiveSession(), requestId,
				null, HttpMethod.DELETE, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						logSth("Request deleted" + requestId);
					}
				});
		Request.executeBatchAsync(request);
	}

	public void setCallback(FacebookLoginCallback fblogincallback,
			FacebookGetFriendsCallback getfriendscallback) {
		this.fblogincallback = fblogincallback;
		this.getfriendscallback = getfriendscallback;
	}

	/**
	 * Reuses an active session that is neither opened nor closed, asking for email and
	 * user_friends; otherwise openActiveSession with login UI allowed, which names no permissions
	 * here.
	 */
	public void login() {
		logSth("facebook登陆");
		Session session = Session.getActiveSession();
		if (session != null && (!session.isOpened()) && (!session.isClosed())) {
			session.openForRead(new Session.OpenRequest(act)
					.setPermissions(Arrays.asList("email", "user_friends"))
					.setCallback(StatusCallback));
		} else {
			Session.openActiveSession(act, true, StatusCallback);
		}
	}

	/**
	 * uiHelper passes the result to the session and, for tracked dialog calls, to dialogCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		logSth("FBonActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			FacebookClass.this.onSessionStateChange(session, state, exception);
		}
	}

	/**
	 * Each block tests the parameter, so resetting the field inside one block does not stop the
	 * checks after it. Example: POST_PHOTO with no open session calls login, and
	 * onSessionStateChange later runs shareBitMap once the session opens.
	 */
	public void doFB(PendingAction pendingAction) {
		this.pendingAction = pendingAction;
		if (pendingAction == PendingAction.LOGIN) {
			login();
		}
		if (pendingAction == PendingAction.POST_PHOTO) {

			if (Session.getActiveSession() != null
					&& Session.getActiveSession().isOpened()) {
				logSth("可以分享_doFB");

				shareBitMap();
				this.pendingAction = PendingAction.NONE;

			} else {
				login();
			}

		}
		if (pendingAction == PendingAction.SEND_REQUSET) {
			if (Session.getActiveSession() != null
					&& Session.getActiveSession().isOpened()) {
				logSth("可以sendRequset  ");
				sendRequset();
				this.pendingAction = PendingAction.NONE;
			} else {
				login();
			}
		}

		if (pendingAction == PendingAction.POST_screenshot) {
			if (Session.getActiveSession() != null
					&& Session.getActiveSession().isOpened()) {
				logSth("可以POST_screenshot  ");
				shareBitmap();
				this.pendingAction = PendingAction.NONE;

			} else {
				login();
			}

		}
		if (pendingAction == PendingAction.SEND_GIFT) {
			if (Session.getActiveSession() != null
					&& Session.getActiveSession().isOpened()) {
				logSth("可以发送礼物 ");
				sendGift();
				this.pendingAction = PendingAction.NONE;
			} else {
				login();
			}
		}

	}

	/**
	 * Called for every session state change, including token updates, not only the first open.
	 */
	private void onSessionStateChange(final Session session,
			SessionState state, Exception exception) {
		logSth("facebook登陆状态:" + state.toString());
		// When the session is not open, only LOGIN reports failure; other pending actions stay set
		// until a later open state runs them.
		if (session.isOpened()) {
			if (pendingAction == PendingAction.LOGIN) {
				logSth("facebook登陆成功，请求用户账户数据");
				requestMyAccount();
			}
			if (pendingAction == PendingAction.POST_PHOTO
					|| pendingAction == PendingAction.SEND_REQUSET
					|| pendingAction == PendingAction.POST_screenshot
					|| pendingAction == PendingAction.SEND_GIFT) {

				handlePendingAction();
			}
			// Each action runs once; a later token update or state change must not repeat it.
			pendingAction = PendingAction.NONE;

		} else {
			if (pendingAction == PendingAction.LOGIN) {
				logSth("facebook登陆失败");
				fblogincallback.LoginFail();
			}
		}
	}

	/**
	 * Maps each action to its method: POST_PHOTO shares the staged link fields, while
	 * POST_screenshot shares the staged bitmap.
	 */
	private void handlePendingAction() {

		switch (pendingAction) {
		case POST_PHOTO:
			shareBitMap();
			break;
		case SEND_REQUSET:
			sendRequset();
			break;
		case POST_screenshot:

			shareBitmap();
			break;
		case SEND_GIFT:
			sendGift();
			break;
		default:
			break;

		}
	}

	/**
	 * Chain: /me, then the pending app request if any, then /me/ids_for_business, whose list
	 * decides LoginSuccess or LoginFail. It does nothing when the session is not open, and it
	 * needs an active session to exist.
	 */
	public void requestMyAccount() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser clientUser,
								Response response) {
							FacebookRequestError error = response.getError();
							if (error == null) {
								String id = clientUser.getId();
								String name = clientUser.getName();

								if (requestId != null) {
									getRequestData(requestId, id);
									// Cleared so a launching request is fetched only once, even if
									// login runs again.
									requestId = null;
								}

								Request request = new Request(session,
										"/me/ids_for_business", null,
										HttpMethod.GET, new Request.Callback() {
											@Override
											public void onCompleted(
													Response response) {
												if (response.getError() != null) {
													fblogincallback.LoginFail();
													return;
												}
												JSONObject jso = response
														.getGraphObject()
														.getInnerJSONObject();

												// Each entry maps "fbid" to an app-scoped user id
												// and "appid" to the id of the app it belongs to.
												List<HashMap<String, String>> accountidList = new ArrayList<HashMap<String, String>>();

												try {
													JSONArray results = jso
															.getJSONArray("data");

													// A JSON error ends the loop but keeps earlier
													// entries; e.g. if the third entry lacks "app", two
													// entries remain and login still succeeds.
													for (int i = 0; i < results
															.length(); i++) {
														HashMap<String, String> accountid = new HashMap<String, String>();
														accountid
																.put("fbid",
																		results.getJSONObject(i)
																				.getString(
																						"id"));
														accountid
																.put("appid",
																		results.getJSONObject(
																				i)
																				.getJSONObject(
																						"app")
																				.getString(
																						"id"));
														accountidList
																.add(accountid);
													}

												} catch (JSONException e) {
													e.printStackTrace();
												}

												// An empty list, such as no data or a bad first
												// entry, reports failure even though /me succeeded.
												if (accountidList == null
														|| accountidList
																.size() == 0) {

													fblogincallback
															.LoginFail();
												} else {
													// The extra argument is always an empty string; the
													// friend request starts only after success is
													// reported.
													fblogincallback
															.LoginSuccess(id,
																	name, "",
																	accountidList);

													// show friendsList
													requsetFriends();

												}

											}

										});
								request.executeAsync();

							} else {
								fblogincallback.LoginFail();
								Log.d("error", error.toString());
							}
						}
					}).executeAsync();

		}
	}

	/**
	 * Needs an open active session; friends go to getfriendscallback, while errors are only
	 * logged.
	 */
	public void requsetFriends() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			Request request = Request.newMyFriendsRequest(session,
					new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> friends,
								Response response) {
							FacebookRequestError error = response.getError();
							if (error == null) {
								logSth("获取好友成功" + friends.toString());
								getfriendscallback.getFriends(friends);
							} else {
								logSth("获取好友失败" + error.toString());

							}

						}

					});
			request.executeAsync();

		}

	}

	/**
	 * Only stores the values; nothing is shown until doFB with POST_PHOTO or SEND_REQUSET reads
	 * them.
	 */
	public void setFbShare(String name, String caption, String description,
			String link, String pictureurl, FacebookDialogCallback fbcallback) {
		TEMP_name = name;
		TEMP_caption = caption;
		TEMP_description = description;
		TEMP_link = link;
		TEMP_pictureurl = pictureurl;
		TEMP_fdcb = fbcallback;

	}

	/**
	 * Shares TEMP_fdcb with setFbShare, so whichever set call ran last decides who gets the next
	 * result.
	 */
	public void setFbShare_bitmap(Bitmap bitmap,
			FacebookDialogCallback fbcallback) {
		TEMP_screenBitmap = bitmap;

		TEMP_fdcb = fbcallback;

	}

	String temp_giftMessage;
	String temp_gift_datajson;

	/**
	 * The message is always sent; the data string is left out when it is null or empty.
	 */
	public void setSendGift(String message, String data) {
		temp_giftMessage = message;
		temp_gift_datajson = data;

	}

	/**
	 * Opens a web requests dialog with the staged gift message; its listener passes nothing to any
	 * callback.
	 */
	public void sendGift() {
		final Bundle params = new Bundle();
		params.putString("message", temp_giftMessage);
		if (temp_gift_datajson != null && !temp_gift_datajson.equals("")) {
			params.putString("data", temp_gift_datajson);
		}

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(act,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error != null) {
							// Some error occurred
							if (error instanceof FacebookOperationCanceledException) {

							} else {

							}
						} else {
							// Success
							values.getString("request");
						}
					}

				}).build();
		requestsDialog.show();
	}

	/**
	 * Sends the staged link fields through the message dialog; if that cannot be shown, a toast is
	 * displayed and no callback fires.
	 */
	private void sendRequset() {
		facebookdialogCallback = TEMP_fdcb;
		FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder(
				act).setLink(TEMP_link).setName(TEMP_name)
				.setCaption(TEMP_caption).setPicture(TEMP_pictureurl)
				.setDescription(TEMP_description);

		if (builder.canPresent()) {
			FacebookDialog dialog = builder.build();
			// Tracking the pending call lets uiHelper match the later onActivityResult to
			// dialogCallback.
			uiHelper.trackPendingDialogCall(dialog.present());
		} else {
			Toast.makeText(act,
					act.getResources().getString(R.string.cant_send_fb_requset),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares the staged link fields through FbShare, not the staged bitmap.
	 */
	public void shareBitMap() {
		FbShare(TEMP_name, TEMP_caption, TEMP_description, TEMP_link,
				TEMP_pictureurl, TEMP_fdcb);

	}

	public void shareBitmap() {
		FbShare_bitmap(TEMP_screenBitmap, TEMP_fdcb);

	}

	/**
	 * Photo sharing works only through the native dialog; without it a toast is shown and
	 * fbcallback is never called.
	 */
	public void FbShare_bitmap(Bitmap bitmap,
			FacebookDialogCallback fbcallback) {
		facebookdialogCallback = fbcallback;
		if (canPresentSharePhoto()) {
			// 有FB
			logSth("开始分享截图");
			FacebookDialog shareDialog = createShareDialogBuilderForPhoto(
					bitmap).build();

			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			// 沒有FB
			Toast.makeText(act,
					act.getResources().getString(R.string.cant_send_fb_image),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Varargs, so one or more bitmaps go into a single photo share.
	 */
	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(
			Bitmap... photos) {
		return new FacebookDialog.PhotoShareDialogBuilder(act)
				.addPhotos(Arrays.asList(photos));
	}

	/**
	 * Uses the native share dialog when available, or else a web feed dialog with the same fields;
	 * any null or empty field is left out on both paths.
	 */
	public void FbShare(String name, String caption, String description,
			String link, String pictureurl, FacebookDialogCallback fbcallback) {

		facebookdialogCallback = fbcallback;

		if (canPresentShareDialog()) {
			// 有FB
			FacebookDialog.ShareDialogBuilder SDB = new FacebookDialog.ShareDialogBuilder(
					act);

			if (name != null && !name.equals("")) {
				SDB.setName(name);
			}
			if (caption != null && !caption.equals("")) {
				SDB.setCaption(caption);
			}
			if (description != null && !description.equals("")) {
				SDB.setDescription(description);
			}
			if (link != null && !link.equals("")) {
				SDB.setLink(link);
			}
			if (pictureurl != null && !pictureurl.equals("")) {
				SDB.setPicture(pictureurl);
			}

			FacebookDialog FD = SDB.build();

			uiHelper.trackPendingDialogCall(FD.present());

		} else {
			// 沒有FB

			Bundle params = new Bundle();
			if (name != null && !name.equals("")) {
				params.putString("name", name);
			}
			if (caption != null && !caption.equals("")) {
				params.putString("caption", caption);
			}
			if (description != null && !description.equals("")) {
				params.putString("description", description);
			}
			if (link != null && !link.equals("")) {
				params.putString("link", link);
			}
			if (pictureurl != null && !pictureurl.equals("")) {
				params.putString("picture", pictureurl);
			}
			// The web path reports results from its own listener rather than through
			// onActivityResult: a post_id means success, and a missing post_id, a cancel or any
			// error reports false with an empty id.
			WebDialog.FeedDialogBuilder WebBuilder = (new WebDialog.FeedDialogBuilder(
					act, Session.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {

							if (error == null) {
								final String postid = values
										.getString("post_id");
								if (postid != null) {

									if (facebookdialogCallback != null) {

										facebookdialogCallback.onShareResult(
												true, postid);
									}
								} else {

									if (facebookdialogCallback != null) {

										facebookdialogCallback.onShareResult(
												false, "");

									}
								}
							} else if (error instanceof FacebookOperationCanceledException) {

								if (facebookdialogCallback != null) {

									facebookdialogCallback
											.onShareResult(false, "");

								}

							} else {

								if (facebookdialogCallback != null) {

									facebookdialogCallback
											.onShareResult(false, "");
								}

							}
						}

					});

			WebDialog dialog = WebBuilder.build();
			dialog.show();
		}
	}

	/**
	 * True only when an active session exists and its granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION);
	}

	/**
	 * Asks the SDK whether the native app can show the link share dialog.
	 */
	private boolean canPresentShareDialog() {
		return FacebookDialog.canPresentShareDialog(act,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
	}

	/**
	 * Same check for the native photo share feature, which FbShare_bitmap requires.
	 */
	private boolean canPresentSharePhoto() {
		return FacebookDialog.canPresentShareDialog(act,
				FacebookDialog.ShareDialogFeature.PHOTOS);
	}

	/**
	 * Every log line in this class goes through UgameLog.UgameSDKLog.
	 */
	public void logSth(String loga) {
		UgameLog.UgameSDKLog(loga);

	}

	/**
	 * Built in oncreate and passed to uiHelper on each onActivityResult.
	 */
	public FacebookDialog.Callback dialogCallback;

	/**
	 * Taken from uiHelper in oncreate, so purchase logging needs oncreate to have run.
	 */
	private AppEventsLogger logger;

	/**
	 * Reports an app activation event for the bound activity.
	 */
	public void ActivateApp() {
		logSth("激活app");
		AppEventsLogger.activateApp(act);
	}

	/**
	 * The currency is always USD; new BigDecimal(double) keeps the exact binary value, so 0.99 is
	 * logged as slightly less than 0.99.
	 */
	public void EVENT_NAME_PURCHASED(double price1) {
		logSth("记录fbevent付款");
		logger.logPurchase(new BigDecimal(price1), Currency.getInstance("USD"));

	}

}
