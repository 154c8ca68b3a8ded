/*
 * Downloads an update APK from the URL in the APK_DOWNLOAD_KEY extra into the storage cache
 * directory, then opens the system installer for it. While writing, it shows percentage progress
 * in a status-bar notification. As an IntentService, it handles each intent on a worker thread,
 * one after another. The static downloading flag and downloadProgress field expose its state
 * outside the service, and an intent arriving while the flag is set returns at once. Older update
 * APKs are removed first, and a cached copy of the target file is installed directly when its
 * signing certificates match the running app's. A freshly written file is checked the same way and
 * deleted on mismatch.
 */
package com.braberen.health.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.braberen.health.BaseApplication;
import com.braberen.health.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadService extends IntentService {

	/**
	 * 标识：正在下载
	 */
	public static volatile boolean downloading = false;

	/**
	 * Stays -1 until a download reports progress; set to 100 once a file is installed from cache
	 * or fully written.
	 */
	public static int downloadProgress = -1;
	private final static String TAG = "DownloadService";

	private static final int BUFFER_SIZE = 10240; // 10 * 1024

	/**
	 * Created anew for each handled intent and then used by updateProgressNotification for that
	 * download.
	 */
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

	public DownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// 如果正在下载，则直接返回
		if (downloading) {
			return;
		}

		// 创建通知
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);

		// 通知的填充
		notificationBuilder.setContentTitle(getString(R.string.app_update_title))  //设置内容标题
			.setSmallIcon(getApplicationInfo().icon); //设置小图标

		// A missing extra gives a null URL, which makes the URL constructor throw and ends in the
		// error toast.
		final String url = intent.getStringExtra("APK_DOWNLOAD_KEY");
		FileOutputStream out = null;
		InputStream in = null;

		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestProperty("Connection",
				"Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// The file as it is: a compressed body would be saved as the APK.
			connection.setRequestProperty("Accept-Encoding", "identity");

			// The connection is made before the cache directory is examined. A failed connect
			// therefore ends in the error toast even when a matching APK is already cached.
			connection.connect();

			// Worked example for progress: 5,120,000 of 10,240,000 bytes gives 100 * count /
			// fileLength = 50. An unknown (-1) or zero length leaves it at 0 until the end.
			long fileLength = connection.getContentLength();
			in = connection.getInputStream();

			File dir = StorageUtils.getCacheDirectory(this);
			
			// 只删除文件名包含yctUpdate的旧apk文件
			for (File apk : dir.listFiles()) {
				String name = apk.getName();
				// Only files ending in .apk whose name contains yctUpdate are removed, and the
				// current target name is kept so an earlier complete download can be reused; other
				// cache files stay.
				if(name.endsWith(".apk") && name.contains("yctUpdate") && !"yctUpdate20231113.apk".equals(name)) {
					apk.delete();
				}
			}
			
			File apkFile = new File(dir, "yctUpdate20231113.apk");

			// A cached file is installed only when its certificates equal the installed app's; an
			// unparsable or foreign file falls through and is overwritten by a new download.
			if (apkFile.exists() && hasMatchingSignature(apkFile)) {
				downloadProgress = 100;
				// 如果已经下载，则直接安装
				installApk(apkFile);
			} else {
				ToastUtil.showSystemToast("医城通下载中...");
				// Opening the stream truncates any existing file of that name before new bytes are
				// written.
				out = new FileOutputStream(apkFile);

				byte[] buffer = new byte[BUFFER_SIZE];
				// 去读连接,保存每次读的长度
				int len;
				// 已经下载的总计长度
				long count = 0;
				int progress = 0;
				// 标识:正在下载
				downloading = true;
				// 循环读取
				while ((len = in.read(buffer)) != -1) {
					count += len;
					out.write(buffer, 0, len);
					int tmpProgress = fileLength > 0 ? (int)(100l * count / fileLength) : 0;
					// Posting only when the whole percent changes limits notifications to about
					// one per percent instead of one per 10 KB buffer.
					if (tmpProgress != progress) {
						progress = tmpProgress;
						updateProgressNotification(progress);
					}

					downloadProgress = progress;
				}

				downloadProgress = 100;
				// 在状态栏更新文件下载完的通知
				notificationBuilder.setContentText(getString(R.string.download_success))
					.setProgress(0, 0, false);
				downloading = false;
				// Removes the progress notification posted under id 0 by
				// updateProgressNotification.
				notificationManager.cancel(0);
				// The file is closed before its signature is read, so the archive parser sees
				// every written byte. Setting out to null keeps the finally block from closing it
				// again.
				out.close();
				out = null;
				// On mismatch the file is deleted, and the IOException routes to the catch block,
				// which logs and shows the error toast instead of installing.
				if (!hasMatchingSignature(apkFile)) {
					apkFile.delete();
					throw new IOException("APK signature does not match the installed application");
				}
				installApk(apkFile);
			}
		} catch ( Exception e) {
			MyUtils.logException(e, "文件下载和安装");
			Toast.makeText(getApplicationContext(), "文件下载错误", Toast.LENGTH_SHORT).show();
		} finally {
			// Cleared on every exit path, errors included, so a later intent is not turned away.
			downloading = false;
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					MyUtils.logException(ex, "文件下载和安装[finally-out]");
					ex.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					MyUtils.logException(ex, "文件下载和安装[finally-in]");
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 检查APK签名是否与当前应用一致
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		// Compares both sides as sets, so certificate order does not matter. An archive that
		// cannot be parsed, either side lacking certificates, or the app's own package not being
		// found all give false.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<>(Arrays.asList(installed.signatures))
				.equals(new HashSet<>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装新版本
	 */
	private void installApk(File file) {
		// Clearing the flag here also covers the cached-file path, which never set it.
		downloading = false;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the installer activity is started from a service context, not
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(BaseApplication.application, "com.braberen.health.fileProvider", file); //7.0以上获取URI
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0以上要加入此行代码
		} else {
			uri = Uri.fromFile(file);
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		DownloadService.this.startActivity(intent);
	}

	/**
	 * 更新通知
	 */
	private void updateProgressNotification(int progress) {
		// 在状态栏更新下载进度的通知
		notificationBuilder.setContentText(getString(R.string.download_progress, progress))
			.setProgress(100, progress, false);
		// The content intent wraps an empty Intent; FLAG_CANCEL_CURRENT replaces any earlier
		// PendingIntent with request code 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setContentIntent(pendingIntent);
		notificationManager.notify(0, notificationBuilder.build());
	}

}
