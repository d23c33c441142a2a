/*
 * Stand-in for Umeng's game analytics SDK, which is not served: each call logs one line with the
 * event and its values under the tag UMGameAgent instead of reporting to Umeng.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class UMGameAgent {
    /**
     * Every call only writes one log line; nothing is sent to Umeng, and no session, level or
     * payment state is kept between calls.
     */
    private static void log(String line) {
        Log.i("UMGameAgent", line);
    }

    public static void setAutoLocation(boolean on) { log("setAutoLocation " + on); }
    public static void setDebugMode(boolean on) { log("setDebugMode " + on); }
    public static void setTraceSleepTime(boolean on) { log("setTraceSleepTime " + on); }
    public static void init(Context context) { log("init " + context.getPackageName()); }
    public static void onResume(Context context) { log("onResume"); }
    public static void onPause(Context context) { log("onPause"); }
    public static void startLevel(String level) { log("startLevel " + level); }
    public static void failLevel(String level) { log("failLevel " + level); }
    public static void finishLevel(String level) { log("finishLevel " + level); }
    public static void setPlayerLevel(String level) { log("setPlayerLevel " + level); }
    public static void pay(double money, double coin, int source) { log("pay " + money + " " + coin + " " + source); }
    public static void buy(String item, int number, double price) { log("buy " + item + " " + number + " " + price); }
    public static void use(String item, int number, double price) { log("use " + item + " " + number + " " + price); }
    public static void bonus(double coin, int trigger) { log("bonus " + coin + " " + trigger); }
    public static void onEvent(Context context, String event, Map<String, String> values) {
        log("onEvent " + event + " " + new TreeMap<>(values));
    }
}
