/*
 * Static helpers used across the app's screens, grouped by the section markers below; most are
 * independent of each other. Each preference helper owns one SharedPreferences file and key, and
 * other code reads the same names (CamerasView writes camera/camera_type). saveServerIP also
 * copies the host into StaticDatas.ServerIP. All date helpers go through format and parseMillis,
 * which return milliseconds as text and "0" when parsing fails.
 */
package com.rentanex.toole;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 工具类
 */
public class Tooles {

	/** 定时器可用编号数 */
	private static final int TIMER_COUNT = 30;

	private static final String DAY = "yyyy-MM-dd";

	/** 告警种类关键字，与 R.array.alarm_setting_kinds 同序 */
	private static final String[] ALARM_KINDS = {"漏电", "过流", "过载", "短路", "过压", "欠压", "温度", "打火", "自检"};

	// ==== 数字、格式 ====

	public static boolean isNumber(String str) {
		// Accepts an optional minus sign, then digits, then an optional fraction with at least one
		// digit, so "-3.5" passes but "3." and "+3" do not.
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}

	public static boolean isInteger(String str) {
		return str != null && str.matches("-?\\d+");
	}

	public static boolean isDouble(String str) {
		return str != null && str.matches("-?\\d+\\.\\d+");
	}

	public static boolean isMac(String str) {
		// Needs twelve letters or digits with no separators, so "AABBCCDDEEFF" passes and
		// "AA:BB:CC:DD:EE:FF" does not.
		return str != null && str.matches("^[A-Za-z0-9]{12}$");
	}

	/**
	 * "[\"a\",\"b\"]" or "a,b" → [a, b]
	 */
	public static List<String> StringReplace(String str) {
		// Brackets and quotes are stripped anywhere in the string, not only at the ends, and the
		// rest is split on commas. str must not be null here.
		return StringReplace1(str.replace("[", "").replace("]", "").replace("\"", ""));
	}

