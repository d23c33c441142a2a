package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.belrador.track.youmengClass;

import org.json.JSONObject;

/**
 * The game's activity. The Cocos2d-x engine that draws in it is not part of this project; the
 * engine calls the static entries below.
 */
public class AppActivity extends Activity {
    private static UmengManager umengManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        youmengClass.getIntance().init(this);
        umengManager = new UmengManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        youmengClass.getIntance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        youmengClass.getIntance().onPause(this);
    }

    /** The engine's tracking entry: a JSON payload with its umengType. */
    public static void umengEvent(String json) {
        try {
            umengManager.UmengInitByJSONObject(new JSONObject(json));
        } catch (Exception e) {
            Log.e("Unity", e.getMessage());
        }
    }
}
