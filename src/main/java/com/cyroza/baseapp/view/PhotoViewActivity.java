/*
 * Builds a swipeable pager of pictures from a list of strings passed in the intent. startInstance
 * packs the list and a start index into extras, and onCreate reads them back. It closes at once
 * when the list is missing or empty. Otherwise it installs a FragmentStatePagerAdapter that makes
 * a fresh PhotoViewFragment for each position on demand, then jumps to the start index on first
 * creation only.
 */
package com.cyroza.baseapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyroza.baseapp.R;

import java.util.ArrayList;

/**
 * Full-screen viewer of a group of pictures (local paths or URLs), one PhotoViewFragment per page;
 * swipe to move between them, tap to close.
 */
public class PhotoViewActivity extends FragmentActivity
{
	/**
	 * Extra keys are private, so the viewer is meant to be opened through startInstance.
	 */
	private static final String EXTRA_URLS = "extra.urls";
	private static final String EXTRA_INDEX = "extra.index";

	/**
	 * Opens the viewer at urls[index], zooming out from the tapped view.
	 */
	public static void startInstance(Activity activity, View sharedView, ArrayList<String> urls, int index)
	{
		Intent intent = new Intent(activity, PhotoViewActivity.class)
				.putStringArrayListExtra(EXTRA_URLS, urls)
				.putExtra(EXTRA_INDEX, index);
		// The scale-up starts from the tapped view's own bounds (0, 0, width, height); a null view
		// gives no options and the default transition.
		Bundle options = sharedView == null ? null : ActivityOptionsCompat.makeScaleUpAnimation(sharedView, 0, 0,
				sharedView.getWidth(), sharedView.getHeight()).toBundle();
		ActivityCompat.startActivity(activity, intent, options);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseapp_activity_photo_view);

		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
		if (urls == null || urls.isEmpty())
		{
			finish();
			return;
		}
		// Final reference captured by the anonymous adapter below.
		final ArrayList<String> pictures = urls;
		ViewPager pager = (ViewPager) findViewById(R.id.baseapp_photo_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				PhotoViewFragment fragment = new PhotoViewFragment();
				Bundle args = new Bundle();
				// Each page gets only its picture string, under "extra.data", in the fragment's
				// arguments.
				args.putString("extra.data", pictures.get(position));
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount()
			{
				return pictures.size();
			}
		});
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		// On recreation the pager restores its own page, so the index is applied only to a fresh
		// start; 0 is already the first page, and an index out of range (3 with 2 pictures) leaves
		// page 0.
		if (savedInstanceState == null && index > 0 && index < pictures.size())
		{
			pager.setCurrentItem(index, false);
		}
	}
}
