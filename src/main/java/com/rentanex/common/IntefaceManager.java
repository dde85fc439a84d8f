/*
 * Static helpers that build form parameters, post them with an async HTTP client and turn each
 * reply into a handler message. Most calls reuse StaticDatas.client, which a successful box login
 * stores, so later requests share that client. The account and verification-code calls keep their
 * own clients in StaticDatas. Reply and its subclasses choose between ok, err and fail with a
 * parser picked per request. Chart, weather and list requests parse the payload themselves and
 * attach it to the message. Raw replies are cached under baseSaveUrl/Cache.
 */
package com.rentanex.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rentanex.model.AlarmRecData;
import com.rentanex.model.ChannelData;
import com.rentanex.model.CombineScenData;
import com.rentanex.model.CombineScenDetailData;
import com.rentanex.model.DeviceData;
import com.rentanex.model.EleApplRecData;
import com.rentanex.model.ElectricityData;
import com.rentanex.model.MyChartData;
import com.rentanex.model.TimerRecData;
import com.rentanex.model.TimezoneData;
import com.rentanex.model.UptownAlarmData;
import com.rentanex.model.UserData;
import com.rentanex.model.WeatherData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Requests to the cloud server and to a box on the LAN. Each reply reaches the caller's handler as
 * the msg.what its screen handles; a null handler gets nothing. Box commands go to
 * GetURL.getPostCMDURL() as field "cmd" plus the fields of the box data they change.
 */
public class IntefaceManager {

	/**
	 * Before any successful login has stored a client, this makes a new one on every call.
	 */
	private static AsyncHttpClient getClient() {
		if (StaticDatas.client != null) {
			return StaticDatas.client;
		}
		return new AsyncHttpClient(true, 80, 443);
	}

	/**
	 * A null handler drops the reply silently, so fire-and-forget callers can pass null.
	 */
	private static void send(Handler handler, int what, Bundle bundle) {
		if (handler == null) {
			return;
		}
		Message message = new Message();
		message.what = what;
		if (bundle != null) {
			message.setData(bundle);
		}
		handler.sendMessage(message);
	}

