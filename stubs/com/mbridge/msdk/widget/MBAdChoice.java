// Stand-in for Mintegral (not served): the AdChoices badge of a native ad, a plain placeholder once it has its ad.
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBridgeStandIn;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        setImageDrawable(MBridgeStandIn.placeholder(48, 48));
    }
}
