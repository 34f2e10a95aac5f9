/*
 * Shows one image, fetched from a URL passed in the fragment arguments, in a zoomable PhotoView,
 * with a progress bar on screen until the image is ready. onCreate reads the URL and onCreateView
 * inflates the layout, finds the views and wires the tap handling. onActivityCreated then calls
 * refresh, which starts the Glide load into the PhotoView. This order matters because refresh
 * returns early while mImageView is still null. A confirmed single tap sends the host activity
 * back.
 */
package com.cyroza.baseapp.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyroza.baseapp.R;
import com.cyroza.baseapp.base.BaseGomeWorkFragment;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewFragment extends BaseGomeWorkFragment {

    /**
     * Set in onCreate from the "extra.data" argument and used as the Glide model; it is null if
     * the key is absent.
     */
    private String imageUrl;
    /**
     * Loaded lazily on the first refresh and reused as the placeholder on later calls.
     */
    private Drawable mDefaultThumbDrawable;
    private PhotoView mImageView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //读取上个界面传递过来的图片地址
        imageUrl = getArguments().getString("extra.data");
    }

    private void refresh() {
        // Glide.with(this) and getResources need the fragment to be added, and the target view
        // must exist, so refresh does nothing before onCreateView or after detach.
        if (mImageView == null || !isAdded()) return;

        if (mDefaultThumbDrawable == null) {
            mDefaultThumbDrawable = getResources().getDrawable(R.drawable.ic_launcher);
        }

        // Both listener methods return false, so Glide still does its own handling and sets the
        // image into the view. The decoded size is capped at 1920 by 1920 pixels, and fitCenter
        // scales the image to fit while keeping its aspect ratio.
        Glide.with(this).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Hides the spinner once a resource is ready; onException leaves it as it is.
                mProgressBar.setVisibility(View.GONE);
                return false;
            }
        }).placeholder(mDefaultThumbDrawable).override(1920, 1920).fitCenter().into(mImageView);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mImageView and mProgressBar are already set when refresh
        // checks them.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_view, null);
        //初始化图片控件
        mImageView = (PhotoView) rootView.findViewById(R.id.photo_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        // Stays visible until onResourceReady hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        //设置图片初始缩放为1
        mImageView.setScale(1.0f);
        //单击图片返回上一界面
        mImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only when the tap did not become a double tap, so
                // zoom gestures do not close the screen; returning true consumes the tap.
                getActivity().onBackPressed();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // Returns false, leaving the double-tap event unconsumed.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        return rootView;
    }
}