	private static Bundle bundle(String key, Serializable data) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, data);
		return bundle;
	}

	private static void toast(Context context, String message) {
		if (context != null && message != null && message.length() > 0) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null body, as onFailure may pass, or a decoding error yields "", so parsers always get a
	 * string.
	 */
	private static String text(byte[] responseBody) {
		String response = "";
		try {
			if (responseBody != null) {
				response = new String(responseBody, "UTF-8");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return response;
	}

	/**
	 * Files are named kind_id, so kind "userinfo" with id "42" gives Cache/userinfo_42. The
	 * directory is created if missing before the write.
	 */
	private static void saveCache(String kind, String id, String response) {
		File cacheDir = new File(StaticDatas.baseSaveUrl + "/Cache/");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/" + kind + "_" + id, response);
	}

	/**
	 * A missing user id is sent as an empty string rather than being left out.
	 */
	private static String userId() {
		return StaticDatas.userId == null ? "" : StaticDatas.userId;
	}

	/** Posts ok (with data) when the server accepts, err after toasting its refusal, fail when no reply came. */
	private static class Reply extends AsyncHttpResponseHandler {
		Handler handler;
		Context context;
		int ok;
		int err;
		int fail;
		/**
		 * Attached only to the ok message; err and fail are always sent without data.
		 */
		Bundle data;

		Reply(Handler handler, Context context, int ok, int err, int fail, Bundle data) {
			this.handler = handler;
			this.context = context;
			this.ok = ok;
			this.err = err;
			this.fail = fail;
			this.data = data;
		}

		/**
		 * Null from the parser means the server accepted; any other string is a message to show.
		 * Subclasses override this to use another parser.
		 */
		String check(String response) {
			return AnalyticalTooles.analyticalResponse(response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String message = check(text(responseBody));
			// With codes 9, 10, 10, an accepted reply posts 9 with data, a refused one toasts and
			// posts 10, and a network failure also posts 10.
			if (message == null) {
				send(handler, ok, data);
			} else {
				toast(context, message);
				send(handler, err, null);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			send(handler, fail, null);
		}
	}

	/**
	 * Uses the user-login parser, which also gets the context, and sends the err code on network
	 * failure as well.
	 */
	private static class UserReply extends Reply {
		UserReply(Handler handler, Context context, int ok, int err) {
			super(handler, context, ok, err, err, null);
		}

		@Override
		String check(String response) {
			return AnalyticalTooles.analyticalUserLogin(response, context);
		}
	}

	/**
	 * On LAN, when a box is selected, each command carries the box id and password. On WAN it
	 * carries only cmd and the command's own fields.
	 */
	private static RequestParams boxParams(String cmd) {
		RequestParams params = new RequestParams();
		params.put("cmd", cmd);
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
		}
		return params;
	}

	/**
	 * Uses the command parser and sends the err code for both refusal and network failure.
	 */
	private static void command(String url, RequestParams params, Handler handler, Context context, int ok, int err, Bundle data) {
		getClient().post(url, params, new Reply(handler, context, ok, err, err, data) {
			@Override
			String check(String response) {
				return AnalyticalTooles.analyticalCMD(response);
			}
		});
	}

	/**
	 * Shortcut for commands sent to the standard command URL with no toast and no data.
	 */
	private static void command(RequestParams params, Handler handler, int ok, int err) {
		command(GetURL.getPostCMDURL(), params, handler, null, ok, err, null);
	}

	/**
	 * ["5", "8", "13"] becomes "5,8,13", and an empty list becomes "".
	 */
	private static String join(List<String> ids) {
		StringBuilder text = new StringBuilder();
		for (String id : ids) {
			if (text.length() > 0) {
				text.append(",");
			}
			text.append(id);
		}
		return text.toString();
	}

	// ==== box login: 3 = logged in, 2 = refused (deviceData.getFailMessage()), 4 = no reply ====

	private static void login(String url, final Handler handler, final boolean isSave, final boolean isDevice, final boolean recordFailure) {
		// A fresh client is made for each attempt. Only a successful login installs it as
		// StaticDatas.client, so a failed attempt leaves the previous one in use.
		final AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
		client.post(url, new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// analyticalLoginData decides success and records the result according to isSave,
				// isDevice and recordFailure.
				if (AnalyticalTooles.analyticalLoginData(text(responseBody), isSave, isDevice, recordFailure, statusCode)) {
					StaticDatas.client = client;
					send(handler, 3, null);
				} else {
					send(handler, 2, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The parser still runs with an empty reply and the status code, so failure
				// recording stays in one place; the handler then gets 4.
				AnalyticalTooles.analyticalLoginData("", isSave, isDevice, recordFailure, statusCode);
				send(handler, 4, null);
			}
		});
	}

	public static void sendServiceLogin(String mac, String pwd, Handler handler, boolean isSave, boolean recordFailure) {
		// Spaces are stripped from mac and password, and the current user id goes with them to the
		// cloud server over HTTPS.
		String url = "https://" + StaticDatas.ServerIP + "/app/ebxlogin.as?mac=" + mac.replace(" ", "")
				+ "&password=" + pwd.replace(" ", "") + "&userId=" + userId();
		login(url, handler, isSave, false, recordFailure);
	}

	public static void sendLogin(DeviceData data, Handler handler, boolean isSave, boolean recordFailure) {
		// Logs in directly at the box's own address and port over plain HTTP, with isDevice true.
		String url = "http://" + data.getIp() + ":" + data.getPort() + "/login.htm?nam="
				+ data.getLoginId().replace(" ", "") + "&pwd=" + data.getPasswork().replace(" ", "");
		login(url, handler, isSave, true, recordFailure);
	}

	public static void sendLogin(String mac, String pwd, Handler handler, boolean isSave) {
		// isDevice follows the current LAN or WAN mode, and isSave also serves as recordFailure.
		login(GetURL.getLoginURL(mac, pwd), handler, isSave, StaticDatas.WanORLan.equals("LAN"), isSave);
	}

	public static void sendLogout() {
		// Nothing is sent without a stored client. The reply is ignored, and StaticDatas.client is
		// left as it is.
		if (StaticDatas.client == null) {
			return;
		}
		StaticDatas.client.post(GetURL.getLogoutURL(), new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	// ==== personal account ====

	public static void sendUserLogin(String[] user, Handler handler, Context context) {
		// user holds the phone then the password. The reply is 2 on success and 3 on refusal or
		// network failure.
		RequestParams params = new RequestParams();
		params.put("phone", user[0]);
		params.put("password", user[1]);
		getClient().post(GetURL.getUserLoginURL(), params, new UserReply(handler, context, 2, 3));
	}

	public static void sendThirdPartyLogin(String[] user, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		// user holds type, openid, nickname and icon URL, in that order.
		params.put("type", user[0]);
		params.put("openid", user[1]);
		params.put("nickname", user[2]);
		params.put("iconUrl", user[3]);
		getClient().post(GetURL.getThirdPartyLoginURL(), params, new UserReply(handler, context, 2, 3));
	}

	public static void sendIdentify(String[] phone, Handler handler, Context context) {
		// The code client is created once and kept, so a later register or password-change call
		// goes out on the same client that asked for the code.
		if (StaticDatas.codeClient == null) {
			StaticDatas.codeClient = new AsyncHttpClient(true, 80, 443);
		}
		RequestParams params = new RequestParams();
		params.put("phone", phone[0]);
		params.put("type", phone[1]);
		StaticDatas.codeClient.post(GetURL.getIdentifyURL(), params, new Reply(handler, context, 2, 3, 3, null));
	}

	/**
	 * user holds phone, new password and code. The reply is 4 on success and 5 otherwise.
	 */
	private static void sendCodeUser(String url, String[] user, Handler handler, Context context) {
		if (StaticDatas.codeClient == null) {
			StaticDatas.codeClient = new AsyncHttpClient(true, 80, 443);
		}
		RequestParams params = new RequestParams();
		params.put("phone", user[0]);
		params.put("password", user[1]);
		params.put("code", user[2]);
		StaticDatas.codeClient.post(url, params, new UserReply(handler, context, 4, 5));
	}

	public static void sendRegUser(String[] user, Handler handler, Context context) {
		sendCodeUser(GetURL.getRegUserURL(), user, handler, context);
	}

	public static void sendPwdChg(String[] user, Handler handler, Context context) {
		sendCodeUser(GetURL.getPwdChgURL(), user, handler, context);
	}

	/** Always answers 1; on success the list is in Cache/userdevices_<userId> first. */
	public static void sendUserDevices(final Handler handler, final Context context) {
		RequestParams params = new RequestParams();
		// The id is captured before the request, so the cache file matches the account that asked
		// even if StaticDatas.userId changes before the reply.
		final String userId = userId();
		params.put("userId", userId);
		getClient().post(GetURL.getUserDevicesURL(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				String message = AnalyticalTooles.analyticalResponse(response);
				if (message == null) {
					saveCache("userdevices", userId, response);
				} else {
					toast(context, message);
				}
				// Posting 1 in every case lets the screen reload from cache; a refused reply
				// leaves the previous cache file untouched.
				send(handler, 1, null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				send(handler, 1, null);
			}
		});
	}

	public static void sendQrCodeUserDevices(String fromUid, final List<DeviceData> datas, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", fromUid);
		getClient().post(GetURL.getUserDevicesURL(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				// The caller's list is filled in place, even when refused, before the message is
				// sent, so it is ready when 1 arrives. Code 2 covers both refusal and network
				// failure.
				AnalyticalTooles.analyticalQrCodeUserDevices(response, datas);
				send(handler, AnalyticalTooles.analyticalResponse(response) == null ? 1 : 2, null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				send(handler, 2, null);
			}
		});
	}

	public static void sendSaveDeviceShare(String fromUid, String macs, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		params.put("userId", userId());
		params.put("fromUid", fromUid);
		params.put("macs", macs);
		// The reply is 3 on success and 4 on refusal or network failure.
		getClient().post(GetURL.getSaveDeviceShare(), params, new Reply(handler, context, 3, 4, 4, null));
	}

	public static void sendUserInfo(final Handler handler) {
		RequestParams params = new RequestParams();
		final String userId = userId();
		params.put("userId", userId);
		getClient().post(GetURL.getUserInfoURL(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				UserData userData = AnalyticalTooles.analyticalUserInfo(response);
				// A reply that does not parse sends nothing, and a network failure is silent too,
				// so the caller only ever gets 8 with data.
				if (userData != null) {
					saveCache("userinfo", userId, response);
					send(handler, 8, bundle("Data", userData));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	public static void sendModifyUserInfo(int type, String text, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		params.put("userId", userId());
		// type goes as decimal text, so 2 becomes "2".
		params.put("type", type + "");
		params.put("value", text);
		getClient().post(GetURL.getModifyUserInfoURL(), params, new Reply(handler, context, 1, 2, 2, null));
	}

	public static void sendUploadIcon(String filePath, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		params.put("userId", userId());
		try {
			// A missing file reports 2 at once, without any request.
			params.put("icon", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			send(handler, 2, null);
			return;
		}
		getClient().post(GetURL.getUploadIconURL(), params, new Reply(handler, context, 1, 2, 2, null));
	}

	// ==== boxes on the account ====

	private static RequestParams deviceParams(DeviceData data) {
		// A box is identified by its login id sent as mac, with its password, name and city.
		RequestParams params = new RequestParams();
		params.put("userId", userId());
		params.put("mac", data.getLoginId());
		params.put("password", data.getPasswork());
		params.put("name", data.getName());
		params.put("city", data.getCity());
		return params;
	}

	public static void sendAddDevice(DeviceData data, Handler handler) {
		Bundle bundle = new Bundle();
		bundle.putString("mac", data.getLoginId());
		// The mac rides on the ok message so the handler knows which box was added.
		getClient().post(GetURL.getAddDeviceURL(), deviceParams(data), new Reply(handler, null, 9, 10, 10, bundle));
	}

	public static void sendModDevice(DeviceData data, Handler handler) {
		// A refusal gives 6, but a network failure gives 10, the code sendAddDevice uses for its
		// errors.
		getClient().post(GetURL.getModDeviceURL(), deviceParams(data), new Reply(handler, null, 5, 6, 10, null));
	}

	public static void sendDelDevice(DeviceData data, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		params.put("userId", userId());
		params.put("mac", data.getLoginId());
		// The reply is 7 on success, 9 on refusal and 8 on network failure.
		getClient().post(GetURL.getDeleteDeviceURL(), params, new Reply(handler, context, 7, 9, 8, null));
	}

	// ==== box commands ====

	public static void sendOpenClose(String channelId, boolean isOpen, Handler handler) {
		RequestParams params = boxParams("oc");
		params.put("addr", channelId);
		// isOpen is sent as "true" or "false".
		params.put("oc", isOpen + "");
		command(params, handler, 1, 2);
	}

	public static void sendControl(ChannelData data, Handler handler) {
		RequestParams params = boxParams("control");
		params.put("addr", data.getInfoId());
		params.put("control", data.getControl() + "");
		// The changed channel comes back with code 1, so the screen gets it only after the box
		// accepts.
		command(GetURL.getPostCMDURL(), params, handler, null, 1, 2, bundle("Data", data));
	}

	public static void sendVisibility(ChannelData data, Handler handler) {
		RequestParams params = boxParams("visibility");
		params.put("addr", data.getInfoId());
		params.put("visibility", data.getVisibility() + "");
		command(GetURL.getPostCMDURL(), params, handler, null, 1, 2, bundle("Data", data));
	}

	public static void sendLimit(ChannelData data, Handler handler) {
		RequestParams params = boxParams("limit");
		params.put("addr", data.getInfoId());
		params.put("title", data.getName());
		params.put("mxgg", data.getMxgg());
		params.put("mxgl", data.getMxgl());
		command(params, handler, 1, 2);
	}

	public static void sendWiring(String channelId, String parentId, Handler handler) {
		RequestParams params = boxParams("wiring");
		params.put("addr", channelId);
		params.put("totalChannelId", parentId);
		// Replies are 4 and 5 rather than the 1 and 2 most commands use.
		command(params, handler, 4, 5);
	}

	public static void sendChangePassword(String oldPwd, String newPwd, Handler handler, Context context) {
		RequestParams params = boxParams("password");
		params.put("oldpwd", oldPwd);
		params.put("newpwd", newPwd);
		// Passing a context makes refusals show as a toast.
		command(GetURL.getPostCMDURL(), params, handler, context, 1, 2, null);
	}

	public static void sendTimezone(TimezoneData data, Handler handler) {
		RequestParams params = boxParams("timezone");
		params.put("timezoneId", data.getTimezone_Id());
		params.put("timezoneName", data.getTimezone_Name());
		params.put("timezoneOffset", data.getTimezone_Offset());
		params.put("timezoneDescription", data.getTimezone_Description());
		params.put("datetime", data.getDateTime());
		command(params, handler, 1, 2);
	}

	public static void sendNetWork(HashMap<String, String> map, Handler handler, Context context) {
		RequestParams params = boxParams("network");
		// Every map entry is copied as a field, so the caller decides which network fields are
		// sent.
		for (String key : map.keySet()) {
			params.put(key, map.get(key));
		}
		command(GetURL.getPostCMDURL(), params, handler, context, 1, 2, null);
	}

	public static void sendAutoAddress(String value, Handler handler) {
		RequestParams params = boxParams("autoaddress");
		params.put("value", value);
		command(params, handler, 1, 2);
	}

	public static void sendPanelControl(String value, Handler handler) {
		RequestParams params = boxParams("panel");
		params.put("panelState", value);
		command(params, handler, 1, 2);
	}

	public static void sendSWITCH_SCAN(Handler handler) {
		// Goes to its own URL but still uses the command parser and the credential fields.
		command(GetURL.getSWITCH_SCANURL(), boxParams("SWITCH_SCAN"), handler, null, 5, 6, null);
	}

	public static void sendpostctrl(String type, Handler handler) {
		RequestParams params = boxParams("protocol");
		params.put("type", type);
		command(GetURL.getPostctrlURL(), params, handler, null, 9, 10, null);
	}

	public static void sendGetSSID() {
		getClient().post(GetURL.getLeakDataURL(), new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply is only parsed; no handler is told, so whatever the parser stores is
				// the only outcome.
				AnalyticalTooles.analyticalSSID(text(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	// ==== timers, appliances, alarms of the box ====

	public static void sendUpdateTimer(TimerRecData data, Handler handler) {
		RequestParams params = boxParams("timer");
		params.put("autoid", data.getAutoid());
		params.put("time", data.getTime());
		params.put("status", data.getStatus());
		params.put("weekday", data.getWeekday());
		params.put("channel", data.getChannel());
		command(params, handler, 1, 2);
	}

	public static void sendDeleteTimer(String autoid, Handler handler) {
		RequestParams params = boxParams("deltimer");
		params.put("autoid", autoid);
		command(params, handler, 1, 2);
	}

	public static void sendDeleteTimers(List<String> autoids, Handler handler) {
		RequestParams params = boxParams("deltimer");
		params.put("autoid", join(autoids));
		// Success gives 3 here, where sendDeleteTimer uses 1.
		command(params, handler, 3, 2);
	}

	public static void sendUpdateDevice(EleApplRecData data, Handler handler) {
		RequestParams params = boxParams("device");
		params.put("autoid", data.getAutoid());
		params.put("channel", data.getChannel());
		params.put("type", data.getType());
		params.put("name", data.getName());
		params.put("status", data.getStatus());
		params.put("power", data.getPower());
		params.put("sleeppower", data.getSleeppower());
		command(params, handler, 1, 2);
	}

	public static void sendDeleteDevice(String autoid, Handler handler) {
		RequestParams params = boxParams("deldevice");
		params.put("autoid", autoid);
		command(params, handler, 1, 2);
	}

	public static void sendDeleteAlarms(List<String> autoids, Handler handler) {
		RequestParams params = boxParams("delalarm");
		params.put("autoid", join(autoids));
		command(params, handler, 1, 2);
	}

	public static void sendAlarmState(AlarmRecData data, Handler handler) {
		RequestParams params = boxParams("alarm");
		params.put("autoid", data.getAutoid());
		// Always sends "true"; nothing here marks an alarm unread.
		params.put("isread", "true");
		command(params, handler, 1, 2);
	}

	// ==== electricity, charts, weather ====

	public static void sendElectricity(final Handler handler) {
		getClient().post(GetURL.getPowerURL(), new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				ElectricityData electricityData = AnalyticalTooles.analyticalElectricityData(response);
				// A reply without a version id, or with no current box, sends nothing.
				if (electricityData.getVerId() == null || StaticDatas.deviceData == null) {
					return;
				}
				if (StaticDatas.deviceData.getLoginId() != null && StaticDatas.deviceData.isOnline()) {
					// The cache is written only while the box is online.
					saveCache("electricity", StaticDatas.deviceData.getLoginId(), response);
				}
				send(handler, 5, bundle("ElectricityData", electricityData));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** Charts: the code with the parsed data, or with an empty chart when nothing came back. */
	private static void chart(AsyncHttpClient client, String url, RequestParams params, final Handler handler, final int what, final int kind) {
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				MyChartData data;
				// kind picks the parser: 1 is power by hour, 2 power by day, 3 voltage by hour,
				// and any other value voltage by day.
				if (kind == 1) {
					data = AnalyticalTooles.analyticalPowerHour(response);
				} else if (kind == 2) {
					data = AnalyticalTooles.analyticalPowerDay(response);
				} else if (kind == 3) {
					data = AnalyticalTooles.analyticalVoltageHour(response);
				} else {
					data = AnalyticalTooles.analyticalVoltageDay(response);
				}
				send(handler, what, bundle("Data", data));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure reuses onSuccess with an empty body, so the parser sees "" and the
				// screen still gets its code.
				onSuccess(statusCode, headers, new byte[0]);
			}
		});
	}

	private static RequestParams dateParams(String first, String[] infos) {
		// infos fill these names in order, and extra entries are dropped: {a, b, c} with first
		// "channel" gives channel=a, year=b, month=c and no day field.
		String[] names = {first, "year", "month", "day"};
		RequestParams params = new RequestParams();
		for (int i = 0; i < infos.length && i < names.length; i++) {
			params.put(names[i], infos[i]);
		}
		return params;
	}

	public static void sendPowerHour(String[] infos, Handler handler) {
		chart(getClient(), GetURL.getPowerHourURL(), dateParams("channel", infos), handler, 1, 1);
	}

	public static void sendPowerDay(String[] infos, Handler handler) {
		chart(getClient(), GetURL.getPowerDayURL(), dateParams("channel", infos), handler, 2, 2);
	}

	public static void sendWeather(String city, final Handler handler) {
		// Weather uses a fresh client with GET, apart from the box client, and its result goes as
		// a Parcelable under "WeatherData".
		new AsyncHttpClient(true, 80, 443).get(GetURL.getWeatherURL(city), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				WeatherData data = AnalyticalTooles.analyticalWeatherData(text(responseBody));
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("WeatherData", data);
					send(handler, 1, bundle);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	// ==== property account ("uptown") ====

	private static AsyncHttpClient getAccountClient() {
		// Without a stored account client, each call gets a fresh one.
		if (StaticDatas.accountClient == null) {
			return new AsyncHttpClient(true, 80, 443);
		}
		return StaticDatas.accountClient;
	}

	public static void sendAccountLogin(String user, String pwd, Handler handler, Context context) {
		// The stored account client is replaced before the request is sent, even if this login
		// then fails.
		StaticDatas.accountClient = new AsyncHttpClient(true, 80, 443);
		RequestParams params = new RequestParams();
		params.put("user", user);
		params.put("password", pwd);
		StaticDatas.accountClient.post(GetURL.getAccountLoginURL(), params, new Reply(handler, context, 1, 2, 2, null) {
			@Override
			String check(String response) {
				return AnalyticalTooles.analyticalAccountLogin(response);
			}
		});
	}

	private static void uptownAlarms(String url, RequestParams params, final Handler handler, final int ok, final int err, final boolean isMonth) {
		getAccountClient().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				UptownAlarmData data = isMonth ? AnalyticalTooles.analyticalUptownMonthAlarms(response)
						: AnalyticalTooles.analyticalUptownAlarms(response);
				// A null parse counts as an error, the same as a network failure.
				if (data != null) {
					send(handler, ok, bundle("Data", data));
				} else {
					send(handler, err, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				send(handler, err, null);
			}
		});
	}

	public static void sendUptownAlarms(int page, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("page", page + "");
		// page goes as decimal text.
		uptownAlarms(GetURL.getUptownAlarmsURL(), params, handler, 1, 2, false);
	}

	public static void sendUptownMonthAlarms(int page, String[] infos, Handler handler) {
		RequestParams params = dateParams("build", infos);
		params.put("page", page + "");
		// Month alarms answer 3 and 4, separate from the plain list's 1 and 2.
		uptownAlarms(GetURL.getUptownMonthAlarmsURL(), params, handler, 3, 4, true);
	}

	public static void sendUptownHoursOfDayPower(String[] infos, Handler handler) {
		// Power by hour for a building, parsed as kind 1 and answered with code 1.
		chart(getAccountClient(), GetURL.getUptownHoursOfDayPowerURL(), dateParams("build", infos), handler, 1, 1);
	}

	public static void sendUptownHoursOfDayVoltage(Handler handler) {
		// Voltage by hour takes no parameters, parsed as kind 3 and answered with code 1.
		chart(getAccountClient(), GetURL.getUptownHoursOfDayVoltageURL(), new RequestParams(), handler, 1, 3);
	}

	public static void sendUptownDaysOfMonthVoltage(String[] infos, Handler handler) {
		// Voltage by day of month, parsed as kind 4 and answered with code 2.
		chart(getAccountClient(), GetURL.getUptownDaysOfMonthVoltageURL(), dateParams("build", infos), handler, 2, 4);
	}

	// ==== scenes ====

	public static void sendCombineScene(final List<CombineScenData> datas, final Handler handler) {
		RequestParams params = new RequestParams();
		// Without a current box the mac field is left out.
		if (StaticDatas.deviceData != null) {
			params.put("mac", StaticDatas.deviceData.getLoginId());
		}
		params.put("staffId", userId());
		getClient().post(GetURL.getCombineScene(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				AnalyticalTooles.analyticalCombineScene(datas, response);
				// The caller's list is filled in place, even when refused; 1 means accepted, and 2
				// covers refusal and failure.
				send(handler, AnalyticalTooles.analyticalResponse(response) == null ? 1 : 2, null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				send(handler, 2, null);
			}
		});
	}

	public static void sendCombineSceneDetail(String mac, String id, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		params.put("id", id);
		getClient().post(GetURL.getCombineSceneDetail(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = text(responseBody);
				if (AnalyticalTooles.analyticalResponse(response) == null) {
					// The detail is parsed only after the generic check passes; refusal and
					// failure both give 2.
					CombineScenDetailData data = AnalyticalTooles.analyticalCombineSceneDetail(response);
					send(handler, 1, bundle("Data", data));
				} else {
					send(handler, 2, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				send(handler, 2, null);
			}
		});
	}

	public static void sendCombineSave(Context context, RequestParams params, Handler handler) {
		// Three separate codes: 1 saved, 2 refused with a toast, 3 network failure.
		getClient().post(GetURL.getCombineSave(), params, new Reply(handler, context, 1, 2, 3, null));
	}

	public static void sendCombineDelete(String mac, String id, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		params.put("id", id);
		// The reply is 3 on success and 4 for either kind of error, with no toast.
		getClient().post(GetURL.getCombineDelete(), params, new Reply(handler, null, 3, 4, 4, null));
	}
}
