/*
 * Answers the app's HTTPS calls, and weather lookups over plain HTTP, from in-memory maps changed
 * only under the class lock. serve merges the query string and the form or multipart body into one
 * parameter map, then passes the path to answer. The SID cookie ties a request to a logged-in box
 * for /app/query/ and remotectrl.as, or to a property account for the uptown paths; other personal
 * paths find the user by userId. Readings follow each channel's load through the totalChannelId
 * tree, successful commands refresh appliance states, and a thrown exception becomes a 404 JSON
 * reply.
 */
package com.rentanex.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rentanex.standin.StandIns;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud server (HTTPS on 127.0.0.1:443, reached as app.server.example through
 * stubs/hosts) and for the weather service of GetURL.getWeatherURL (HTTP on 127.0.0.1:80). It is
 * not the real server: it keeps users, SMS codes, boxes with their switches, timers, appliances,
 * alarms and scenes in memory, and derives the readings from the switches. It commands no box.
 * It knows two boxes: the one the box stand-in plays, owned by the starting user, and
 * StandIns.BOX2_ID, which nobody owns until a user adds it.
 * The keystore stubs/server.p12 (password "standin") was made once with:
 * keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12
 *   -keystore stubs/server.p12 -storepass standin -keypass standin -dname CN=app.server.example
 *   -ext SAN=dns:app.server.example,dns:localhost,ip:127.0.0.1
 */
