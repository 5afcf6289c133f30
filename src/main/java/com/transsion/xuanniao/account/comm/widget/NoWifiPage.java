/*
 * Inflates a no-network overlay into the activity's content view on the first show and only
 * toggles its visibility after that. The reload button calls whichever listener setReload stored
 * at click time, so the listener can be set before or after the first show.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.xuanniao.account.R;

/**
 * Full-screen "no network" overlay laid over an activity's content, with a reload button.
 */
public class NoWifiPage {

    public Activity activity;
    public View view;
    public ReloadListener reloadListener;

    public NoWifiPage(Activity activity) {
        this.activity = activity;
    }

    /** Called by the page's reload button. */
    public interface ReloadListener {
        void onReload();
    }

    public void setReload(ReloadListener listener) {
        reloadListener = listener;
    }

    /** Adds the overlay to the activity's content the first time, then makes it visible. */
    public void show(Activity activity) {
        if (view == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Without a content view nothing is inflated and view stays null, so a later show
            // tries again.
            if (content == null) return;
            // Inflated against the content view without attaching, so its layout params fit that
            // parent before addView.
            view = LayoutInflater.from(activity).inflate(R.layout.xn_no_wifi_page, content, false);
            view.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reloadListener != null) reloadListener.onReload();
                }
            });
            content.addView(view);
        }
        // Brought to the front so it covers views that were added after it.
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
    }

    public void hide(Activity activity) {
        // GONE also releases the overlay's space in the layout.
        if (view != null) view.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
