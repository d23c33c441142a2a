/*
 * Routes analytics events, described as JSON objects, to calls on the shared youmengClass instance
 * from getIntance. UmengInitByJSONObject reads the integer "umengType" and picks one handler. Each
 * handler reads its own keys, converts some numbers to strings and forwards them, passing along
 * the Activity held from construction where the call takes one. Each handler catches its own
 * exceptions and logs them under the "Unity" tag, so a bad event is dropped without reaching the
 * caller.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import com.belrador.track.youmengClass;

import org.json.JSONObject;

public class UmengManager {
	
	/**
	 * Set only in the constructor and never reassigned here, so every forwarding call that takes
	 * an Activity gets the one passed at construction, including null if that was passed.
	 */
	Activity _mainActive;
	public UmengManager(Activity mainActive)
	{
		_mainActive = mainActive ;
	}
	// Dispatches a tracking event to the matching handler based on "umengType"
	void UmengInitByJSONObject(JSONObject jo)
	{

		try
		{
			// getInt throws a JSONException when the key is absent or not numeric, so nothing is
			// dispatched. org.json also coerces a numeric string, so "3" is read as 3.
			int type = jo.getInt("umengType");
			switch(type)
			{
				case 0 :
					Umeng_Recharge(jo);
					break;
				case 1 :
					Umeng_consumeMasonry(jo);
					break;
				case 2 :
					Umeng_consumeCoin(jo);
					break;
				case 3 :
					Umeng_StageDrop(jo);
					break;
				case 4 :
					Umeng_EndlessDrop(jo);
					break;
				case 5:
					Umeng_SellDrop(jo);
					break;
				case 6 :
					Umeng_EnterStageModel(jo);
					break;
				case 7 :
					Umeng_FaileStageModel(jo);
					break;
				case 8 :
					Umeng_SuccessStageModel(jo);
					break;
				case 9 :
					Umeng_EndlessMaxRound(jo);
					break;
				case 10 :
					Umeng_BuyPro(jo);
					break;
				case 11 :
					Umeng_UsePro(jo);
					break;
				case 12:
					Umeng_BombUpgrade(jo);
					break;
				case 13:
					Umeng_TutorialModel(jo);
					break;
				case 14:
					Umeng_SecretShopModel(jo);
					break;	
				// Unknown types such as 15 or -1 are ignored without any log.
				default:
					break;
			}
		
		}
		catch(Exception e)
		{
			// Handlers never let exceptions escape, so this catch in practice sees only a failure
			// to read "umengType".
			Log.e("Unity", e.getMessage());
		}
	}
	void Umeng_Recharge(JSONObject jo)
	{
		try
		{
	        // Both keys are read before the call, so a missing "demAmount" means pay is never
	        // called. The values reach pay as decimal strings; for example, costRMB 6 becomes "6".
	        int costRMB = jo.getInt("costRMB");
	        int demAmount  = jo.getInt("demAmount");
	        youmengClass.getIntance().pay(Integer.toString(costRMB), Integer.toString(demAmount));
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_consumeMasonry(JSONObject jo)
	{
		try
		{
			String typeName = jo.getString("typeName");
	        int type = jo.getInt("type");
			int price = jo.getInt("price");
	        youmengClass.getIntance().buy(typeName, type, price);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_consumeCoin(JSONObject jo)
	{
		try
		{
	        int itemType = jo.getInt("itemType");
	        int itemId = jo.getInt("itemId");
	        youmengClass.getIntance().upgrade(_mainActive, itemType, itemId);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_StageDrop(JSONObject jo)
	{
		try
		{
	        // The id list is forwarded as a single string and not parsed here.
	        String idList = jo.getString("idList");
	        int amount = jo.getInt("amount");
	        youmengClass.getIntance().break_drop(_mainActive, idList, amount);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_EndlessDrop(JSONObject jo)
	{
		try
		{
	        String idList = jo.getString("idList");
	        int amount = jo.getInt("amount");
	        youmengClass.getIntance().endless_drop(_mainActive, idList, amount);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_SellDrop(JSONObject jo)
	{
		try
		{
	        String idList = jo.getString("idList");
	        int amount = jo.getInt("amount");
	        youmengClass.getIntance().sell(_mainActive, idList, amount);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_EnterStageModel(JSONObject jo)
	{
		try
		{
	        int stage = jo.getInt("stage");
	        // The stage number is sent as text; for example, stage 7 becomes "7".
	        youmengClass.getIntance().startLevel(Integer.toString(stage));
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_FaileStageModel(JSONObject jo)
	{
		try
		{
	        int stage = jo.getInt("stage");
	        youmengClass.getIntance().failLevel(Integer.toString(stage));
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_SuccessStageModel(JSONObject jo)
	{
		try
		{
	        int stage = jo.getInt("stage");
	        youmengClass.getIntance().finishLevel(Integer.toString(stage));
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_EndlessMaxRound(JSONObject jo)
	{
		try
		{
	        int maxRound = jo.getInt("maxRound");
	        youmengClass.getIntance().endLessMode(_mainActive, maxRound);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_BuyPro(JSONObject jo)
	{
		try
		{
			String typeName = jo.getString("typeName");
	        int amount = jo.getInt("amount");
	        int price = jo.getInt("price");
	        youmengClass.getIntance().prop_buy(_mainActive,typeName, amount, price);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_UsePro(JSONObject jo)
	{
		try
		{
			String typeName = jo.getString("typeName");
	        int amount = jo.getInt("amount");
	        youmengClass.getIntance().prop_use(_mainActive,typeName, amount);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_BombUpgrade(JSONObject jo)
	{
		try
		{
			// JSON keys are case-sensitive, so the sender must use "BombId" with the capital B,
			// unlike the lowercase keys elsewhere.
			int bombId = jo.getInt("BombId");
	        int level = jo.getInt("currentLevel");
	        youmengClass.getIntance().upgrade_bomb(_mainActive,bombId, level);
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_SecretShopModel(JSONObject jo)
	{
		try
		{
	        // The id goes to SecretStoreBuy as a decimal string together with the Activity.
	        int TId = jo.getInt("id");
	        youmengClass.getIntance().SecretStoreBuy(_mainActive, Integer.toString(TId));
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
	void Umeng_TutorialModel(JSONObject jo)
	{
		try
		{
	        int TId = jo.getInt("id");
	        // Tutorial ids use the same startLevel call as type 6. A tutorial id equal to a stage
	        // number therefore produces an identical report.
	        youmengClass.getIntance().startLevel(Integer.toString(TId));
		}
		catch(Exception e)
   	 	{
   			Log.e("Unity", e.getMessage());
   	 	}
	}
}
