// Stand-in for Firebase Messaging's Unity activity (not served): the Unity player activity, with no
// messaging behind it.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
