/*
 * Sends game analytics to the Umeng game agent through static methods that use the activity saved
 * by the constructor. The constructor must run before any other call, because it sets mainAct and
 * initialises the agent. The custom-event methods parse JSON arrays built on the Unity side and
 * silently drop the event if the array has the wrong shape.
 */
package org;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackHelper {
    public static Activity mainAct;

    public TrackHelper(Activity act) {
        mainAct = act;

        UMGameAgent.setScenarioType(act, MobclickAgent.EScenarioType.E_UM_GAME);
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(mainAct, MobclickAgent.EScenarioType.E_UM_GAME.toValue(), "");
        UMGameAgent.init(mainAct);
    }

    public static void OnPause() {
        UMGameAgent.onPause(mainAct);

    }

    public static void OnResume() {
        UMGameAgent.onResume(mainAct);

    }

    //玩家升级调用
    public static void TrackLevelUp(int level) {
        UMGameAgent.setPlayerLevel(level);
    }


    //关卡计时事件  1：startlevel   2:finishlevel  3:failedlevel
    public static void TrackPlayLevel(int type, String levelname) {
        // Any type other than 1, 2 or 3 is ignored.
        if (type == 1) {
            UMGameAgent.startLevel(levelname);
        } else if (type == 2) {
            UMGameAgent.finishLevel(levelname);
        } else if (type == 3) {
            UMGameAgent.failLevel(levelname);
        }
    }

    //支付事件
    public static void TrackPay(float cost, String iapid, int amout, int channel) {
        // The arguments are passed in a different order from this method's: cost first, iapid,
        // then a fixed 0, the channel, and the amount last.
        UMGameAgent.pay(cost, iapid, 0, channel, amout);
    }

    //自定义事件
    public static void TrackEvent(String data) {
        try {
            JSONArray jb = new JSONArray(data);
            if (jb.length() != 2) {
                return;
            }
            String eventid = jb.getString(0);
            JSONObject t = jb.getJSONObject(1);

            HashMap<String, String> switchdata = new HashMap<String, String>();
            switchdata.clear();
            Iterator<String> it = t.keys();
            while (it.hasNext()) {
                String key = it.next();
                switchdata.put(key, t.getString(key));
            }
            UMGameAgent.onEvent(mainAct, eventid, switchdata);
        } catch (Exception e) {

        }
    }

    //自定义事件
    public static void TrackEventValue(String data) {
        try {
            JSONArray jb = new JSONArray(data);
            if (jb.length() != 3) {
                return;
            }
            String eventid = jb.getString(0);
            JSONObject t = jb.getJSONObject(1);
            int valuecount = jb.getInt(2);

            HashMap<String, String> switchdata = new HashMap<String, String>();
            switchdata.clear();
            Iterator<String> it = t.keys();
            while (it.hasNext()) {
                String key = it.next();
                switchdata.put(key, t.getString(key));
            }

            UMGameAgent.onEventValue(mainAct, eventid, switchdata, valuecount);
        } catch (Exception e) {

        }
    }
}
