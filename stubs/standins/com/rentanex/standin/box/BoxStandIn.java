package com.rentanex.standin.box;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rentanex.common.UDPManager;
import com.rentanex.standin.StandIns;
import com.rentanex.toole.UDPTooles;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Stand-in for the electric box (a device, not rebuilt): StandIns.BOX_ID on 127.0.0.1, answering the app's
 * UDP commands (command table in UDPManager) and its LAN HTTP API on port BOX_PORT, from a small state that
 * the commands change. Channel 1 is the incoming line, 2-4 hang off it. A line that goes over its power limit
 * gets an alarm record. The energy counters hold what each line used from the start of the month before the
 * stand-in started up to that start, spread evenly over that time; the hourly, daily and monthly figures are
 * their differences. The voltage pages give the voltage the readings report. The box's clock starts on
 * the present time of its zone.
 */
public class BoxStandIn {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int CHANNELS = 4;
	/** realtime (old and new record layout) and channel config, the commands only the box answers */
	private static final int CMD_REALTIME = 0xA1;
	private static final int CMD_REALTIME_NEW = 0xAD;
	private static final int CMD_CONFIG = 0xB5;
	private static final long SINCE = System.currentTimeMillis();
	private static final long INSTALLED = monthStart(SINCE, -1);
	/** while true the box answers nothing */
	public static volatile boolean silent;
	/** the search reply's UDP flag; false makes the app drive the box over its LAN HTTP API */
	public static volatile boolean udp = true;

	private static boolean started;
	private static final boolean[] on = { true, true, true, false };
	private static final String[] names = { "", "", "", "" };
	private static final int[] control = { 1, 1, 1, 1 };
	private static final int[] visibility = { 1, 1, 1, 1 };
	/** feeding channel; a channel's own id marks the incoming line */
	private static final int[] total = { 1, 1, 1, 1 };
	private static final int[] maxPower = { 8000, 3000, 3000, 2000 };
	/** hundredths of an ampere */
	private static final int[] maxCurrent = { 6300, 1600, 1600, 1000 };
	private static final int[] load = { 0, 200, 150, 50 };
	/** watt hours */
	private static final long[] energy = { 15368, 12345, 2345, 678 };
	private static final boolean[] overloaded = new boolean[CHANNELS];
	/** appliances (records of /devices.xml) and alarms (of /alarm.xml, newest first) */
	private static final List<JsonObject> devices = new ArrayList<JsonObject>();
	private static final List<JsonObject> alarms = new ArrayList<JsonObject>();
	private static int nextId = 1;
	private static String timezoneId = "Asia/Shanghai";
	/** the box's clock less this machine's, in ms */
	private static long clockOffset = StandIns.clockOffset(timezoneId);
	/** the switch panel, 1 off, 2 on */
	private static int panel = 2;
	/** the leak self-test: on or off, and its schedule "day,hour,minute" (no command of the app changes them) */
	private static String leakCheck = StandIns.LEAK_CHECK;
	private static String leakCheckDate = StandIns.LEAK_CHECK_DATE;
	private static String password = StandIns.BOX_PASSWORD;
	private static String ssid = "BoxNet";
	/** the box's software version, which its search reply tells (above 1016 it keeps yearly statistics too) */
	private static final int VERSION = 1018;
	private static String wifiPassword = "";
	private static final String[] wifiList = { "BoxNet", "Neighbour" };
	private static int protocol = 1;
	private static int autoAddress;
	private static final TreeMap<Integer, byte[]> timers = new TreeMap<Integer, byte[]>();
	private static int lastTime;

	public static class Timer {
		public final int cid, rept, time, cmd;
		/** channel ids, e.g. "1,3" */
		public final String channels;

		Timer(byte[] r) {
			cid = r[0] & 0xFF;
			rept = r[3];
			time = ByteBuffer.wrap(r, 4, 4).getInt();
			cmd = r[16] & 0xFF;
			String list = "";
			for (int i = 0; i < r[2]; i++) {
				list += (i > 0 ? "," : "") + r[17 + i];
			}
			channels = list;
		}
	}

	public static synchronized boolean isOn(int channel) {
		return on[channel - 1];
	}

