/*
 * Bridges ad requests from the Unity game to the SDKAgent ad service and reports rewarded-video
 * results back to Unity. The constructor registers the ad listener and applies settings before it
 * calls SDKAgent.onCreate. PlayVedio stores the requesting id in m_vidioid. The listener later
 * echoes that id to Unity through OnPlayVedioEnd, with state 1 on reward and state 2 on close.
 * ADEvent turns numeric codes in a JSON payload into banner and interstitial calls, and the
 * lifecycle methods pass the activity's resume, pause and destroy through to SDKAgent.
 */
package org;

import android.app.Activity;
import android.view.Gravity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrotix.sdk.AdListener;
import com.galrotix.sdk.SDKAgent;
import com.galrotix.sdk.ads.model.AdBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ADHelper extends ADHelperBase {
    /**
     * Id of the video now being shown, so the listener callbacks can report it. PlayVedio resets
     * it to 0 on each request and sets it only when a video is actually shown.
     */
    private int m_vidioid=0;
    private Activity activity;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ADHelper(Activity act) {
        activity=act;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
        SDKAgent.setAdListener(new AdListener() {
            @Override
            public void onAdError(AdBase adBase, String s, Exception e) {


            }


            @Override
            public void onAdLoadSucceeded(AdBase adBase) {

            }

            @Override
            public void onRewarded(AdBase adBase) {
                // Only video ads produce Unity callbacks. A rewarded video that is also closed
                // yields two messages with the same id if both callbacks fire: state 1 here, then
                // state 2 from onAdClosed.
                if(adBase.type.equals(SDKAgent.TYPE_VIDEO)){
                    OnPlayVedioEnd(m_vidioid,1);
                }
            }
            @Override
            public void onAdClosed(AdBase adBase) {
                if(adBase.type.equals(SDKAgent.TYPE_VIDEO)){
                    OnPlayVedioEnd(m_vidioid,2);
                }
            }

            @Override
            public void onAdNoFound(AdBase adBase) {

            }
        });

        SDKAgent.setUmengAnalyticsType(1);
        SDKAgent.setFacebookAnalytics(true);
        SDKAgent.setHomeShowInterstitial(false);
        SDKAgent.onCreate(activity);
    }


    public boolean HasVedio(){
        return SDKAgent.hasVideo("main");
    }
    /**
     * Expects JSON like {"id":5}; a missing id throws JSONException to the caller. If no video is
     * ready, Unity gets {"id":5,"state":2} at once and m_vidioid stays 0.
     */
    public void PlayVedio(String data) throws JSONException {
        JSONObject jb=new JSONObject(data);
        int id=jb.getInt("id");
        m_vidioid=0;
        if(HasVedio()){
            m_vidioid=id;
            SDKAgent.showVideo("main");
        }else{
            OnPlayVedioEnd(id,2);
        }
    }

    /**
     * State 1 means rewarded; state 2 means closed or unavailable. Sends {"id":id,"state":state}
     * to the ADManager object's OnVideoReward method.
     */
    public void OnPlayVedioEnd(int id,int state){
        JSONObject jb=new JSONObject();
        try {
            jb.put("id",id);
            jb.put("state",state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("ADManager","OnVideoReward",jb.toString());

    }

    /**
     * Reads the code from the "id" key. Code 1 shows a top banner and 2 hides it. Codes 3 to 6
     * show interstitials at the placements home, pause, success and failed. Codes 7 and 8 turn the
     * home interstitial off or on. Any other code does nothing.
     */
    public void ADEvent(String data) throws JSONException {
        JSONObject jb=new JSONObject(data);
        int type=jb.getInt("id");
        switch (type){
            case 1:
                SDKAgent.showBanner(activity, Gravity.TOP);
                break;
            case 2:
                SDKAgent.hideBanner(activity);
                break;
            case 3:
                SDKAgent.showInterstitial("home");
                break;
            case 4:
                SDKAgent.showInterstitial(true,2, "pause");
                break;
            case 5:
                SDKAgent.showInterstitial(true,1, "success");
                break;
            case 6:
                SDKAgent.showInterstitial(true,1, "failed");
                break;
            case 7:
                SDKAgent.setHomeShowInterstitial(false);
                break;
            case 8:
                SDKAgent.setHomeShowInterstitial(true);
                break;
        }
    }

    public void onResume(){
        SDKAgent.onResume(activity);

    }
    public void onPause(){
        SDKAgent.onPause(activity);

    }
    public void onDestroy(){
        SDKAgent.onDestroy(activity);
    }


}
