/*
 * onStartCommand checks the url, sets mDownloading and starts a worker thread that runs download,
 * which streams the APK into a temporary file while showProgress keeps replacing one ongoing
 * notification. The result is posted back to the main thread, where onDownloadFinished clears the
 * flag, removes the notification and either installs the file or shows a failure toast. stopIfIdle
 * ends the service only while no download is running.
 */
package com.cyroza.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyroza.baseapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app and hands it to the system installer. Started with the
 * extras "download.url" (the APK) and "launcher.class" (the screen that asked; tapping the
 * progress notification returns to it). The APK is saved as files/update/update.apk; one download
 * runs at a time.
 */
public class UpdateService extends Service
{
	public static final String EXTRA_LAUNCHER_CLASS = "launcher.class";
	public static final String EXTRA_DOWNLOAD_URL = "download.url";

	static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	private static final String CHANNEL_ID = "baseapp.update";
	/**
	 * Progress updates and the cancel in onDownloadFinished share this id, so each showProgress
	 * call replaces the same notification instead of adding one.
	 */
	private static final int NOTIFICATION_ID = 0x5550;
	/**
	 * Applies to connecting and to each single read, so a slow but steady download is not cut off
	 * by it.
	 */
	private static final int TIMEOUT_MS = 30000;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set in onStartCommand and cleared in onDownloadFinished, both on the main thread; it turns a
	 * second start during a download into a toast and keeps stopIfIdle from stopping the service
	 * mid-download.
	 */
	private volatile boolean mDownloading;
	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		// A null intent or a missing url leaves nothing to download.
		final String url = intent == null ? null : intent.getStringExtra(EXTRA_DOWNLOAD_URL);
		if (TextUtils.isEmpty(url))
		{
			// stopIfIdle rather than stopSelf, so an empty start does not stop a download already
			// running.
			stopIfIdle();
			return START_NOT_STICKY;
		}
		if (mDownloading)
		{
			Toast.makeText(this, R.string.baseapp_update_in_progress, Toast.LENGTH_SHORT).show();
			return START_NOT_STICKY;
		}
		mDownloading = true;
		// Null when the extra is absent; showProgress then sets no tap action.
		final Class<?> launcher = (Class<?>) intent.getSerializableExtra(EXTRA_LAUNCHER_CLASS);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Toast.makeText(this, R.string.baseapp_update_downloading, Toast.LENGTH_SHORT).show();
		// Network and file work run off the main thread; an IOException leaves apk null, which
		// onDownloadFinished reports as a failure.
		new Thread(() -> {
			File apk = null;
			try
			{
				apk = download(url, launcher);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			final File result = apk;
			mMainHandler.post(() -> onDownloadFinished(result));
		}, "UpdateService").start();
		return START_NOT_STICKY;
	}

	/**
	 * Fetches url into files/update/update.apk (through a temporary file) and returns that file.
	 */
	private File download(String url, Class<?> launcher) throws IOException
	{
		File dir = new File(getFilesDir(), "update");
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("cannot create " + dir);
		}
		// Writing under a temporary name means update.apk only ever holds a complete download; a
		// failed run leaves just the .tmp, which the next run overwrites.
		File tmp = new File(dir, "update.apk.tmp");
		File apk = new File(dir, "update.apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setInstanceFollowRedirects(true);
		try
		{
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + code + " for " + url);
			}
			// -1 when the server sends no length; the bar then stays indeterminate and the
			// completeness check below is skipped.
			long total = conn.getContentLength();
			long done = 0;
			showProgress(launcher, total > 0 ? 0 : -1);
			int shownPercent = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp))
			{
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; )
				{
					out.write(buf, 0, n);
					done += n;
					// Example: total 2,000,000 and 130,000 bytes done gives 130000*100/2000000 =
					// 6, at least 0+5, so 6% is shown and the next update waits for 11%. Long
					// arithmetic keeps done*100 from overflowing.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// the notification is updated in steps of 5 %
					if (percent >= shownPercent + 5)
					{
						shownPercent = percent;
						showProgress(launcher, percent);
					}
				}
			}
			// A connection that closes early ends the read loop like a normal end, so the byte
			// count is checked against the announced length.
			if (total > 0 && done != total)
			{
				throw new IOException("download incomplete: " + done + " of " + total + " bytes");
			}
		}
		finally
		{
			conn.disconnect();
		}
		// The old update.apk is deleted first so the rename can take its name; either step failing
		// becomes an IOException.
		if ((apk.exists() && !apk.delete()) || !tmp.renameTo(apk))
		{
			throw new IOException("cannot save " + apk);
		}
		return apk;
	}

	/**
	 * Shows the download progress (percent, or an indeterminate bar when the size is unknown).
	 */
	private void showProgress(Class<?> launcher, int percent)
	{
		Notification.Builder builder;
		// API 26 and later need a channel; it is created once, at low importance so progress
		// updates make no sound.
		if (Build.VERSION.SDK_INT >= 26)
		{
			if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null)
			{
				mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getString(R.string.baseapp_update_channel), NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(this, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(this);
		}
		// percent -1 gives empty text and an indeterminate bar, with Math.max keeping the value at
		// 0; setOngoing keeps the user from swiping it away.
		builder.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getString(R.string.baseapp_update_downloading))
				.setContentText(percent < 0 ? "" : percent + "%")
				.setProgress(100, Math.max(percent, 0), percent < 0)
				.setOngoing(true);
		if (launcher != null)
		{
			Intent back = new Intent(this, launcher).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// SINGLE_TOP reuses the screen when it is already on top; FLAG_IMMUTABLE exists only
			// from API 23.
			int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, back, piFlags));
		}
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void onDownloadFinished(File apk)
	{
		// Cleared before stopIfIdle so the service can stop; the notification goes whether or not
		// the download worked.
		mDownloading = false;
		if (mNotificationManager != null)
		{
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
		if (apk == null)
		{
			Toast.makeText(this, R.string.baseapp_update_download_failed, Toast.LENGTH_LONG).show();
		}
		else
		{
			install(apk);
		}
		stopIfIdle();
	}

	/**
	 * Opens the system installer on the downloaded APK, shared through the app's FileProvider.
	 */
	private void install(File apk)
	{
		// The authority must match a FileProvider whose paths include files/update, or
		// getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
		// NEW_TASK is needed to start an activity from a service; the read grant lets the
		// installer open the content Uri.
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(uri, APK_MIME_TYPE)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	private void stopIfIdle()
	{
		if (!mDownloading)
		{
			stopSelf();
		}
	}
}
