// Stand-in for the Unity engine's player activity (not served): it makes itself the player's current
// activity, as the engine does when its player starts; there is no engine to render.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
