package org;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: Unity's player, which hands the billing purchase screen's result
 * to WYIapHelper.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!WYIapHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