	/** the timer in slot cid, or null */
	public static synchronized Timer timer(int cid) {
		byte[] r = timers.get(cid);
		return r == null ? null : new Timer(r);
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			final DatagramSocket socket = new DatagramSocket(StandIns.BOX_PORT, InetAddress.getByName(StandIns.HOST));
			Thread thread = new Thread("box-udp") {
				public void run() {
					byte[] buf = new byte[1024];
					while (true) {
						try {
							DatagramPacket p = new DatagramPacket(buf, buf.length);
							socket.receive(p);
							byte[] request = new byte[p.getLength()];
							System.arraycopy(p.getData(), 0, request, 0, request.length);
							for (byte[] reply : answer(request)) {
								socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			thread.setDaemon(true);
			thread.start();
			HttpServer http = HttpServer.create(new InetSocketAddress(StandIns.HOST, StandIns.BOX_PORT), 0);
			http.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					byte[] body = page(exchange.getRequestURI().getPath(), params(exchange)).getBytes(UTF8);
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			});
			http.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	// ---- UDP ----

	private static synchronized List<byte[]> answer(byte[] q) {
		List<byte[]> replies = new ArrayList<byte[]>();
		if (silent || q.length < 20) {
			return replies;
		}
		int len = ((q[4] & 0xFF) << 8) | (q[5] & 0xFF);
		CRC32 crc = new CRC32();
		crc.update(q, 0, q.length - 4);
		if (q.length != 16 + len + 4 || ByteBuffer.wrap(q, q.length - 4, 4).getInt() != (int) crc.getValue()) {
			return replies;
		}
		int cmd = q[1] & 0xFF;
		int ver = q[2] & 0xFF;
		ByteBuffer d = ByteBuffer.wrap(q, 16, len).slice();
		ByteBuffer out = ByteBuffer.allocate(1000);
		int status = 0;
		switch (cmd) {
		case UDPManager.CMD_SEARCH:
			out.putShort((short) StandIns.BOX_PORT).put((byte) (udp ? 1 : 0));
			out.put((UDPTooles.md5(password) + "                ").substring(0, 16).getBytes(UTF8)).putShort((short) VERSION);
			out.put(ssid.getBytes(UTF8));
			break;
		case CMD_REALTIME:
		case CMD_REALTIME_NEW:
			lastTime = Math.max((int) (System.currentTimeMillis() / 1000), lastTime + 1);
			out.putInt(lastTime);
			for (int c = 1; c <= CHANNELS; c++) {
				int a = current(c);
				// bit 30: closed; bit 0: drawing more than its power limit
				int alarm = (on[c - 1] ? 1 << 30 : 0) | (overPower(c) ? 1 : 0);
				out.put((byte) c).put((byte) 0x80).putShort((short) 220).putShort((short) 0);
				if (cmd == CMD_REALTIME) {
					out.putShort((short) (220 * a / 100)).putShort((short) 250).putShort((short) a).putShort((short) 0);
					out.putInt(alarm).putInt((int) energy[c - 1]);
				} else {
					out.putInt(220 * a / 100).putShort((short) 250).putInt(a).putInt(0).putInt(alarm).putLong(energy[c - 1]);
				}
			}
			break;
		case CMD_CONFIG:
			for (int c = 1; c <= CHANNELS; c++) {
				byte[] r = new byte[80];
				ByteBuffer b = ByteBuffer.wrap(r);
				r[0] = (byte) c;
				r[1] = (byte) 0x80;
				r[2] = (byte) (c == 1 ? 63 : 16);
				r[3] = (byte) (c == 1 ? 6 : 1);
				r[11] = 1;
				r[12] = (byte) ((control[c - 1] == 0 ? 1 : 0) | (visibility[c - 1] == 0 ? 2 : 0));
				r[13] = (byte) total[c - 1];
				b.putShort(20, (short) 300).putShort(24, (short) maxPower[c - 1]).putShort(34, (short) maxCurrent[c - 1]);
				byte[] name = names[c - 1].getBytes(UTF8);
				System.arraycopy(name, 0, r, 56, Math.min(name.length, 23));
				out.put(r);
			}
			break;
		case UDPManager.CMD_OPEN_CLOSE:
			boolean state = d.get() == 1;
			int n = d.get();
			for (int i = 0; i < n; i++) {
				int c = d.get();
				if (c < 1 || c > CHANNELS) {
					status = 1;
				} else {
					on[c - 1] = state;
				}
			}
			break;
		case UDPManager.CMD_NAME:
			status = channel(d);
			if (status == 0) {
				byte[] name = new byte[len - 1];
				d.get(name);
				int end = 0;
				while (end < name.length && name[end] != 0) {
					end++;
				}
				names[q[16] - 1] = new String(name, 0, end, UTF8);
			}
			break;
		case UDPManager.CMD_ZNO:
			status = channel(d);
			if (status == 0) {
				total[q[16] - 1] = d.get();
			}
			break;
		case UDPManager.CMD_PWR:
		case UDPManager.CMD_CUR:
		case UDPManager.CMD_CONTROL:
		case UDPManager.CMD_VISIBILITY:
			status = channel(d);
			if (status == 0) {
				int[] target = cmd == UDPManager.CMD_PWR ? maxPower : cmd == UDPManager.CMD_CUR ? maxCurrent
						: cmd == UDPManager.CMD_CONTROL ? control : visibility;
				target[q[16] - 1] = d.getInt();
			}
			break;
		case UDPManager.CMD_PASSWORD:
			String old = text(d);
			String next = text(d);
			if (old.equals(password) && next.length() > 0) {
				password = next;
			} else {
				status = 1;
			}
			break;
		case UDPManager.CMD_NETWORK:
			String newSsid = text(d);
			String newPwd = text(d);
			if (newSsid.length() > 0) {
				ssid = newSsid;
				wifiPassword = newPwd;
			}
			break;
		case UDPManager.CMD_WIFIS:
			String list = "";
			for (String w : wifiList) {
				list += (list.length() > 0 ? "," : "") + w;
			}
			out.put(list.getBytes(UTF8));
			break;
		case UDPManager.CMD_AUTO_ADDRESS:
			autoAddress = d.get();
			break;
		case UDPManager.CMD_AUTO_REFRESH:
			break;
		case UDPManager.CMD_PROTOCOL:
			protocol = d.get();
			break;
		case UDPManager.CMD_TIMER_QUERY:
			List<byte[]> records = new ArrayList<byte[]>(timers.values());
			for (int i = 0; i == 0 || i < records.size(); i += 20) {
				ByteBuffer part = ByteBuffer.allocate(960);
				for (int k = i; k < records.size() && k < i + 20; k++) {
					part.put(records.get(k));
				}
				replies.add(frame(cmd, ver, 0, part));
			}
			return replies;
		case UDPManager.CMD_TIMER:
			if (ver == 3) {
				byte[] r = new byte[48];
				d.get(r);
				timers.put(r[0] & 0xFF, r);
			} else if (ver == 2) {
				timers.remove(q[16] & 0xFF);
			} else if (ver == 1) {
				timers.clear();
			} else if (ver == 4) {
				int count = d.get();
				for (int i = 0; i < count; i++) {
					timers.remove(d.get() & 0xFF);
				}
			} else {
				status = 1;
			}
			break;
		case 0xF1:
		case 0xF2:
		case 0xF4:
			out.putInt(d.getInt());
			for (int c = 1; c <= CHANNELS; c++) {
				out.put((byte) c).putInt((int) energy[c - 1]);
			}
			break;
		default:
			return replies;
		}
		overload();
		replies.add(frame(cmd, ver, status, out));
		return replies;
	}

	private static byte[] frame(int cmd, int ver, int status, ByteBuffer payload) {
		int len = payload.position();
		byte[] r = new byte[16 + len + 4];
		ByteBuffer b = ByteBuffer.wrap(r);
		b.put((byte) UDPManager.PVER).put((byte) cmd).put((byte) ver).put((byte) status).putShort((short) len);
		for (int i = 0; i < 6; i++) {
			r[8 + i] = (byte) Integer.parseInt(StandIns.BOX_ID.substring(2 * i, 2 * i + 2), 16);
		}
		System.arraycopy(payload.array(), 0, r, 16, len);
		CRC32 crc = new CRC32();
		crc.update(r, 0, 16 + len);
		b.putInt(16 + len, (int) crc.getValue());
		return r;
	}

	private static int channel(ByteBuffer d) {
		int c = d.get();
		return c >= 1 && c <= CHANNELS ? 0 : 1;
	}

	private static String text(ByteBuffer d) {
		byte[] t = new byte[d.get() & 0xFF];
		d.get(t);
		return new String(t, UTF8);
	}

	/** hundredths of an ampere flowing in channel c: a branch needs itself and the incoming line on */
	private static int current(int c) {
		if (!on[0] || !on[c - 1]) {
			return 0;
		}
		if (c > 1) {
			return load[c - 1];
		}
		int sum = 0;
		for (int i = 2; i <= CHANNELS; i++) {
			sum += current(i);
		}
		return sum;
	}

	private static boolean overPower(int c) {
		return 220 * current(c) / 100 > maxPower[c - 1];
	}

	/** an alarm record for each line that has just gone over its power limit */
	private static void overload() {
		for (int c = 1; c <= CHANNELS; c++) {
			if (overPower(c) && !overloaded[c - 1]) {
				JsonObject a = new JsonObject();
				a.addProperty("autoid", nextId++);
				a.addProperty("datetime", now());
				a.addProperty("node", "" + c);
				a.addProperty("type", "警告");
				a.addProperty("info", title(c) + "功率超限");
				a.addProperty("isread", "false");
				a.addProperty("process", "false");
				a.addProperty("mac", StandIns.BOX_ID);
				alarms.add(0, a);
			}
			overloaded[c - 1] = overPower(c);
		}
	}

	private static String title(int c) {
		return names[c - 1].length() > 0 ? names[c - 1] : c == 1 ? "总路" : "线路" + (c - 1);
	}

	/** the box's clock, in ms */
	private static long clock() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** the box's clock, as its pages give it */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clock()));
	}

	/** the start of the month that lies months after the month of time t */
	private static long monthStart(long t, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + months, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** kilowatt hours that channel c (0: the incoming line) used from time a to time b, by its counter */
	private static String used(int c, long a, long b) {
		double wh = energy[Math.max(1, c) - 1] / (double) (SINCE - INSTALLED);
		wh *= Math.max(0, Math.min(b, SINCE) - INSTALLED) - Math.max(0, Math.min(a, SINCE) - INSTALLED);
		return String.format(Locale.ROOT, "%.3f", wh / 1000);
	}

	/** the asked day's hours (or month's days) up to the box's present time, each with what the asked channel used in it, or its voltage */
	private static void usage(Map<String, String> p, boolean hourly, boolean voltage, JsonArray data) {
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")) - 1, hourly ? Integer.parseInt(p.get("day")) : 1);
		int count = hourly ? 24 : from.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < count && from.getTimeInMillis() <= clock(); i++) {
			long start = from.getTimeInMillis();
			from.add(hourly ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
			JsonObject o = new JsonObject();
			o.addProperty(hourly ? "hour" : "day", hourly ? i : i + 1);
			if (voltage) {
				// the voltage /realtime.xml reports (aV)
				o.addProperty("voltage", 220);
			} else {
				o.addProperty("electricity", used(Integer.parseInt(p.get("channel")), start, from.getTimeInMillis()));
			}
			data.add(o);
		}
	}

	private static JsonObject find(List<JsonObject> records, String autoid) {
		for (JsonObject r : records) {
			if (r.get("autoid").getAsString().equals(autoid.trim())) {
				return r;
			}
		}
		return null;
	}

	// ---- LAN HTTP ----

	/** a postctrl.htm command ("cmd" plus the fields it changes, as IntefaceManager sends them); false = refused */
	private static boolean command(Map<String, String> p) throws Exception {
		String cmd = p.get("cmd");
		int c = p.containsKey("addr") && !cmd.equals("oc") ? Integer.parseInt(p.get("addr")) - 1 : 0;
		if (cmd.equals("oc")) {
			for (String id : p.get("addr").split(",")) {
				on[Integer.parseInt(id.trim()) - 1] = Boolean.parseBoolean(p.get("oc"));
			}
		} else if (cmd.equals("control")) {
			control[c] = Integer.parseInt(p.get("control"));
		} else if (cmd.equals("visibility")) {
			visibility[c] = Integer.parseInt(p.get("visibility"));
		} else if (cmd.equals("limit")) {
			names[c] = p.get("title");
			maxPower[c] = (int) Double.parseDouble(p.get("mxgg"));
			maxCurrent[c] = (int) (Double.parseDouble(p.get("mxgl")) * 100);
		} else if (cmd.equals("wiring")) {
			total[c] = p.get("totalChannelId").equals("-1") ? c + 1 : Integer.parseInt(p.get("totalChannelId"));
		} else if (cmd.equals("password")) {
			if (!password.equals(p.get("oldpwd"))) {
				return false;
			}
			password = p.get("newpwd");
		} else if (cmd.equals("network")) {
			ssid = p.get("ssid");
			wifiPassword = p.get("pwd");
		} else if (cmd.equals("autoaddress")) {
			autoAddress = "true".equals(p.get("value")) ? 1 : 0;
		} else if (cmd.equals("protocol")) {
			protocol = Integer.parseInt(p.get("type"));
		} else if (cmd.equals("timer")) {
			int cid = 1;
			if (p.get("autoid").length() > 0) {
				cid = Integer.parseInt(p.get("autoid"));
			} else {
				while (timers.containsKey(cid)) {
					cid++;
				}
			}
			byte[] r = new byte[48];
			r[0] = (byte) cid;
			r[1] = 1;
			for (String id : p.get("channel").split(",")) {
				if (id.trim().length() > 0) {
					r[17 + r[2]++] = (byte) Integer.parseInt(id.trim());
				}
			}
			for (char day : p.get("weekday").toCharArray()) {
				r[3] |= 1 << "日一二三四五六".indexOf(day);
			}
			String time = p.get("time");
			if (!time.contains("-")) {
				time = new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + time;
			}
			int seconds = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000);
			ByteBuffer.wrap(r).putInt(4, seconds).putInt(8, seconds);
			r[16] = (byte) ("true".equals(p.get("status")) ? 161 : 162);
			timers.put(cid, r);
		} else if (cmd.equals("deltimer")) {
			for (String id : p.get("autoid").split(",")) {
				timers.remove(Integer.parseInt(id.trim()));
			}
		} else if (cmd.equals("timezone")) {
			if (p.containsKey("timezoneId")) {
				timezoneId = p.get("timezoneId");
			}
			if (p.containsKey("datetime")) {
				clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.get("datetime")).getTime() - System.currentTimeMillis();
			}
		} else if (cmd.equals("panel")) {
			if (!p.get("panelState").matches("ON|OFF")) {
				return false;
			}
			panel = p.get("panelState").equals("ON") ? 2 : 1;
		} else if (cmd.equals("device")) {
			JsonObject d = find(devices, p.get("autoid"));
			if (d == null) {
				d = new JsonObject();
				d.addProperty("autoid", nextId++);
				devices.add(d);
			}
			d.addProperty("channel", Integer.parseInt(p.get("channel")));
			d.addProperty("type", p.get("type"));
			d.addProperty("name", p.get("name"));
			d.addProperty("status", p.get("status"));
			d.addProperty("power", Double.parseDouble(p.get("power")));
			d.addProperty("sleeppower", Double.parseDouble(p.get("sleeppower")));
		} else if (cmd.equals("alarm")) {
			JsonObject a = find(alarms, p.get("autoid"));
			if (a == null) {
				return false;
			}
			a.addProperty("isread", p.get("isread"));
		} else if (cmd.equals("deldevice") || cmd.equals("delalarm")) {
			List<JsonObject> records = cmd.equals("deldevice") ? devices : alarms;
			for (String id : p.get("autoid").split(",")) {
				if (!records.remove(find(records, id))) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		String all = (query == null ? "" : query) + "&" + new String(body.toByteArray(), UTF8);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static synchronized String page(String path, Map<String, String> params) {
		JsonObject json = new JsonObject();
		JsonArray data = new JsonArray();
		if (path.equals("/login.htm")) {
			String pwd = params.get("pwd");
			boolean ok = StandIns.BOX_ID.equalsIgnoreCase(params.get("nam"))
					&& (password.equals(pwd) || UDPTooles.md5(password).equals(pwd));
			json.addProperty("code", ok ? 0 : 1);
			if (!ok) {
				json.addProperty("message", "密码错误");
			}
			return json.toString();
		} else if (path.equals("/realtime.xml")) {
			String now = now();
			JsonObject info = new JsonObject();
			info.addProperty("datetime", now);
			info.addProperty("timezoneId", timezoneId);
			info.addProperty("panelState", "" + panel);
			json.addProperty("code", 0);
			json.add("deviceinfo", info);
			for (int c = 1; c <= CHANNELS; c++) {
				int a = current(c);
				JsonObject o = new JsonObject();
				o.addProperty("addr", c);
				o.addProperty("title", title(c));
				o.addProperty("oc", on[c - 1]);
				o.addProperty("alarm", overPower(c) ? 1 : 0);
				o.addProperty("enablenetctrl", true);
				o.addProperty("mac", StandIns.BOX_ID);
				o.addProperty("model", c == 1 ? "JZK2L100" : "JFK2L103");
				o.addProperty("specification", (c == 1 ? 63 : 16) + "A");
				o.addProperty("control", control[c - 1]);
				o.addProperty("visibility", visibility[c - 1]);
				o.addProperty("totalChannelId", total[c - 1] == c ? "-1" : "" + total[c - 1]);
				o.addProperty("lineType", "220");
				o.addProperty("aV", 220);
				o.addProperty("aA", a / 100.0);
				o.addProperty("aW", 220 * a / 100);
				o.addProperty("aT", 25);
				o.addProperty("aLd", 0);
				o.addProperty("aPF", a > 0 ? 1 : 0);
				o.addProperty("power", energy[c - 1] / 1000.0);
				o.addProperty("mxgg", maxPower[c - 1]);
				o.addProperty("mxgl", maxCurrent[c - 1] / 100);
				o.addProperty("mxld", 30);
				o.addProperty("updateTime", now);
				data.add(o);
			}
		} else if (path.equals("/timer.xml")) {
			for (byte[] r : timers.values()) {
				Timer t = new Timer(r);
				String weekday = "";
				for (int i = 0; i < 7; i++) {
					if ((t.rept >> i & 1) == 1) {
						weekday += "日一二三四五六".charAt(i);
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("autoid", t.cid);
				o.addProperty("channel", t.channels);
				o.addProperty("weekday", weekday);
				o.addProperty("time", new SimpleDateFormat(t.rept == 0 ? "yyyy-MM-dd HH:mm" : "HH:mm").format(new Date(t.time * 1000L)));
				o.addProperty("status", t.cmd == 161 ? "true" : "false");
				data.add(o);
			}
		} else if (path.equals("/powercompute.xml")) {
			long now = System.currentTimeMillis();
			long month = monthStart(now, 0);
			for (int c = 0; c <= CHANNELS; c++) {
				JsonObject o = new JsonObject();
				o.addProperty("channel", "" + c);
				o.addProperty("lastmonth", used(c, monthStart(now, -1), month));
				o.addProperty("curmonth", used(c, month, now));
				o.addProperty("curyear", used(c, monthStart(now, -Calendar.getInstance().get(Calendar.MONTH)), now));
				data.add(o);
			}
		} else if (path.matches("/(hour|day)(Powers|Voltages)\\.xml")) {
			usage(params, path.startsWith("/hour"), path.contains("Voltages"), data);
		} else if (path.equals("/devices.xml") || path.equals("/alarm.xml")) {
			for (JsonObject r : path.equals("/devices.xml") ? devices : alarms) {
				data.add(r);
			}
		} else if (path.equals("/config.xml")) {
			String[][] config = { { "SSID", ssid }, { "LEAKCHECK", leakCheck }, { "LEAKCHECKDATE", leakCheckDate },
					{ "LASTLEAKCHECKDATE", StandIns.lastLeakCheck(leakCheckDate, clock()) } };
			for (String[] c : config) {
				JsonObject o = new JsonObject();
				o.addProperty("name", c[0]);
				o.addProperty("value", c[1]);
				data.add(o);
			}
		} else if (path.equals("/wifis.xml")) {
			json.addProperty("code", "0");
			json.addProperty("curwifi", ssid);
			for (String w : wifiList) {
				JsonObject o = new JsonObject();
				o.addProperty("wifi", w);
				data.add(o);
			}
		} else if (path.equals("/postctrl.htm")) {
			try {
				json.addProperty("code", command(params) ? 0 : 1);
				overload();
			} catch (Exception e) {
				json.addProperty("code", 1);
				json.addProperty("message", "" + e);
			}
			return json.toString();
		} else {
			json.addProperty("code", 1);
			json.addProperty("message", "unknown path");
			return json.toString();
		}
		json.add("data", data);
		return json.toString();
	}
}
