// Stand-in for Fyber (not served): binds a loaded banner spot's content (320x50 dp) into a view group. The content
// reports its impression (with the impression data) when it is first attached to a window and a click when clicked;
// destroying the spot takes it out again. Nothing is fetched.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private static final int WIDTH_DP = 320;
    private static final int HEIGHT_DP = 50;

    private InneractiveAdViewEventsListenerWithImpressionData eventsListener;
    private View content;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void bindView(ViewGroup group) {
        final InneractiveAdSpot spot = adSpot;
        if (spot == null || !spot.isReady()) {
            return;
        }
        removeContent();
        content = new View(group.getContext()) {
            private boolean seen;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!seen && eventsListener != null) {
                    seen = true;
                    eventsListener.onAdImpression(spot, spot.getImpressionData());
                    eventsListener.onAdImpression(spot);
                }
            }
        };
        content.setOnClickListener(v -> {
            if (eventsListener != null) {
                eventsListener.onAdClicked(spot);
            }
        });
        group.addView(content, new ViewGroup.LayoutParams(px(group.getContext(), WIDTH_DP), px(group.getContext(), HEIGHT_DP)));
    }

    public int getAdContentWidth() {
        return content == null ? 0 : px(content.getContext(), WIDTH_DP);
    }

    public int getAdContentHeight() {
        return content == null ? 0 : px(content.getContext(), HEIGHT_DP);
    }

    void removeContent() {
        if (content != null && content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        content = null;
    }

    private static int px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
