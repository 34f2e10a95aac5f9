package com.bradania.library.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * View side of a screen: builds and holds the views that its presenter shows.
 */
public interface IDelegate {

    /**
     * Builds the root view; container may be null.
     */
    void create(Context context, ViewGroup container, Bundle savedInstanceState);

    /**
     * In AppDelegate, null before create and after onDestory.
     */
    View getRootView();

    void onDestory();
}
