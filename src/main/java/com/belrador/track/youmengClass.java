/*
 * Sends game analytics to the UMGameAgent SDK through a lazily created shared instance. init sets
 * the agent's options and initialises it from an activity, and onResume and onPause pass activity
 * lifecycle changes to it. The level, payment, item and bonus methods map straight onto agent
 * calls. The remaining methods put their arguments into a string map and send it as a custom event
 * under a fixed event id.
 */
package com.belrador.track;

import android.app.Activity;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class youmengClass {
    private static youmengClass intance;

    /**
     * Lazy creation with no locking; the first caller creates the instance.
     */
    public static youmengClass getIntance() {
        if (intance == null) {
            intance = new youmengClass();
        }
        return intance;
    }
    public void init(Activity act){
        // Location tracking off, debug logging on and trace sleep time off, all set before init is
        // called.
        UMGameAgent.setAutoLocation(false);
        UMGameAgent.setDebugMode(true);
        UMGameAgent.setTraceSleepTime(false);
        UMGameAgent.init(act);

    }
    public void onResume(Activity act){
        UMGameAgent.onResume(act);
    }
    public void onPause(Activity act){
        UMGameAgent.onPause(act);
    }
    public void startLevel(String level){
        UMGameAgent.startLevel(level);
    }
    public void failLevel(String level){
        UMGameAgent.failLevel(level);
    }
    public void finishLevel(String level){
        // Finishing a level also records that level as the player's level.
        UMGameAgent.finishLevel(level);
        UMGameAgent.setPlayerLevel(level);
    }
    public void pay(String money,String coin){
        // Both amounts arrive as strings and are parsed to doubles. If either fails to parse, the
        // exception is caught and no pay event is sent; the last argument is always 1.
        try {
            UMGameAgent.pay(Double.parseDouble(money),Double.parseDouble(coin),1);
        }catch (Exception e){
        }
    }
    public void buy(String item, int number, double price) {
        UMGameAgent.buy(item,number,price);
    }

    public void use(String item, int number, double price) {
        UMGameAgent.use(item,number,price);
    }

    public void bonus(double number, int trigger) {
        UMGameAgent.bonus(number, trigger);
    }
    public void endLessMode(Activity act,int toplevel){
        // Numbers are stored as strings because the event map holds only string values.
        HashMap<String,String> map=new HashMap<>();
        map.put("toplevel",String.valueOf(toplevel));
        UMGameAgent.onEvent(act,"endlessmode",map);
    }
    public void prop_buy(Activity act,String itemid,int num,int usegold){
        HashMap<String,String> map=new HashMap<>();
        map.put("itemid",itemid);
        map.put("num",String.valueOf(num));
        map.put("usegold",String.valueOf(usegold));
        UMGameAgent.onEvent(act,"prop_buy",map);
    }
    public void prop_use(Activity act,String itemid,int num){
        HashMap<String,String> map=new HashMap<>();
        // Here the item id itself is the key and the count its value, so each item becomes its own
        // attribute of the event; endless_drop and sell build their maps the same way.
        map.put(itemid,String.valueOf(num));
        UMGameAgent.onEvent(act,"prop_use",map);
    }
    public void upgrade(Activity act,int type,int id){
        HashMap<String,String> map=new HashMap<>();
        map.put("ID",String.valueOf(id));
        // Types 1 to 4 choose the event name; any other type sends no event.
        switch (type){
            case 1:
                UMGameAgent.onEvent(act,"upgrade_hero",map);
                break;
            case 2:
                UMGameAgent.onEvent(act,"upgrade_armor",map);
                break;
            case 3:
                UMGameAgent.onEvent(act,"upgrade_pet",map);
                break;
            case 4:
                UMGameAgent.onEvent(act,"upgrade_brand",map);
                break;

        }
    }
    public void upgrade_bomb(Activity act,int bombtype ,int bomblevel){
        HashMap<String,String> map=new HashMap<>();
        map.put("bomblevel",String.valueOf(bomblevel));
        // The bomb type is appended to the event name, so type 2 sends "upgrade_bomb2" with its
        // level as the only parameter.
        UMGameAgent.onEvent(act,"upgrade_bomb"+bombtype,map);
    }

    public void setPlayerinfo(){

    }

    public void break_drop(Activity act,String itemtype,int num){
        HashMap<String,String> map=new HashMap<>();
        // Only the item type is sent as a parameter.
        map.put("itemtype",String.valueOf(itemtype));
        UMGameAgent.onEvent(act,"break_drop",map);
    }
    public void endless_drop(Activity act,String itemtype,int num){
        HashMap<String,String> map=new HashMap<>();
        map.put(itemtype,String.valueOf(num));
        UMGameAgent.onEvent(act,"endless_drop",map);
    }
    public void sell(Activity act,String itemtype,int num){
        HashMap<String,String> map=new HashMap<>();
        map.put(itemtype,String.valueOf(num));
        UMGameAgent.onEvent(act,"sell",map);
    }
    public void SecretStoreBuy(Activity act,String itemid){
        HashMap<String,String> map=new HashMap<>();
        // The item id is stored under the "itemtype" key of the "SecretStore" event.
        map.put("itemtype",itemid);
        UMGameAgent.onEvent(act,"SecretStore",map);
    }

}
