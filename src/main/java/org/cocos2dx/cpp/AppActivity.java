/*
 * Hosts the game and wires its lifecycle into the tracking, push and SDK helpers. onCreate sets
 * them up, and resume, pause and activity results are passed on to the tracking and SDK
 * singletons. umengEvent hands a JSON string to the UmengManager built in onCreate, so it only
 * works after an AppActivity has been created.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belrador.fb.FacebookGetRequsetCallback;
import com.belrador.gamesdk.Function;
import com.belrador.track.youmengClass;
import com.google.android.gcm.GCMRegistrar;
import com.telbetro.casual.Rat_Smash.GCMIntentService;

import org.json.JSONObject;

/**
 * The game's activity. The Cocos2d-x engine that draws in it is not part of this project; the
 * engine calls the static entries below.
 */
public class AppActivity extends Activity {
    /**
     * Static so umengEvent can reach it; each new activity replaces it.
     */
    private static UmengManager umengManager;
    /**
     * Passed to the SDK in onCreate; it only logs who sent an app request to whom.
     */
    static final FacebookGetRequsetCallback appRequest = (fromfbid, fbid) -> Log.i("Unity", "app request from " + fromfbid + " to " + fbid);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        youmengClass.getIntance().init(this);
        umengManager = new UmengManager(this);
        GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
        Function.getInstance().onCreate(this, savedInstanceState, appRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        youmengClass.getIntance().onResume(this);
        Function.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        youmengClass.getIntance().onPause(this);
        Function.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the SDK after the default handling.
        Function.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** The engine's tracking entry: a JSON payload with its umengType. */
    public static void umengEvent(String json) {
        try {
            umengManager.UmengInitByJSONObject(new JSONObject(json));
        } catch (Exception e) {
            // Any failure here is only logged, such as bad JSON or a call made before onCreate.
            Log.e("Unity", e.getMessage());
        }
    }
}
