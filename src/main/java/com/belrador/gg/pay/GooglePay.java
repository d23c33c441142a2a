/*
 * Wraps the in-app billing helper for one-time purchases, reporting each purchase step to a server
 * in the background and to the host through a GooglePayCallback. InitGooglePay must run first: it
 * creates the helper, starts setup, then queries owned items and consumes the first owned one
 * listed in purs. buySth stores the buyer details in the temp fields, which http_buy and the
 * purchase listener read later, and starts the purchase flow. The result comes back through
 * onActivityResult, the helper and mPurchaseFinishedListener. Reported statuses are 0 when a
 * purchase starts, 1 on success, -1 on failure and -2 when billing is unavailable.
 */
package com.belrador.gg.pay;

import android.app.Activity;
import android.content.Intent;

import com.belrador.fb.FacebookClass;
import com.belrador.gamesdk.HttpUtils;
import com.belrador.gamesdk.UgameLog;
import com.belrador.gg.pay.util.IabHelper;
import com.belrador.gg.pay.util.IabResult;
import com.belrador.gg.pay.util.Inventory;
import com.belrador.gg.pay.util.Purchase;

import java.util.List;

public class GooglePay {
	int requset_googlepay;
	private String pay_extrainfo;
	/**
	 * Details of the purchase in progress, overwritten by each buySth call and read later by
	 * http_buy threads and the purchase listener, so only one purchase should be in progress at a
	 * time.
	 */
	String temp_uid,temp_sku,temp_price,temp_rolename,temp_sid;
	List<String> purs;
	private static GooglePay instance;
	public static GooglePay getInstance(){
		if (instance==null) {
			instance=new GooglePay();
		}
		return instance;
	}
    IabHelper mHelper;
    GooglePayCallback callback;
    Activity act;
	String packname="";
	public void InitGooglePay(Activity act1,String base64EncodedPublicKey,GooglePayCallback c,List<String> purs){
		this.purs=purs;
		act=act1;
		callback=c;
		packname=act.getPackageName();
		mHelper = new IabHelper(act, base64EncodedPublicKey);
		// Helper logging is turned on regardless of UgameLog.isDebug.
		mHelper.enableDebugLogging(true);
        logSth("Starting setup.");
		try {
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                logSth("Setup finished.");
	                if (!result.isSuccess()) {
	                	logSth("initGooglePayError"+result);
	                	// On setup failure the host gets the mapped message and no inventory query
	                	// is made.
	                	callback.initGooglePayError(GetErrorMessage(result));
	                	return;
	                }
	                if (mHelper == null) return;
	                logSth("Setup successful. Querying inventory.");
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });
		} catch (Exception e) {
		}
	}
	/**
	 * Owned items are checked in purs order and only the first owned one is consumed before
	 * returning, so with purs [a, b] both owned, only a is consumed on this pass; a failed query
	 * is only logged.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            logSth("Query inventory finished.");
            if (mHelper == null) return;      
            if (result.isFailure()) {
                logSth("Failed to query inventory: " + result);
                return;
            }
            logSth("Query inventory was successful.");
            if (purs!=null) {
            	for (int i = 0; i < purs.size(); i++) {
            		Purchase gasPurchase = inventory.getPurchase(purs.get(i));
                	if (gasPurchase!=null&&verifyDeveloperPayload(gasPurchase)) {
                        logSth("We have" + purs.get(i)
                                + "Consuming it.");
                        mHelper.consumeAsync(inventory.getPurchase(purs.get(i)),
                                mConsumeFinishedListener);
                        return;
    				}
				}
			}
        }
    };
    public void buySth(String uid,String sku,String unitprice,int requset,String rolename,String sid) {
    	temp_uid=uid;
    	temp_sku=sku;
		temp_price=unitprice;
		temp_rolename=rolename;
		temp_sid=sid;
		requset_googlepay=requset;
        // Requires InitGooglePay to have run, since callback is used here; with no helper or no
        // subscription support the attempt is reported as -2 and the flow is not started.
        if (mHelper == null||!mHelper.subscriptionsSupported()){
        	http_buy(-2, "", "Error checking for billing v3 support");
        	callback.PayError("Error checking for billing v3 support");
        	logSth("mHelper==null cannot buy");
        	return;
        }
        logSth("buy:"+sku+" price:"+unitprice);
        http_buy(0, "", "");
    	long time=System.currentTimeMillis();
		// The developer payload is the current time in milliseconds as a decimal string.
		pay_extrainfo=String.valueOf(time);
		mHelper.launchPurchaseFlow(act, sku, requset,
		           mPurchaseFinishedListener, pay_extrainfo);
    }

    public void http_buy(final int paystatus,final String orderid,final String failreasion){
    	// Each call starts its own thread, and the temp fields are read when that thread runs
    	// rather than when http_buy is called; errors are printed and not passed on.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
			    	HttpUtils.http_pay(temp_uid,temp_rolename,temp_sid,temp_sku, temp_price, orderid, failreasion, paystatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
    public void http_verify(final String orderid,final String uid,final String packname,final String productid,
    		final String purchaseToken){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpUtils.http_devli(orderid, uid, packname, productid, purchaseToken);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            if (result.isFailure()) {
            	logSth("Error purchasing11: " + result.getMessage());
            	http_buy(-1, "",GetErrorMessage(result));
            	callback.PayError(GetErrorMessage(result));
                return;
            }
            else{
            	// Consuming right away lets the same SKU be bought again; the server then gets
            	// status 1 and the verification request before the host's success callback.
            	buySkuConsumeAysc(purchase);
            	logSth("Purchase successful.");
            	String orderid=purchase.getOrderId();
            	String sku=purchase.getSku();
            	long PurchaseTimeMillis = purchase.getPurchaseTime();
            	http_buy(1, orderid,"");
            	http_verify(orderid, temp_uid, packname, sku, purchase.getSignature());
            	callback.PaySuccess(orderid,sku,PurchaseTimeMillis,purchase);
            	// The price string is parsed as a double, so "0.99" is logged as 0.99, and a
            	// non-numeric price throws here after PaySuccess has already run.
            	FacebookClass.getInstance().EVENT_NAME_PURCHASED(Double.parseDouble(temp_price));
            }
        }
    };
    public void buySkuConsumeAysc(Purchase p){
    	// Needs InitGooglePay to have created mHelper; the outcome goes to
    	// mConsumeFinishedListener.
    	mHelper.consumeAsync(p,mConsumeFinishedListener);
    }
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
    		new IabHelper.OnConsumeFinishedListener() {
    	  public void onConsumeFinished(Purchase purchase, IabResult result) {
    	    logSth("Consumption finished. Purchase: " + purchase + ", result: " + result);
    	    if (mHelper == null) return;
    	    // The consume result is only logged; the host callback is not told.
    	    if (result.isSuccess()) {
    	    	logSth("Consumption successful. Provisioning.");
    	    } else {
    	    	logSth("Error while consuming: "+result);
    	    }
    	    logSth("End consumption flow.");
    	  }
    	};
    	public void logSth(String loga){
    		UgameLog.UgameSDKLog(loga);
    	} 	
    	boolean verifyDeveloperPayload(Purchase p) {
    		p.getDeveloperPayload();
    		return true;
    	}
    	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		logSth("GooglePayonActivityResult("+requestCode+","+resultCode+","+data);
            if (mHelper == null){
            	return;
            }
            // Results whose code differs from the one saved by the last buySth are ignored; before
            // any buy the saved code is 0.
            if (requset_googlepay!=requestCode) {
				return;
			}
            // Pass on the activity result to the helper for handling
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    	
        /**
         * Maps billing response codes 0 to 7 and helper codes -1001 to -1010 to short text for
         * callbacks and reports; any other code, such as 8 or -1011, gives "Unknown IAB Helper
         * Error".
         */
        String GetErrorMessage(IabResult result){
        	String msg="";
        	switch(result.getResponse()) {
        	case 0://"BILLING_RESPONSE_RESULT_OK"
        		msg="OK";
        		break;
        	case 1://"BILLING_RESPONSE_RESULT_USER_CANCELED");
        		msg="User Canceled";
        		break;
        	case 2://"BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE" 
        		msg="Unknown";
        		break;
        	case 3://"BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
        		msg="Billing Unavailable";
        		break;
        	case 4://"BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
        		msg="Item unavailable";
        		break;
        	case 5://"BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
        		msg="Developer Error";
        		break;
        	case 6://"BILLING_RESPONSE_RESULT_ERROR");
        		msg="Error";
        		break;
        	case 7://"BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
        		msg="Item Already Owned";
        		break;
        	case -1010:
        		msg="Invalid consumption attempt";
        		break;
        	case -1009://IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE
        		msg="Subscriptions not available";
        		break;
        	case -1008://IABHELPER_UNKNOWN_ERROR
        		msg="Unknown error";
        		break;
        	case -1007://IABHELPER_MISSING_TOKEN
        		msg="Missing token";
        		break;
        	case -1006://IABHELPER_UNKNOWN_PURCHASE_RESPONSE
        		msg="Unknown purchase response";
        		break;
        	case -1005://IABHELPER_USER_CANCELLED
        		msg="User cancelled";
        		break;
        	case -1004://IABHELPER_SEND_INTENT_FAILED
        		msg="Send intent failed";
        		break;
        	case -1003://IABHELPER_VERIFICATION_FAILED
        		msg="Purchase signature verification failed";
        		break;
        	case -1002://IABHELPER_BAD_RESPONSE
        		msg="Bad response received";
        		break;
        	case -1001://IABHELPER_REMOTE_EXCEPTION
        		msg="Remote exception during initialization";
        		break;
        	default:
        		msg="Unknown IAB Helper Error";
        		break;
        	}
        	return msg;
        }
}