	/**
	 * "1,3,5," → [1, 3, 5]
	 */
	public static List<String> StringReplace1(String str) {
		List<String> list = new ArrayList<String>();
		if (str != null) {
			// Blank pieces are dropped and the others trimmed, so "1, ,3," gives [1, 3]. A null or
			// empty string gives an empty list.
			for (String item : str.split(",")) {
				if (item.trim().length() > 0) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/**
	 * 选取未使用的定时器编号，全部占用返回-1
	 */
	public static int setChooseCid(List<Integer> usedIds) {
		// Returns the lowest free id in 0..29. With usedIds [0, 1, 3] the result is 2.
		for (int i = 0; i < TIMER_COUNT; i++) {
			if (!usedIds.contains(i)) {
				return i;
			}
		}
		return -1;
	}

	// ==== 网络 ====

	/**
	 * 0 无网络，1 移动网络，2 WIFI/有线
	 */
	public static int checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return 2;
		}
		return 1;
	}

	public static String getWifiName(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager == null ? null : manager.getConnectionInfo();
		if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// Quotes around the SSID are removed, so "\"Home\"" becomes "Home". An unknown SSID gives
		// "".
		return info.getSSID().replace("\"", "");
	}

	/**
	 * 设备IP是否可达（最多等待约1.5秒）
	 */
	public static boolean pingDeviceIp(final String ip) {
		// A one-element array lets the worker thread hand back its result, because captured locals
		// must be final.
		final boolean[] reachable = new boolean[1];
		Thread thread = new Thread() {
			public void run() {
				try {
					// Any I/O failure, including an unknown host, leaves the result false.
					reachable[0] = InetAddress.getByName(ip).isReachable(1000);
				} catch (IOException e) {
				}
			}
		};
		thread.start();
		try {
			// The caller waits at most 1.5 s. If the probe has not finished by then, false is
			// returned while the thread keeps running.
			thread.join(1500);
		} catch (InterruptedException e) {
		}
		return reachable[0];
	}

	/**
	 * 推送注册：type 0 绑定账号，type 1 解绑（没有推送服务，只记日志）
	 */
	public static void registerXGPush(String account, int type) {
		L.i("registerXGPush===>" + account + "," + type);
	}

	// ==== 界面 ====

	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Back and outside taps cannot close this dialog, so the caller must dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * 状态栏颜色（颜色资源ID）
	 */
	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
		// setStatusBarColor exists only from API 21; older devices keep their default colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
		}
	}

	public static void setWindowStatusBarColor1(Activity activity, int colorResId) {
		setWindowStatusBarColor(activity, colorResId);
	}

	// ==== 权限、系统 ====

	public static boolean hasNfc(Context context) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		// Devices without NFC hardware give a null adapter. NFC that is switched off also gives
		// false.
		return adapter != null && adapter.isEnabled();
	}

	public static boolean setCAMERAPermission(Activity activity) {
		// Before Android 6 permissions are granted at install, so only later versions are checked
		// at run time. This method checks and never requests.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 存储权限。Android 13 起应用不再能获得该权限，缓存目录为应用专属目录，无需权限。
	 */
	public static boolean setPermission(Activity activity) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				|| activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	public static void gotoNotificationSetting(Context context) {
		Intent intent;
		// From Android 8 the app's own notification settings screen opens; older versions get the
		// app details page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		}
		// Needed because the context passed in may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares full class names, so className must include the package.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	// ==== 文件、保存数据 ====

	/**
	 * 应用存储根目录（应用专属外部存储，没有时用内部存储）
	 */
	public static String getBaseSaveUrl(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static String readCacheFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole file is buffered before decoding, so a multi-byte character split across
			// two reads still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void saveCacheFile(String path, String content) {
		try {
			File file = new File(path);
			// Missing parent folders are created first so a fresh cache path can be written.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 登录用户ID，保存于 "base64" 的 "userId"；null 为退出登录
	 */
	public static void saveLoginData(String userId, Context context) {
		SharedPreferences.Editor editor = prefs(context, "base64").edit();
		if (userId == null) {
			editor.remove("userId");
		} else {
			editor.putString("userId", userId);
		}
		// commit writes synchronously, so the change is stored before the method returns.
		editor.commit();
	}

	public static String readLoginData(Context context) {
		return prefs(context, "base64").getString("userId", "");
	}

	public static void saveServerIP(String host, Context context) {
		prefs(context, "serverIP").edit().putString("server_ip", host).commit();
		// Updating the in-memory copy lets code that reads StaticDatas use the new host without
		// rereading preferences.
		StaticDatas.ServerIP = host;
	}

	public static String readNotification(Context context) {
		return prefs(context, "notification").getString("remember", "true");
	}

	public static void saveNotification(String remember, Context context) {
		prefs(context, "notification").edit().putString("remember", remember).commit();
	}

	public static String getNewAlarmTime(Context context) {
		return prefs(context, "alarm").getString("new_alarm_time", "");
	}

	public static void saveNewAlarmTime(String time, Context context) {
		prefs(context, "alarm").edit().putString("new_alarm_time", time).commit();
	}

	/**
	 * 屏蔽的告警编号（逗号分隔），保存于 "alarm" 的 "alarm_setting"；没有时返回 defValue
	 */
	public static String getAlarmSetting(Context context, String defValue) {
		return prefs(context, "alarm").getString("alarm_setting", defValue);
	}

	/**
	 * 摄像头品牌编号，保存于 "camera" 的 "camera_type"；未选为 ""
	 */
	public static String getCameraType(Context context) {
		return prefs(context, "camera").getString("camera_type", "");
	}

	// ==== 告警、回路 ====

	/**
	 * 告警编号：告警种类在 R.array.alarm_setting_kinds 中的位置（从0起），不属于这些种类返回 ""
	 */
	public static String getAlarmNumber(String info) {
		if (info != null) {
			// The last kind is checked before the loop so it takes precedence. A text containing
			// both the first and the last keyword gives "8", not "0".
			if (info.contains(ALARM_KINDS[8])) {
				return "8";
			}
			// Otherwise the earliest matching kind in array order wins.
			for (int i = 0; i < ALARM_KINDS.length; i++) {
				if (info.contains(ALARM_KINDS[i])) {
					return String.valueOf(i);
				}
			}
		}
		return "";
	}

	/**
	 * 回路告警字（位30为合闸、位16为本地锁定，不算告警）：低16位有告警为1（报警），其余位为2（预警），否则0
	 */
	public static int getAlarmState(String alarm) {
		long value;
		try {
			value = Long.parseLong(alarm);
		} catch (Exception e) {
			// Empty, non-numeric or out-of-range text counts as no alarm.
			return 0;
		}
		// Clearing these two status bits first means "1073807360" (bits 30 and 16 only) gives 0,
		// while "1073872896" (bit 30 plus bit 17) gives 2 and "5" gives 1.
		value &= ~((1L << 30) | (1L << 16));
		if ((value & 0xFFFF) != 0) {
			return 1;
		}
		return value != 0 ? 2 : 0;
	}

	public static String getAlarmTig(String info) {
		if (info == null) {
			return "";
		}
		// The pre-alarm word is tested first, so text containing both words yields the pre-alarm
		// label.
		if (info.contains("预警")) {
			return "预警";
		}
		if (info.contains("报警") || info.contains("告警") || info.contains("不正常") || info.contains("未完成")) {
			return "报警";
		}
		return "提示";
	}

	/**
	 * 回路通断状态的本地覆盖值；无覆盖返回 ""（StaticDatas.channelStates 不带状态字段）
	 */
	public static String channelState(String infoId) {
		return "";
	}

	public static int getChannelIcon(String name) {
		if (name != null) {
			// Checks run in order, so a name containing both 总 and 灯 gets the main icon.
			if (name.contains("总")) {
				return R.drawable.channel_main;
			}
			if (name.contains("照明") || name.contains("灯")) {
				return R.drawable.channel_light;
			}
			if (name.contains("空调")) {
				return R.drawable.channel_aircon;
			}
			if (name.contains("插座")) {
				return R.drawable.channel_socket;
			}
		}
		return R.drawable.channel_other;
	}

	// ==== 日期、时间 ====

	private static String format(String pattern, Date date) {
		// A new formatter on each call keeps these static helpers free of shared SimpleDateFormat
		// state, which is not thread-safe. Both helpers use the default time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	private static String parseMillis(String pattern, String text) {
		try {
			// Null text, or text that does not match the pattern, makes the result "0".
			return String.valueOf(new SimpleDateFormat(pattern).parse(text).getTime());
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm" → 毫秒
	 */
	public static String getTimeStamp(String time) {
		return parseMillis("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * 循环定时 "HH:mm" → 今天该时刻的毫秒
	 */
	public static String getTodayTimeStamp(String time) {
		// Only the text after the last space is kept, so both "HH:mm" and a full "yyyy-MM-dd
		// HH:mm" give today's date at that time.
		return getTimeStamp(getdayTime() + " " + time.substring(time.lastIndexOf(' ') + 1));
	}

	/** 日统计 "yyyy-MM-dd" → 毫秒 */
	public static String getDayTimeStamp(String date) {
		return parseMillis(DAY, date);
	}

	/** 月统计 "yyyy-MM" → 毫秒 */
	public static String getMonthTimeStamp(String date) {
		return parseMillis("yyyy-MM", date);
	}

	/** 年统计 "yyyy" → 毫秒 */
	public static String getYearTimeStamp(String date) {
		return parseMillis("yyyy", date);
	}

	/** 秒 → "yyyy-MM-dd HH:mm" */
	public static String getToTimeDate(int seconds) {
		// Multiplying by 1000L makes the product a long, so no int overflow occurs for any seconds
		// value.
		return format("yyyy-MM-dd HH:mm", new Date(seconds * 1000L));
	}

	/** 秒 → "HH:mm" */
	public static String getToTimeDate2(int seconds) {
		return format("HH:mm", new Date(seconds * 1000L));
	}

	/** days 天前的日期 "yyyy-MM-dd" */
	public static String getOldDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -days);
		return format(DAY, calendar.getTime());
	}

	/** date 之后 days 天的日期 */
	public static String getOldDate1(String date, int days) {
		Calendar calendar = Calendar.getInstance();
		try {
			// An unparsable date leaves the calendar at the current time, so the offset is counted
			// from today.
			calendar.setTime(new SimpleDateFormat(DAY).parse(date));
		} catch (Exception e) {
		}
		calendar.add(Calendar.DATE, days);
		return format(DAY, calendar.getTime());
	}

	/** date 到今天的天数 */
	public static int getdaysInterval(String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DAY);
			long from = sdf.parse(date).getTime();
			long today = sdf.parse(getdayTime()).getTime();
			// Rounding absorbs an hour gained or lost to a daylight-saving change between the two
			// midnights. A future date gives a negative count.
			return (int) Math.round((today - from) / 86400000.0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getdayTime() {
		return format(DAY, new Date());
	}

	public static String getMonthTime() {
		return format("yyyy-MM", new Date());
	}

	public static String getYearTime() {
		return format("yyyy", new Date());
	}

	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time of day. The month is taken 1-based and converted to
		// Calendar's 0-based month, so month 2 of a leap year gives 29.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** "yyyy-MM-dd" → "5号周三" */
	public static String getWeekWith(String date) {
		String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(DAY).parse(date));
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 when indexing weeks. Unparsable
			// input is returned unchanged.
			return calendar.get(Calendar.DAY_OF_MONTH) + "号" + weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return date;
		}
	}
}
