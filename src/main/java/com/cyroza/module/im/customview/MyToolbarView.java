package com.cyroza.module.im.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.module.im.R;

/**
 * Title bar of the chat screen: a back button and the chat's title.
 */
public class MyToolbarView extends LinearLayout {
    private final View backView;
    private final TextView titleView;

    public MyToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.view_im_toolbar, this, true);
        backView = findViewById(R.id.im_toolbar_back);
        titleView = (TextView) findViewById(R.id.im_toolbar_title);
    }

    /**
     * Shows the title; the back button closes the activity.
     */
    public void bindActivity(final Activity activity, String title) {
        // A null title shows as empty text.
        titleView.setText(title == null ? "" : title);
        // Calling bindActivity again replaces this listener and its activity.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
