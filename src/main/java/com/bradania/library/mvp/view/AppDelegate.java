package com.bradania.library.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Delegate that inflates getRootLayoutId() and injects its @ViewInject fields from that layout.
 * Subclasses must keep a public no-arg constructor (presenters create them reflectively).
 */
public abstract class AppDelegate implements IDelegate {

    protected View rootView;

    public abstract int getRootLayoutId();

    @Override
    public void create(Context context, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false: the container only supplies layout params; the caller decides where
        // the view goes.
        rootView = LayoutInflater.from(context).inflate(getRootLayoutId(), container, false);
        // Needs rootView already inflated; controlView runs after, so the injected fields are set
        // by then.
        x.view().inject(this, rootView);
        controlView();
    }

    /**
     * Hook run right after the fields are injected.
     */
    public void controlView() {
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Sets the listener on each view of the root layout with one of the ids.
     */
    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            // An id missing from the layout gives null and throws here; call only after create.
            rootView.findViewById(id).setOnClickListener(listener);
        }
    }

    @Override
    public void onDestory() {
        // Drops the view tree so the delegate does not keep a destroyed screen's views.
        rootView = null;
    }
}