public class CloudServer {
	private static final char[] STORE_PASSWORD = "standin".toCharArray();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final int PAGE = 10;
	/** a statistics period by its box command (0xF1 day, 0xF2 month, 0xF4 year): statsType 1-3 of the app, its form, its Calendar field */
	private static final List<String> STATS = Arrays.asList("F1", "F2", "F4");
	private static final String[] PERIODS = {"yyyy-MM-dd", "yyyy-MM", "yyyy"};
	private static final int[] PERIOD_FIELDS = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};
	private static boolean started;
	/** while true the server has no connection to the box: its logins fail as offline (the box stays on the LAN) */
	public static volatile boolean boxOffline;

	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, Box> boxes = new HashMap<String, Box>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, String> boxSessions = new HashMap<String, String>();
	private static final Map<String, String> accountSessions = new HashMap<String, String>();
	private static final Random random = new Random();
	private static int nextUserId = 10001;

	static class User {
		String id, phone, password, openid, nickName, userName = "", address = "", telephone, iconUrl = "";
		byte[] icon;
		Map<String, Map<String, Object>> boxes = new LinkedHashMap<String, Map<String, Object>>();
	}

	static class Box {
		/** panelState as the app reads it: "1" off, "2" on */
		String mac, password, ssid = "Home-WiFi", timezoneId = "Asia/Shanghai", panelState = "2", autoAddress = "false", protocol = "1";
		/** the leak self-test: on or off, and "day of month,hour,minute" */
		String leakCheck = StandIns.LEAK_CHECK, leakCheckDate = StandIns.LEAK_CHECK_DATE;
		long clockOffset = StandIns.clockOffset(timezoneId);
		int nextId = 1;
		List<Map<String, Object>> channels = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> timers = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> alarms = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> scenes = new ArrayList<Map<String, Object>>();
		/** each appliance's last state by its autoid: 运行中, 待机中 or 已停机 */
		Map<Object, String> applianceStates = new HashMap<Object, String>();
		/** statistics uploaded by the app (hex of the box's reply) by their period: "yyyy-MM-dd", "yyyy-MM" or "yyyy" */
		Map<String, String> statistics = new HashMap<String, String>();
	}

	/** Starts both servers once per JVM with the starting state: one user owning the first box, and the second box. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		Box box = newBox(StandIns.BOX_ID, StandIns.BOX_PASSWORD);
		newBox(StandIns.BOX2_ID, StandIns.BOX2_PASSWORD);
		User user = newUser(StandIns.USER_PHONE, StandIns.USER_PASSWORD);
		user.nickName = "演示用户";
		user.boxes.put(box.mac, entry(box.mac, box.password, StandIns.BOX_NAME, "北京"));
		try {
			String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
			File store = new File(new File(hosts).getAbsoluteFile().getParentFile(), "server.p12");
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(store);
			keyStore.load(in, STORE_PASSWORD);
			in.close();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, STORE_PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(StandIns.HOST, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange, false);
				}
			});
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			HttpServer http = HttpServer.create(new InetSocketAddress(StandIns.HOST, 80), 0);
			http.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange, true);
				}
			});
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		} catch (Exception e) {
			throw new IllegalStateException("cloud server stand-in", e);
		}
		started = true;
	}

	/** The last SMS code issued to a phone, or null. */
	public static synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	/** Whether the switch of that box and channel is on, or null when there is none. */
	public static synchronized Boolean isOn(String mac, int addr) {
		Box box = boxes.get(mac.toUpperCase());
		Map<String, Object> channel = box == null ? null : channel(box, addr + "");
		return channel == null ? null : (Boolean) channel.get("oc");
	}

	/** The periods ("yyyy-MM-dd", "yyyy-MM", "yyyy") that the app uploaded statistics of for that box. */
	public static synchronized Set<String> statisticsPeriods(String mac) {
		return new TreeSet<String>(boxes.get(mac.toUpperCase()).statistics.keySet());
	}

	// ==== state ====

	private static User newUser(String phone, String password) {
		User user = new User();
		user.id = "" + nextUserId++;
		user.phone = phone;
		user.telephone = phone == null ? "" : phone;
		user.password = password;
		user.nickName = phone == null ? "" : phone;
		users.put(user.id, user);
		return user;
	}

	private static Map<String, Object> entry(String mac, String password, String name, String city) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("mac", mac);
		entry.put("password", password);
		entry.put("name", name);
		entry.put("city", city);
		return entry;
	}

	private static Box newBox(String mac, String password) {
		Box box = new Box();
		box.mac = mac;
		box.password = password;
		String[] titles = {"总闸", "照明", "插座", "空调"};
		int[] loads = {0, 60, 800, 1500};
		for (int i = 0; i < titles.length; i++) {
			Map<String, Object> channel = new LinkedHashMap<String, Object>();
			channel.put("addr", i + 1);
			channel.put("title", titles[i]);
			channel.put("oc", true);
			channel.put("alarm", 0);
			channel.put("enablenetctrl", true);
			channel.put("mac", mac);
			channel.put("model", "JZK1L63");
			channel.put("specification", i == 0 ? "63A" : "16A");
			channel.put("version", "1.0");
			channel.put("control", 1);
			channel.put("visibility", 1);
			channel.put("totalChannelId", i == 0 ? "-1" : "1");
			channel.put("lineType", "220");
			channel.put("mxgg", i == 0 ? 13000 : 3500);
			channel.put("mxgl", i == 0 ? 63 : 16);
			channel.put("load", loads[i]);
			box.channels.add(channel);
		}
		boxes.put(mac, box);
		return box;
	}

	private static Map<String, Object> channel(Box box, String addr) {
		for (Map<String, Object> channel : box.channels) {
			if (channel.get("addr").toString().equals(addr)) {
				return channel;
			}
		}
		return null;
	}

	/** Watts drawn through a channel: its own load and its branches', while it and its feeders are on. */
	private static double power(Box box, Map<String, Object> channel, int depth) {
		if (depth > box.channels.size() || !(Boolean) channel.get("oc")) {
			return 0;
		}
		double watts = ((Number) channel.get("load")).doubleValue();
		for (Map<String, Object> branch : box.channels) {
			if (branch.get("totalChannelId").equals(channel.get("addr").toString())) {
				watts += power(box, branch, depth + 1);
			}
		}
		return watts;
	}

	private static double power(Box box, String channelId) {
		double watts = 0;
		for (Map<String, Object> channel : box.channels) {
			boolean top = channel.get("totalChannelId").equals("-1");
			if ((channelId == null || channelId.equals("0")) ? top : channel.get("addr").toString().equals(channelId)) {
				watts += power(box, channel, 0);
			}
		}
		return watts;
	}

	private static String now(Box box) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + (box == null ? 0 : box.clockOffset)));
	}

	private static void overloadAlarm(Box box) {
		for (Map<String, Object> channel : box.channels) {
			boolean over = power(box, channel, 0) > ((Number) channel.get("mxgg")).doubleValue();
			boolean was = ((Number) channel.get("alarm")).intValue() == 1;
			channel.put("alarm", over ? 1 : 0);
			if (over && !was) {
				record(box, channel.get("addr").toString(), "警告", channel.get("title") + "功率超限");
			}
		}
	}

	/**
	 * Records a 信息 for each appliance whose line now draws across its working or standby power:
	 * "<name>运行中" from its working power up, "<name>待机中" from its standby power up, else
	 * "<name>已停机". An appliance seen for the first time only sets its state.
	 */
	private static void applianceStates(Box box) {
		Map<Object, String> states = new HashMap<Object, String>();
		for (Map<String, Object> device : box.devices) {
			Map<String, Object> line = channel(box, device.get("channel").toString());
			double watts = line == null ? 0 : power(box, line, 0);
			String state = "已停机";
			if (watts > 0 && watts >= ((Number) device.get("power")).doubleValue()) {
				state = "运行中";
			} else if (watts > 0 && watts >= ((Number) device.get("sleeppower")).doubleValue()) {
				state = "待机中";
			}
			String was = box.applianceStates.get(device.get("autoid"));
			if (was != null && !was.equals(state)) {
				record(box, device.get("channel").toString(), "信息", device.get("name") + state);
			}
			states.put(device.get("autoid"), state);
		}
		box.applianceStates = states;
	}

	private static void record(Box box, String node, String type, String info) {
		Map<String, Object> alarm = new LinkedHashMap<String, Object>();
		alarm.put("autoid", box.nextId++);
		alarm.put("datetime", now(box));
		alarm.put("node", node);
		alarm.put("type", type);
		alarm.put("info", info);
		alarm.put("isread", "false");
		alarm.put("process", "false");
		alarm.put("mac", box.mac);
		box.alarms.add(alarm);
	}

	/** The periods from time (of the statsType's form) up to the present one that the box has no statistics of. */
	private static Object missingStatistics(Box box, String statsType, String time) {
		int type = number(statsType, 0) - 1;
		if (type < 0 || type >= PERIODS.length) {
			return fail("统计类型错误");
		}
		SimpleDateFormat form = new SimpleDateFormat(PERIODS[type]);
		Calendar period = Calendar.getInstance();
		try {
			period.setTime(form.parse(time));
		} catch (Exception e) {
			return fail("时间格式错误");
		}
		String present = form.format(new Date());
		List<String> missing = new ArrayList<String>();
		for (String at = form.format(period.getTime()); at.compareTo(present) <= 0; at = form.format(period.getTime())) {
			if (!box.statistics.containsKey(at)) {
				missing.add(at);
			}
			period.add(PERIOD_FIELDS[type], 1);
		}
		return ok(map("datas", missing));
	}

	/**
	 * Keeps a box's statistics reply that the app uploads: the hex of the whole UDP frame, with the
	 * command (F1 day, F2 month, F4 year) at byte 1, the box's MAC at bytes 8-13 and the period's
	 * start in seconds at 16.
	 */
	private static Object saveStatistics(User user, String hex) {
		if (!hex.matches("([0-9A-Fa-f]{2}){24,}")) {
			return fail("数据格式错误");
		}
		int type = STATS.indexOf(hex.substring(2, 4).toUpperCase());
		if (type < 0) {
			return fail("数据格式错误");
		}
		Box box = boxes.get(hex.substring(16, 28).toUpperCase());
		if (box == null || !user.boxes.containsKey(box.mac)) {
			return fail("该电箱不在您的列表中");
		}
		Date start = new Date(Long.parseLong(hex.substring(32, 40), 16) * 1000);
		box.statistics.put(new SimpleDateFormat(PERIODS[type]).format(start), hex);
		return ok(null);
	}

	private static Map<String, Object> find(List<Map<String, Object>> records, String autoid) {
		for (Map<String, Object> record : records) {
			if (record.get("autoid").toString().equals(autoid) || autoid.equals(record.get("id"))) {
				return record;
			}
		}
		return null;
	}

	private static void remove(List<Map<String, Object>> records, String autoids) {
		for (String autoid : autoids.split(",")) {
			records.remove(find(records, autoid.trim()));
		}
	}

	// ==== replies ====

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", 0);
		reply.put("message", "成功");
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	private static Map<String, Object> fail(String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", 1);
		reply.put("message", message);
		return reply;
	}

	private static Map<String, Object> userIdReply(User user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userId", user.id);
		return ok(data);
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	// ==== HTTP ====

	private static void serve(HttpExchange exchange, boolean weather) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json;charset=UTF-8";
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			query(exchange.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), p, files);
			} else {
				query(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			String path = exchange.getRequestURI().getPath();
			Object reply;
			if (weather) {
				reply = weather(p.get("city"));
			} else if (path.startsWith("/app/icon/")) {
				User user;
				synchronized (CloudServer.class) {
					user = users.get(path.substring(10));
				}
				if (user == null || user.icon == null) {
					throw new IllegalArgumentException(path);
				}
				type = "image/jpeg";
				reply = user.icon;
			} else {
				synchronized (CloudServer.class) {
					reply = answer(path, p, files, exchange);
				}
			}
			out = reply instanceof byte[] ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 404;
			out = GSON.toJson(map("code", 404, "message", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void query(String text, Map<String, String> p) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) {
				files.put(name.group(1), bytes);
			} else {
				p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String cookie(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String c : header.split(";")) {
					if (c.trim().startsWith("SID=")) {
						return c.trim().substring(4);
					}
				}
			}
		}
		return "";
	}

	private static String newSession(HttpExchange exchange) {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
		return sid;
	}

	private static String value(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null ? "" : value;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	// ==== paths ====

	private static Object answer(String path, Map<String, String> p, Map<String, byte[]> files, HttpExchange exchange) {
		User user = users.get(value(p, "userId"));
		String sid = cookie(exchange);
		switch (path) {
			case "/app/sms/identify.as": {
				String phone = value(p, "phone");
				if (!phone.matches("\\d{11}")) {
					return fail("手机号码格式错误");
				}
				boolean known = byPhone(phone) != null;
				if (value(p, "type").equals("1") && known) {
					return fail("该手机号已注册");
				}
				if (!value(p, "type").equals("1") && !known) {
					return fail("该手机号未注册");
				}
				codes.put(phone, String.format("%06d", random.nextInt(1000000)));
				return ok(null);
			}
			case "/app/personal/normal/reg.as":
			case "/app/personal/normal/pwdchg.as": {
				String phone = value(p, "phone");
				if (codes.get(phone) == null || !codes.get(phone).equals(value(p, "code"))) {
					return fail("验证码错误");
				}
				User known = byPhone(phone);
				boolean register = path.endsWith("reg.as");
				if (register && known != null) {
					return fail("该手机号已注册");
				}
				if (!register && known == null) {
					return fail("该手机号未注册");
				}
				codes.remove(phone);
				if (register) {
					known = newUser(phone, value(p, "password"));
				}
				known.password = value(p, "password");
				return userIdReply(known);
			}
			case "/app/personal/normal/login.as": {
				User known = byPhone(value(p, "phone"));
				if (known == null) {
					return fail("该手机号未注册");
				}
				if (!known.password.equals(value(p, "password"))) {
					return fail("密码错误");
				}
				return userIdReply(known);
			}
			case "/app/personal/thirdparty/login.as": {
				String openid = value(p, "type") + ":" + value(p, "openid");
				for (User known : users.values()) {
					if (openid.equals(known.openid)) {
						return userIdReply(known);
					}
				}
				User known = newUser(null, null);
				known.openid = openid;
				known.nickName = value(p, "nickname");
				known.iconUrl = value(p, "iconUrl");
				return userIdReply(known);
			}
			case "/app/ebxlogin.as": {
				Box box = boxes.get(value(p, "mac").toUpperCase());
				if (box == null) {
					return fail("电箱不存在");
				}
				if (boxOffline) {
					return fail("电箱不在线");
				}
				if (!box.password.equals(value(p, "password"))) {
					return fail("电箱密码错误");
				}
				boxSessions.put(newSession(exchange), box.mac);
				return ok(null);
			}
			case "/app/logout.as":
				boxSessions.remove(sid);
				return ok(null);
			case "/app/login.as": {
				User known = byPhone(value(p, "user"));
				if (known == null || !known.password.equals(value(p, "password"))) {
					return fail("用户名或密码错误");
				}
				accountSessions.put(newSession(exchange), known.id);
				List<Object> builds = new ArrayList<Object>();
				builds.add(map("build", "1栋"));
				return ok(map("projectCode", "P0001", "userName", known.nickName, "projectName", "演示小区", "datas", builds));
			}
			case "/app/queryCompensationPower.as": {
				Box box = boxes.get(value(p, "mac").toUpperCase());
				if (user == null) {
					return fail("用户不存在");
				}
				if (box == null || !user.boxes.containsKey(box.mac)) {
					return fail("该电箱不在您的列表中");
				}
				return missingStatistics(box, value(p, "statsType"), value(p, "time"));
			}
			case "/app/saveCompensationData.as":
				return user == null ? fail("用户不存在") : saveStatistics(user, value(p, "deviceData"));
		}
		if (path.startsWith("/app/query/uptown")) {
			return accountSessions.containsKey(sid) ? uptown(path, p) : fail("请先登录");
		}
		if (path.startsWith("/app/query/") || path.equals("/app/remotectrl.as")) {
			Box box = boxes.get(String.valueOf(boxSessions.get(sid)));
			if (box == null) {
				return fail("请先登录电箱");
			}
			return path.equals("/app/remotectrl.as") ? command(box, p) : query(box, path, p);
		}
		if (path.startsWith("/app/personal/combine/scene/")) {
			Box box = boxes.get(value(p, "mac").toUpperCase());
			return box == null ? fail("电箱不存在") : scene(box, path, p);
		}
		if (user == null) {
			return fail("用户不存在");
		}
		return personal(user, path, p, files);
	}

	private static User byPhone(String phone) {
		for (User user : users.values()) {
			if (phone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}

	private static Object personal(User user, String path, Map<String, String> p, Map<String, byte[]> files) {
		String mac = value(p, "mac").toUpperCase();
		switch (path) {
			case "/app/personal/box/list.as":
				return ok(new ArrayList<Object>(user.boxes.values()));
			case "/app/personal/box/add.as": {
				Box box = boxes.get(mac);
				if (box == null) {
					return fail("电箱不存在");
				}
				if (!box.password.equals(value(p, "password"))) {
					return fail("电箱密码错误");
				}
				user.boxes.put(mac, entry(mac, value(p, "password"), value(p, "name"), value(p, "city")));
				return ok(null);
			}
			case "/app/personal/box/mod.as":
				if (!user.boxes.containsKey(mac)) {
					return fail("该电箱不在您的列表中");
				}
				user.boxes.put(mac, entry(mac, value(p, "password"), value(p, "name"), value(p, "city")));
				return ok(null);
			case "/app/personal/box/del.as":
				return user.boxes.remove(mac) == null ? fail("该电箱不在您的列表中") : ok(null);
			case "/app/personal/saveDeviceShare.as": {
				User from = users.get(value(p, "fromUid"));
				if (from == null) {
					return fail("分享的用户不存在");
				}
				for (String shared : value(p, "macs").split(",")) {
					Map<String, Object> entry = from.boxes.get(shared.trim().toUpperCase());
					if (entry != null) {
						user.boxes.put(shared.trim().toUpperCase(), new LinkedHashMap<String, Object>(entry));
					}
				}
				return ok(null);
			}
			case "/app/personal/user/info.as":
				return ok(map("iconUrl", user.iconUrl, "nickName", user.nickName, "userName", user.userName,
						"address", user.address, "telephone", user.telephone));
			case "/app/personal/user/modify.as": {
				String text = value(p, "value");
				int type = number(value(p, "type"), 0);
				if (type == 1) {
					user.nickName = text;
				} else if (type == 2) {
					user.userName = text;
				} else if (type == 3) {
					user.address = text;
				} else if (type == 4) {
					user.telephone = text;
				} else {
					return fail("修改类型错误");
				}
				return ok(null);
			}
			case "/app/personal/user/icon/upload.as":
				if (files.isEmpty()) {
					return fail("没有收到头像");
				}
				user.icon = files.values().iterator().next();
				user.iconUrl = "https://app.server.example/app/icon/" + user.id;
				return ok(map("iconUrl", user.iconUrl));
		}
		throw new IllegalArgumentException(path);
	}

	// ==== box data, through the box session ====

	private static Object query(Box box, String path, Map<String, String> p) {
		switch (path) {
			case "/app/query/channels.as": {
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> channel : box.channels) {
					Map<String, Object> reading = new LinkedHashMap<String, Object>(channel);
					double watts = power(box, channel, 0);
					reading.remove("load");
					reading.put("aV", 220.0);
					reading.put("aA", Math.round(watts / 220 * 100) / 100.0);
					reading.put("aW", watts);
					reading.put("aT", 30.0);
					reading.put("aLd", 0.0);
					reading.put("aPF", 1.0);
					reading.put("power", watts);
					reading.put("updateTime", now(box));
					data.add(reading);
				}
				Map<String, Object> reply = ok(data);
				reply.put("deviceinfo", map("datetime", now(box), "timezoneId", box.timezoneId, "panelState", box.panelState));
				return reply;
			}
			case "/app/query/timers.as":
				return ok(box.timers);
			case "/app/query/devices.as":
				return ok(box.devices);
			case "/app/query/alarms.as": {
				List<Map<String, Object>> newestFirst = new ArrayList<Map<String, Object>>(box.alarms);
				Collections.reverse(newestFirst);
				return ok(newestFirst);
			}
			case "/app/query/configs.as": {
				List<Object> data = new ArrayList<Object>();
				data.add(map("name", "SSID", "value", box.ssid));
				data.add(map("name", "LEAKCHECK", "value", box.leakCheck));
				data.add(map("name", "LEAKCHECKDATE", "value", box.leakCheckDate));
				data.add(map("name", "LASTLEAKCHECKDATE", "value", StandIns.lastLeakCheck(box.leakCheckDate, System.currentTimeMillis() + box.clockOffset)));
				return ok(data);
			}
			case "/app/query/powers.as": {
				Calendar c = Calendar.getInstance();
				double hoursOfMonth = (c.get(Calendar.DAY_OF_MONTH) - 1) * 24 + c.get(Calendar.HOUR_OF_DAY);
				double hoursOfYear = (c.get(Calendar.DAY_OF_YEAR) - 1) * 24 + c.get(Calendar.HOUR_OF_DAY);
				List<Object> data = new ArrayList<Object>();
				List<String> ids = new ArrayList<String>();
				ids.add("0");
				for (Map<String, Object> channel : box.channels) {
					ids.add(channel.get("addr").toString());
				}
				for (String id : ids) {
					double kw = power(box, id) / 1000;
					data.add(map("channel", id, "lastmonth", kwh(kw * 24 * 30), "curmonth", kwh(kw * hoursOfMonth), "curyear", kwh(kw * hoursOfYear)));
				}
				return ok(data);
			}
			case "/app/query/hourPowers.as":
			case "/app/query/dayPowers.as":
			case "/app/query/hourVoltages.as":
			case "/app/query/dayVoltages.as":
				return ok(series(path.contains("hour"), path.contains("Voltage"), power(box, value(p, "channel")) / 1000, p));
		}
		throw new IllegalArgumentException(path);
	}

	private static String kwh(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/** Hourly or daily points of the asked day or month, up to now: energy at the present load, or the voltage. */
	private static List<Object> series(boolean hourly, boolean voltage, double kw, Map<String, String> p) {
		Calendar now = Calendar.getInstance();
		Calendar asked = Calendar.getInstance();
		asked.set(number(value(p, "year"), now.get(Calendar.YEAR)), number(value(p, "month"), now.get(Calendar.MONTH) + 1) - 1,
				hourly ? number(value(p, "day"), now.get(Calendar.DAY_OF_MONTH)) : 1, 0, 0, 0);
		int count = hourly ? 24 : asked.getActualMaximum(Calendar.DAY_OF_MONTH);
		List<Object> data = new ArrayList<Object>();
		for (int i = 0; i < count && !asked.after(now); i++) {
			Object amount = voltage ? (Object) 220 : (Object) kwh(hourly ? kw : kw * 24);
			data.add(map(hourly ? "hour" : "day", hourly ? i : i + 1, voltage ? "voltage" : "electricity", amount));
			asked.add(hourly ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
		}
		return data;
	}

	private static Object command(Box box, Map<String, String> p) {
		String cmd = value(p, "cmd");
		if (cmd.equals("oc") || cmd.equals("control") || cmd.equals("visibility") || cmd.equals("limit") || cmd.equals("wiring")) {
			List<Map<String, Object>> channels = new ArrayList<Map<String, Object>>();
			for (String addr : value(p, "addr").split(",")) {
				Map<String, Object> channel = channel(box, addr.trim());
				if (channel == null) {
					return fail("回路不存在");
				}
				if (cmd.equals("oc") && ((Number) channel.get("control")).intValue() == 0) {
					return fail(channel.get("title") + "不允许远程控制");
				}
				channels.add(channel);
			}
			for (Map<String, Object> channel : channels) {
				if (cmd.equals("oc")) {
					channel.put("oc", Boolean.parseBoolean(value(p, "oc")));
				} else if (cmd.equals("control") || cmd.equals("visibility")) {
					channel.put(cmd, number(value(p, cmd), 1));
				} else if (cmd.equals("limit")) {
					channel.put("title", value(p, "title"));
					channel.put("mxgg", number(value(p, "mxgg"), 0));
					channel.put("mxgl", number(value(p, "mxgl"), 0));
				} else {
					String parent = value(p, "totalChannelId");
					if (parent.equals(channel.get("addr").toString()) || (!parent.equals("-1") && channel(box, parent) == null)) {
						return fail("上级回路错误");
					}
					channel.put("totalChannelId", parent);
				}
			}
			overloadAlarm(box);
			applianceStates(box);
			return ok(null);
		}
		if (cmd.equals("password")) {
			if (!box.password.equals(value(p, "oldpwd"))) {
				return fail("原密码错误");
			}
			box.password = value(p, "newpwd");
		} else if (cmd.equals("timezone")) {
			if (p.containsKey("timezoneId")) {
				box.timezoneId = value(p, "timezoneId");
			}
			if (p.containsKey("datetime")) {
				try {
					box.clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value(p, "datetime")).getTime() - System.currentTimeMillis();
				} catch (Exception e) {
					return fail("时间格式错误");
				}
			}
		} else if (cmd.equals("network")) {
			if (value(p, "ssid").length() == 0) {
				return fail("WIFI名称不能为空");
			}
			box.ssid = value(p, "ssid");
		} else if (cmd.equals("autoaddress")) {
			box.autoAddress = value(p, "value");
		} else if (cmd.equals("panel")) {
			// the command word ON/OFF is kept as the state the app reads, "2"/"1"
			int state = Arrays.asList("OFF", "ON").indexOf(value(p, "panelState"));
			if (state < 0) {
				return fail("面板状态错误");
			}
			box.panelState = "" + (state + 1);
		} else if (cmd.equals("timer") || cmd.equals("device")) {
			List<Map<String, Object>> records = cmd.equals("timer") ? box.timers : box.devices;
			Map<String, Object> record = find(records, value(p, "autoid"));
			if (record == null) {
				record = new LinkedHashMap<String, Object>();
				record.put("autoid", box.nextId++);
				records.add(record);
			}
			if (cmd.equals("timer")) {
				for (String field : new String[]{"channel", "weekday", "time", "status"}) {
					record.put(field, value(p, field));
				}
			} else {
				record.put("channel", number(value(p, "channel"), 0));
				for (String field : new String[]{"type", "name", "status"}) {
					record.put(field, value(p, field));
				}
				record.put("power", number(value(p, "power"), 0));
				record.put("sleeppower", number(value(p, "sleeppower"), 0));
			}
		} else if (cmd.equals("deltimer")) {
			remove(box.timers, value(p, "autoid"));
		} else if (cmd.equals("deldevice")) {
			remove(box.devices, value(p, "autoid"));
		} else if (cmd.equals("delalarm")) {
			remove(box.alarms, value(p, "autoid"));
		} else if (cmd.equals("alarm")) {
			Map<String, Object> alarm = find(box.alarms, value(p, "autoid"));
			if (alarm == null) {
				return fail("告警不存在");
			}
			alarm.put("isread", value(p, "isread"));
		} else if (cmd.equals("protocol")) {
			box.protocol = value(p, "type");
		} else if (!cmd.equals("SWITCH_SCAN")) {
			return fail("不支持的命令");
		}
		applianceStates(box);
		return ok(null);
	}

	// ==== scenes of a box ====

	private static Object scene(Box box, String path, Map<String, String> p) {
		Map<String, Object> scene = find(box.scenes, value(p, "id"));
		if (path.endsWith("/list.as")) {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> s : box.scenes) {
				data.add(map("id", s.get("id"), "name", s.get("name"), "staffId", s.get("staffId"), "status", s.get("status"),
						"timeRanges", s.get("timeRanges"), "weekday", s.get("weekday")));
			}
			return ok(data);
		}
		if (path.endsWith("/save.as")) {
			if (value(p, "name").length() == 0) {
				return fail("名称不能为空");
			}
			if (scene == null) {
				scene = new LinkedHashMap<String, Object>();
				scene.put("autoid", box.nextId);
				scene.put("id", "" + box.nextId++);
				scene.put("status", "1");
				box.scenes.add(scene);
			}
			for (String field : new String[]{"name", "staffId", "weekday", "timeRanges"}) {
				scene.put(field, value(p, field));
			}
			scene.put("conditions", array(value(p, "conditions")));
			scene.put("actions", array(value(p, "actions")));
			return ok(null);
		}
		if (scene == null) {
			return fail("场景不存在");
		}
		if (path.endsWith("/delete.as")) {
			box.scenes.remove(scene);
			return ok(null);
		}
		if (path.endsWith("/detail.as")) {
			return ok(map("conditions", scene.get("conditions"), "actions", scene.get("actions"),
					"scene", map("id", scene.get("id"), "name", scene.get("name"), "staffId", scene.get("staffId"),
							"status", scene.get("status"), "timeRanges", scene.get("timeRanges"), "weekday", scene.get("weekday"))));
		}
		throw new IllegalArgumentException(path);
	}

	private static JsonElement array(String text) {
		try {
			JsonElement element = JsonParser.parseString(text);
			return element.isJsonArray() ? element : new JsonArray();
		} catch (Exception e) {
			return new JsonArray();
		}
	}

	// ==== property account: its households are the users, all in building 1 ====

	private static Object uptown(String path, Map<String, String> p) {
		int page = Math.max(1, number(value(p, "page"), 1));
		List<Object> rows = new ArrayList<Object>();
		double kw = 0;
		int room = 101;
		for (User user : users.values()) {
			for (String mac : user.boxes.keySet()) {
				Box box = boxes.get(mac);
				kw += power(box, "0") / 1000;
				for (Map<String, Object> alarm : box.alarms) {
					if (alarm.get("type").equals("信息")) {
						continue;
					}
					String time = alarm.get("datetime").toString();
					if (path.endsWith("uptownMonthAlarms.as") && !time.startsWith(String.format("%s-%02d", value(p, "year"), number(value(p, "month"), 0)))) {
						continue;
					}
					rows.add(map("device", user.boxes.get(mac).get("name"), "time", time, "info", alarm.get("info"), "build", "1栋",
							"unit", "1单元", "room", room + "号", "name", user.nickName, "phone", user.telephone,
							"day", number(time.substring(8, 10), 1)));
				}
			}
			room++;
		}
		if (path.endsWith("Alarms.as")) {
			List<Object> datas = rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
			return ok(map("total", rows.size(), "page", page, "datas", new ArrayList<Object>(datas)));
		}
		if (path.endsWith("uptownHoursOfDayPower.as")) {
			return ok(series(true, false, kw, p));
		}
		if (path.endsWith("uptownHoursOfDayVoltage.as")) {
			return ok(series(true, true, 0, new HashMap<String, String>()));
		}
		if (path.endsWith("uptownDaysOfMonthVoltage.as")) {
			return ok(series(false, true, 0, p));
		}
		throw new IllegalArgumentException(path);
	}

	// ==== weather service ====

	private static Object weather(String city) {
		if (city == null || city.length() == 0) {
			return map("desc", "invitecity", "status", 1002);
		}
		String[] types = {"晴", "多云", "阴", "小雨"};
		String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		int seed = Math.abs(city.hashCode());
		int high = 15 + seed % 15;
		List<Object> forecast = new ArrayList<Object>();
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			forecast.add(map("fengxiang", "北风", "fengli", (1 + (seed + i) % 4) + "级", "high", "高温 " + (high + i % 2) + "℃",
					"low", "低温 " + (high - 8) + "℃", "type", types[(seed + i) % types.length],
					"date", day.get(Calendar.DAY_OF_MONTH) + "日" + weekdays[day.get(Calendar.DAY_OF_WEEK) - 1]));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return map("data", map("wendu", "" + (high - 3), "city", city, "forecast", forecast), "status", 1000, "desc", "OK");
	}
}
