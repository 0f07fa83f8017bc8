package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the banner container: a FrameLayout laid over the activity's content at the chosen
 * gravity, bottom centre by default.
 */
public class GWADBannerManager {
    private static GWADBannerManager Instance = null;

    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private FrameLayout container = null;

    public static GWADBannerManager GetInstance() {
        if (Instance == null) {
            Instance = new GWADBannerManager();
        }
        return Instance;
    }

    public void initialize() {
        gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        container = null;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (container != null) {
            container.setLayoutParams(layoutParams());
        }
    }

    /**
     * The container over this activity's content, added to it on first use.
     */
    public FrameLayout getBannerContainer(Activity activity) {
        if (container == null || container.getContext() != activity) {
            container = new FrameLayout(activity);
            activity.addContentView(container, layoutParams());
        }
        return container;
    }

    private FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }
}
