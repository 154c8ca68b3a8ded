/*
 * Static helpers that ask Android about the device and this app. They cover identifiers, version
 * data, connectivity, the soft keyboard, starting another installed app, a camera check, and
 * logging the app's signing certificate. The methods share no state. Several take their context
 * from BaseApplication.application instead of a parameter, so that field must be set before they
 * run. Most of them catch their own failures and fall back to a default such as 0, an empty
 * string, false or a toast.
 */
package com.braberen.health.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.braberen.health.BaseApplication;

import java.util.List;

public class DeviceUtil {

	/**
	 * Reads the secure ANDROID_ID setting; any exception leaves the empty string.
	 */
	public static String getAndroidId(Context context) {
		String androidID = "";
		try {
			androidID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Appending an empty string turns a null result from the settings lookup into the text
			// "null" instead of returning null.
			androidID = androidID + "";
		} catch (Exception e) {
		}
		return androidID;
	}

	/**
	 * Returns the id stored in preferences under SP_Key_DeviceID when it is non-empty, and mirrors
	 * it to the DeviceIDUtils cache. Otherwise it asks DeviceIDUtils for a new id and stores it
	 * encrypted under the same key. Throwables from either branch are only logged, so if the else
	 * branch fails, the value read from preferences (null or empty) is returned.
	 */
	public static String getOrCreateDeviceId(Context context) {
		// 获取设备唯一标识，首先从SharedPreference文件中获取，
		// 如果没有，则生成新的id并存到SharedPreference
		String deviceId = SPUtils.getString(context, "SP_Key_DeviceID", null);
		if (!TextUtils.isEmpty(deviceId)) {
			// 保存设备唯一标识到SD卡
			try {
				DeviceIDUtils.writeCachedDeviceId(deviceId, context);
			} catch (Throwable e) {
				MyUtils.logException(e, "保存设备唯一标识到SD卡");
			}
		} else {
			try {
				deviceId = DeviceIDUtils.getDeviceId(context);
				SPUtils.putEncryptedString(context, "SP_Key_DeviceID", deviceId);
			} catch (Throwable e) {
				MyUtils.logException(e, "保存设备唯一标识到SD卡");
			}
		}
		return deviceId;
	}

	/**
	 * @return 应用版本号
	 */
	public static int getVersionCode(Context context) {
		PackageManager manager = context.getPackageManager();
		int code = 0;
		try {
			// A NameNotFoundException is printed and leaves 0 as the result.
			code = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获取应用版本名称
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String name = "";
		try {
			name = manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// Returns true as soon as any entry reports CONNECTED; a null manager, a null or empty
		// array, or no connected entry all give false.
		NetworkInfo[] ni = cm.getAllNetworkInfo();
		if (ni != null && ni.length > 0) {
			for (int i = 0; i < ni.length; i++) {
				if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 软键盘强制显示
	 * 
	 */
	public static void showSoftInput(View v) {
		// The input service comes from the application context, not from the view. SHOW_FORCED
		// asks for the keyboard even without an explicit user request.
		InputMethodManager imm = (InputMethodManager) BaseApplication.application.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 软键盘强制隐藏
	 **/
	public static void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) BaseApplication.application.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding is requested only while the input method is active, using the window token of the
		// given view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * 根据包名启动应用
	 * 
	 * @param packageName
	 *            目标应用的包名
	 */
	public static void launchApp(Activity activity, String packageName) {
		// Finds the launcher activity of the given package and starts it from the given activity;
		// an empty or null name only shows a toast.
		if (TextUtils.isEmpty(packageName)) {
			Toast.makeText(BaseApplication.application, "应用启动失败，请重试", Toast.LENGTH_LONG)
					.show();
			return;
		}

		PackageManager packageManager = BaseApplication.application.getPackageManager();

		try {
			// Throws NameNotFoundException when the package is not installed, which ends in the
			// catch below with a short toast.
			PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			// The query is limited to MAIN/LAUNCHER activities inside that one package.
			List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

			// Only the first launcher activity found is used; if the package has none, nothing
			// starts and no message is shown.
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
			if (ri != null) {
				String className = ri.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageName, className);

				intent.setComponent(cn);
				activity.startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(BaseApplication.application, "App启动失败，未找到该应用",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 监测摄像头，顺便打开摄像头
	 */
	public static boolean isCameraAvailable() {
		boolean isSuccess = true;
		Camera mCamera = null;
		try {
			// Camera.open returns null when there is no back-facing camera; getParameters then
			// throws, which is caught and yields false.
			mCamera = Camera.open();// 打开摄像头 
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);// 设置摄像头参数
		} catch (Exception e) {
			isSuccess = false;
		}
		// The camera is released on both the success and the failure path, so this check never
		// keeps it open.
		if (mCamera != null) {
			try {
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * 获取imei
	 */
	public static String getIMEI() {
		String deviceId = "";
		try {
			// Any exception is logged and leaves the empty string; a null id from the telephony
			// service is returned as null.
			TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.application.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
			MyLog.d("设备id-deviceId->" + deviceId);
		} catch (Exception e) {
			MyLog.e("设备id-获取IMEI失败-deviceId");
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * 获取签名用
	 */
	public static void getSignature(Context context) {
		try {
			String pkname = context.getPackageName();
			String tag = "get signature";
			//注意此处使用PackageManager.GET_SIGNATURES,获得签名
			//GET_SIGNATURES = 64;  SIGNATURE_MATCH = 0;  
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(pkname, PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is logged, as text, and nothing is returned; an
			// empty signature array throws and is caught below.
			Signature[] signatures = packageInfo.signatures;
			Signature sig = signatures[0];
			// 将Signature转换为字符串
			String sigStr = sig.toCharsString();
			Log.i(tag, sigStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
