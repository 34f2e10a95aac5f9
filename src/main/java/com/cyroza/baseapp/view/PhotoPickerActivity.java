package com.cyroza.baseapp.view;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.cyroza.baseapp.R;
import com.cyroza.baseapp.event.EventDispatcher;

import java.io.File;

/**
 * Screen without its own UI that gets a picture for the chat keyboard. With PHOTO_TYPE 2 it takes
 * a photo with the camera app; the saved file's path is posted as event 105 (a picture to send)
 * and the screen closes. Cancelling or failing closes it without an event.
 */
public class PhotoPickerActivity extends FragmentActivity
{
	public static final String EXTRA_PHOTO_TYPE = "PHOTO_TYPE";
	/** Take a photo with the camera. */
	public static final int TYPE_CAPTURE = 2;
	/** Event that carries the path of a picture to send. */
	public static final int EVENT_PICTURE_PATH = 105;

	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_CAMERA_PERMISSION = 2;
	private static final String STATE_PHOTO_PATH = "photo.path";

	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After recreation, for example while the camera app is in front, only the path comes back
		// and capture is not started again.
		if (savedInstanceState != null)
		{
			// The camera is already open; wait for its result.
			mPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
			return;
		}
		// Any other type closes the screen at once.
		if (getIntent().getIntExtra(EXTRA_PHOTO_TYPE, 0) != TYPE_CAPTURE)
		{
			finish();
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			capture();
		}
		else
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The path has to survive recreation, or onActivityResult could not find the photo file.
		outState.putString(STATE_PHOTO_PATH, mPhotoPath);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA_PERMISSION)
		{
			return;
		}
		// An empty result, as from an interrupted request, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			capture();
		}
		else
		{
			Toast.makeText(this, R.string.baseapp_camera_permission_denied, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Opens the camera app, which writes the photo to a new file in files/photo.
	 */
	private void capture()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(getFilesDir(), "photo");
		// Without a camera app or a usable folder, the screen closes with a message.
		if (intent.resolveActivity(getPackageManager()) == null || (!dir.isDirectory() && !dir.mkdirs()))
		{
			Toast.makeText(this, R.string.baseapp_camera_unavailable, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A millisecond timestamp gives each shot its own file name.
		File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		mPhotoPath = photo.getAbsolutePath();
		// The authority must match a FileProvider declared for this package, or getUriForFile
		// throws.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Grant flags apply only to URIs in the data or ClipData, so the output URI is also set as
		// ClipData for the camera to write to it.
		intent.setClipData(ClipData.newRawUri("", uri));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE)
		{
			// The path is null when capture never ran.
			File photo = mPhotoPath == null ? null : new File(mPhotoPath);
			// Only a non-empty file counts as a photo. On cancel or an empty file it is deleted,
			// so files/photo keeps no stray files.
			if (photo != null && resultCode == RESULT_OK && photo.length() > 0)
			{
				EventDispatcher.postEvent(EVENT_PICTURE_PATH, mPhotoPath);
			}
			else if (photo != null)
			{
				photo.delete();
			}
			finish();
		}
	}
}
