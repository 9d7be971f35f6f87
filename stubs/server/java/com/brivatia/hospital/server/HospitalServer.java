// Stand-in for the hospital's servers (203.0.113.x:8089) and the fir.im update check: an HTTP proxy target answering by path from hospital-seed.json
package com.brivatia.hospital.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class HospitalServer {

	private static final Map<String, String> CODES = new ConcurrentHashMap<>();
	private static final String SHI = "001", QU = "021100031";
	private static final String[] PERS = {"AM", "PM"};
	private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
	private static final Random RND = new Random();

	/** 请求参数：缺省为 "" */
	static class P extends HashMap<String, String> {
		@Override
		public String get(Object k) {
			return getOrDefault(k, "").trim();
		}
	}

	/** 一条预约 */
	static class Booking {
		int id, queue, points;
		String asr, order, pay, hosp, doc, user, pname, pcard, ptel, status;
		LocalDate day;
		BigDecimal fee, acc = BigDecimal.ZERO;

		boolean active() {
			return !"X".equals(status);
		}
	}

	private final HttpServer http;
	private final JsonObject seed;
	private final Map<String, Function<P, Object>> routes = new HashMap<>();
	private final List<Booking> bookings = new ArrayList<>();
	public final List<P> feedback = new ArrayList<>();
	private final Map<String, P> userOrders = new HashMap<>();
	private int seq = 10001;

	public static HospitalServer start(int port) {
		try {
			return new HospitalServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println("HospitalServer listening on 127.0.0.1:" + start(Integer.parseInt(args[0])).port());
	}

	/** 最近一次发给该手机号的验证码（短信并不真发） */
	public static String lastCode(String mobile) {
		return CODES.get(mobile);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private HospitalServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(HospitalServer.class.getResourceAsStream("/hospital-seed.json"), UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonObject o : all("bookings", null, null)) {
			JsonObject u = find("users", "mobile", s(o, "user"));
			Booking b = booking(find("doctors", "id", s(o, "doctor")), LocalDate.now().plusDays(o.get("day").getAsInt()),
					o.get("queue").getAsInt(), "", s(o, "route"), s(u, "mobile"), s(u, "nickname"), s(u, "idNum"), s(u, "mobile"));
			b.acc = b.order.isEmpty() ? BigDecimal.ZERO : b.fee;
			b.status = b.order.isEmpty() ? "I" : "M";
		}
		routes.put("mobileLogin.do", this::login);
		routes.put("getVCode.do", this::vcode);
		routes.put("userMobileRegister.do", this::register);
		routes.put("getUserInfo.do", this::userInfo);
		routes.put("updateUserInfo.do", this::updateUser);
		routes.put("firstTimeLogin.do", p -> obj("code", user(p.get("userMobile")) == null ? "error" : "OK"));
		routes.put("getHolidayDateInfo.do", this::dates);
		routes.put("getHospitalList3.do", this::hospitals);
		routes.put("getHospitalInfo.do", this::hospitalInfo);
		routes.put("getFloorInfo.do", this::floors);
		routes.put("sysHospitalDepartSelect.do", this::departments);
		routes.put("getDepInfo.do", this::depInfo);
		routes.put("doctoreInfo.do", this::today);
		routes.put("getDoctorDesc.do", this::doctorDesc);
		routes.put("doctureMonin.do", this::periods);
		routes.put("departmentDate.do", this::doctorDays);
		routes.put("searchDate.do", this::deptDays);
		routes.put("isDay.do", this::deptDay);
		routes.put("shi/getScheduleList.do", p -> schedule(p, false));
		routes.put("qu/getScheduleList.do", p -> schedule(p, true));
		routes.put("httpRequest.do", this::his);
		routes.put("page/union/isExistData.do", this::available);
		routes.put("getAccountInfo.do", this::account);
		routes.put("page/account/token.do", p -> obj("code", "ok", "msg", msg(book(p, "CMZ"))));
		routes.put("page/wx/token.do", this::wxPay);
		routes.put("page/integral/query.do", this::points);
		routes.put("page/integral/token.do", this::pointsPay);
		routes.put("page/unionapp/token.do", p -> ok("ok", obj("returnNum", book(p, "CMYA").pay)));
		routes.put("page/alipay/token.do", this::aliPay);
		String[][] cancels = {{"account", "CMZ"}, {"wx", "CMWX"}, {"alipay", "CMA"}, {"unionapp", "CMYA"}, {"hepay", "CMH"}, {"integral", "CMJ"}};
		for (String[] c : cancels) {
			routes.put("page/" + c[0] + "/cancel.do", p -> cancelPay(p, c[1]));
		}
		routes.put("getOrderMessage.do", this::orderMessage);
		routes.put("addUserOrder.do", p -> {
			userOrders.put(p.get("orderId"), p);
			return obj("code", "OK");
		});
		routes.put("removeUserOrder.do", p -> userOrders.remove(p.get("orderId")) == null ? err("订单不存在") : obj("code", "OK"));
		routes.put("getHistoryOrderShi.do", p -> history(p, SHI));
		routes.put("getHistoryOrderQu.do", p -> history(p, QU));
		routes.put("getTestResult", this::lab);
		routes.put("checkReportList.do", this::checks);
		routes.put("barcode.do", this::barcode);
		for (String k : new String[]{"Clinic", "Hospital"}) {
			for (String t : new String[]{"Test", "Check", ""}) {
				routes.put("get" + k + t + "History.do", p -> visits(p, k, t));
			}
		}
		routes.put("medicine/getDetail.do", p -> {
			JsonObject m = find("medicines", "id", p.get("id"));
			return m == null ? err("无此药品信息") : ok("OK", m);
		});
		routes.put("zcwap/myOrderCount.do", this::orderCount);
		routes.put("getTel.do", p -> ok("ok", seed.get("tel")));
		routes.put("feedBack.do", this::feedBack);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	// ---- 传输 ----

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Object body;
		int status = 200;
		try {
			P p = form(x);
			synchronized (this) {
				body = route(path, p);
			}
		} catch (IllegalStateException e) {
			body = err(e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = err("服务器内部错误");
			status = 500;
		}
		if (body == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
		String s = body.toString();
		x.getResponseHeaders().set("Content-Type", body instanceof byte[] ? (path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png")
				: (s.startsWith("<") ? "text/xml" : s.startsWith("{") ? "application/json" : "text/plain") + ";charset=UTF-8");
		x.sendResponseHeaders(status, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static P form(HttpExchange x) throws IOException {
		P p = new P();
		String q = x.getRequestURI().getRawQuery();
		for (String kv : ((q == null ? "" : q) + "&" + new String(x.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		return p;
	}

	private Object route(String path, P p) {
		JsonObject up = seed.getAsJsonObject("update");
		if (path.startsWith("/apps/latest/")) {
			// Any path under /apps/latest/ gets this answer with no api_token check, and only
			// version, changelog and install_url are set, whereas fir.im's own reply also carries
			// fields such as versionShort and build.
			return obj("version", up.get("version"), "changelog", s(up, "changelog"), "install_url", "http://api.fir.im/apps/download/" + s(up, "file"));
		}
		if (path.equals("/apps/download/" + s(up, "file"))) {
			// The download body is a short text naming the version, not a real package file.
			return ("hospital app " + up.get("version")).getBytes(UTF_8);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/HospitalWapServer/adminpage/page/report/attachment/")) {
			return png(name, find("hospitals", "hospid", name.replace(".png", "")) != null);
		}
		if (!path.startsWith("/HospitalServer/")) {
			return null;
		}
		String key = path.substring("/HospitalServer/".length());
		if (key.startsWith("photo/")) {
			return png(name, find("doctors", "id", name.replace(".png", "")) != null);
		}
		if (key.startsWith("newsImage/")) {
			return png(name, !all("departments", null, null).stream().filter(d -> ("," + s(d, "img") + ",").contains("," + name + ",")).findAny().isEmpty());
		}
		Function<P, Object> f = routes.get(key);
		return f == null ? null : f.apply(p);
	}

	/** 纯色小图，颜色由文件名定 */
	private static byte[] png(String name, boolean exists) {
		if (!exists) {
			return null;
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, name.hashCode() & 0xFFFFFF);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return o.toByteArray();
	}

	// ---- JSON 与数据 ----

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? ((JsonElement) v).deepCopy()
					: v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	private static JsonObject ok(String code, Object data) {
		return obj("code", code, "data", data);
	}

	private static JsonObject err(String msg) {
		return obj("code", "error", "msg", msg);
	}

	private static IllegalStateException fail(String msg) {
		return new IllegalStateException(msg);
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** key 数组里 field 等于 value 的元素；field 为 null 时取全部 */
	private List<JsonObject> all(String key, String field, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			if (field == null || s(e.getAsJsonObject(), field).equals(value)) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	private JsonObject find(String key, String field, String value) {
		List<JsonObject> l = all(key, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private JsonObject user(String mobile) {
		return find("users", "mobile", mobile);
	}

	private List<JsonObject> depts(String hosp) {
		List<JsonObject> l = all("departments", "hosp", hosp);
		l.sort((a, b) -> s(a, "py").compareTo(s(b, "py")));
		return l;
	}

	private JsonObject dept(JsonObject doc) {
		return find("departments", "deptid", s(doc, "dept"));
	}

	private String hospOf(JsonObject doc) {
		return s(dept(doc), "hosp");
	}

	private static LocalDate date(String s) {
		try {
			return s.length() == 8 ? LocalDate.parse(s, YMD) : LocalDate.parse(s.substring(0, 10));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String cn(String per) {
		return "AM".equals(per) ? "上午" : "下午";
	}

	private static BigDecimal dec(String s) {
		return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	private static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	// ---- 排班 ----

	/** 可预约日期：明天起 bookDays 天，节假日除外 */
	private List<LocalDate> days() {
		List<LocalDate> l = new ArrayList<>();
		for (int i = 1; i <= seed.get("bookDays").getAsInt(); i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			if (!seed.getAsJsonArray("holidays").contains(new JsonPrimitive(d.format(DateTimeFormatter.ofPattern("MM-dd"))))) {
				l.add(d);
			}
		}
		return l;
	}

	private Object dates(P p) {
		JsonArray a = new JsonArray();
		for (LocalDate d : days()) {
			a.add(obj("name", d.format(DateTimeFormatter.ofPattern("MM月dd日 EEEE", Locale.CHINA)), "value", d));
		}
		if (a.size() == 0) {
			a.add(obj("name", "近期无可预约号源", "value", "#"));
		}
		return ok("OK", a);
	}

	private List<JsonObject> doctors(String deptId) {
		return all("doctors", "dept", deptId);
	}

	private static boolean works(JsonObject d, LocalDate day, String per) {
		return s(d, per.toLowerCase(Locale.US)).contains("" + day.getDayOfWeek().getValue());
	}

	private static int quota(JsonObject d) {
		return d.get("quota").getAsInt();
	}

	/** 上午号为 1..quota，下午号为 quota+1..2*quota */
	private static String per(JsonObject d, int n) {
		return n <= quota(d) ? "AM" : "PM";
	}

	private static String label(JsonObject d, int n) {
		LocalTime t = LocalTime.of(n <= quota(d) ? 8 : 14, 0).plusMinutes((n - 1) % quota(d) / 2 * 30);
		return t + "-" + t.plusMinutes(30);
	}

	private boolean taken(JsonObject d, LocalDate day, int n) {
		return bookings.stream().anyMatch(b -> b.active() && b.doc.equals(s(d, "id")) && b.day.equals(day) && b.queue == n);
	}

	private List<Integer> free(JsonObject d, LocalDate day, String per) {
		List<Integer> l = new ArrayList<>();
		int base = "AM".equals(per) ? 1 : quota(d) + 1;
		for (int n = base; works(d, day, per) && n < base + quota(d); n++) {
			if (!taken(d, day, n)) {
				l.add(n);
			}
		}
		return l;
	}

	private static BigDecimal fee(JsonObject d) {
		JsonArray f = d.getAsJsonArray("fee");
		return f.get(0).getAsBigDecimal().add(f.get(1).getAsBigDecimal());
	}

	/** 排班号：S医生_日期[_午别] */
	private static String sid(JsonObject d, LocalDate day, String per) {
		return "S" + s(d, "id") + "_" + day.format(YMD) + (per == null ? "" : "_" + per);
	}

	private Object schedule(P p, boolean qu) {
		LocalDate day = date(p.get("date"));
		JsonArray list = new JsonArray();
		for (JsonObject d : doctors(p.get("deptId"))) {
			if (!days().contains(day) || !hospOf(d).equals(p.get("hospitalId")) || !s(d, "stop").isEmpty()) {
				continue;
			}
			JsonArray slots = new JsonArray();
			for (String per : PERS) {
				List<Integer> f = free(d, day, per);
				for (int n : qu ? f : List.<Integer>of()) {
					slots.add(obj("parttime", label(d, n), "parttimeId", "" + n, "scheduleId", sid(d, day, per)));
				}
				if (!qu && !f.isEmpty()) {
					slots.add(obj("scheduleid", sid(d, day, per), "timeinterval", per, "hospitalid", SHI, "outpdate", day, "outptypename",
							s(d, "title").startsWith("主任") ? "专家门诊" : "普通门诊", "reserveflag", "1", "schedulelist", "" + f.size(), "specialty", s(d, "info")));
				}
			}
			if (slots.size() > 0) {
				JsonArray fee = d.getAsJsonArray("fee");
				list.add(obj("doctorname", s(d, "name"), "deptname", s(dept(d), "deptdesc"), "doctortitle", s(d, "title"), "deptcode", s(d, "dept"),
						"doctorno", s(d, "id"), "clinicfee", fee.get(0).getAsString(), "registrationfee", fee.get(1).getAsString(), "list", slots));
			}
		}
		return obj("code", "ok", "msg", list.size() > 0 ? "查询成功" : "当日无排班", "ok", true, "data", obj("list", list));
	}

	private Object available(P p) {
		LocalDate day = date(p.get("indateTime"));
		for (JsonObject d : doctors(p.get("deptid"))) {
			if (!s(d, "name").equals(p.get("doctorName")) || !hospOf(d).equals(p.get("hospid"))) {
				continue;
			}
			String e = day == null || !days().contains(day) ? "该日期不可预约" : !s(d, "stop").isEmpty() ? "该医生已停诊：" + s(d, "stop")
					: free(d, day, "AM").size() + free(d, day, "PM").size() == 0 ? "号源已满"
					: bookings.stream().anyMatch(b -> b.active() && b.doc.equals(s(d, "id")) && b.day.equals(day) && b.pcard.equalsIgnoreCase(p.get("sfzh")))
					? "该就诊人已预约此医生当天的号，请勿重复预约" : null;
			return e == null ? obj("code", "OK", "msg", "可以预约") : err(e);
		}
		return err("未找到该医生的排班");
	}

	private Object today(P p) {
		JsonArray a = new JsonArray();
		LocalDate day = LocalDate.now();
		for (JsonObject dp : all("departments", "hosp", p.get("hospId"))) {
			for (JsonObject d : doctors(s(dp, "deptid"))) {
				for (String per : PERS) {
					if (works(d, day, per) && s(d, "stop").isEmpty()) {
						int left = free(d, day, per).size();
						a.add(obj("name", s(d, "name"), "title", s(d, "title"), "job", s(dp, "deptdesc"), "amPm", cn(per),
								"workTime", day.atTime("AM".equals(per) ? 8 : 14, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
								"je", fee(d).toPlainString(), "yh", "" + left, "kgh", "" + quota(d),
								"hospitalName", s(find("hospitals", "hospid", p.get("hospId")), "name"), "id", s(d, "id"), "avator", s(d, "id") + ".png"));
					}
				}
			}
		}
		return obj("code", "OK", "data", a);
	}

	private Object doctorDesc(P p) {
		JsonObject d = p.get("id").isEmpty() ? find("doctors", "name", p.get("name")) : find("doctors", "id", p.get("id"));
		return d == null ? err("无此医生信息") : ok("OK", obj("name", s(d, "name"), "info", s(d, "info"), "title", s(d, "title"), "job", s(dept(d), "deptdesc"), "avator", s(d, "id") + ".png"));
	}

	/** 医生每周出诊时段 */
	private Object periods(P p) {
		JsonObject d = find("doctors", "id", p.get("docId"));
		if (d == null) {
			return err("无此医生信息");
		}
		JsonArray a = new JsonArray();
		for (String per : PERS) {
			for (char c : s(d, per.toLowerCase(Locale.US)).toCharArray()) {
				a.add(obj("name", s(d, "name") + " " + DayOfWeek.of(c - '0').getDisplayName(TextStyle.FULL, Locale.CHINA) + cn(per),
						"info", s(d, "info"), "isStop", s(d, "stop").isEmpty() ? "0" : "1", "id", a.size() + 1));
			}
		}
		return ok("OK", a);
	}

	private Object doctorDays(P p) {
		JsonObject d = find("doctors", "id", p.get("docId"));
		if (d == null) {
			return err("无此医生信息");
		}
		JsonArray a = new JsonArray();
		for (LocalDate day : days()) {
			for (String per : PERS) {
				if (works(d, day, per)) {
					a.add(obj("name", day, "info", cn(per), "id", a.size() + 1));
				}
			}
		}
		return ok("OK", a);
	}

	private Object deptDays(P p) {
		JsonArray a = new JsonArray();
		for (LocalDate day : days()) {
			if (doctors(p.get("id")).stream().anyMatch(d -> works(d, day, "AM") || works(d, day, "PM"))) {
				a.add(obj("name", day, "depId", p.get("id"), "id", a.size() + 1));
			}
		}
		return ok("OK", a);
	}

	private Object deptDay(P p) {
		LocalDate day = date(p.get("date"));
		JsonArray a = new JsonArray();
		for (JsonObject d : doctors(p.get("departments"))) {
			for (String per : PERS) {
				if (day != null && works(d, day, per)) {
					a.add(obj("docId", s(d, "id"), "name", s(d, "name"), "isMorn", "AM".equals(per) ? "0" : "1", "fee", fee(d).toPlainString(),
							"regNum", "" + quota(d), "yetNum", "" + (quota(d) - free(d, day, per).size()), "type", s(d, "title")));
				}
			}
		}
		return ok("OK", a);
	}

	// ---- HIS 接口（XML） ----

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Object his(P p) {
		String x = p.get("param");
		switch (p.get("function")) {
			case "GetOPDoc":
				return opDoc(x);
			case "QueryOrder":
				return queryOrder(x);
			case "CancelOrder": {
				Booking b = byId(tag(x, "orderid"));
				String e = b == null ? "订单不存在" : cancel(b);
				return e == null ? "<response><resultcode>0</resultcode><msg>订单已取消，" + esc(refund(b)) + "</msg></response>"
						: "<response><resultcode>1</resultcode><codedesc>" + esc(e) + "</codedesc></response>";
			}
			case "OPAppSubmit": {
				P q = new P();
				String[][] map = {{"hospitalId", "HospitalId"}, {"ASRowId", "ASRowId"}, {"queueNo", "QueueNo"}, {"PatientName", "PatientName"},
						{"PatientCardNo", "IDCardNo"}, {"PatientMobile", "TelPhone"}, {"userMobile", "TelPhone"}};
				for (String[] m : map) {
					q.put(m[0], tag(x, m[1]));
				}
				try {
					Booking b = book(q, "");
					return "<response><resultcode>0</resultcode><orderid>" + b.id + "</orderid><msg>" + esc(msg(b)) + "</msg></response>";
				} catch (IllegalStateException e) {
					return "<response><resultcode>1</resultcode><codedesc>" + esc(e.getMessage()) + "</codedesc></response>";
				}
			}
			default:
				return "<response><resultcode>1</resultcode><codedesc>不支持的功能</codedesc></response>";
		}
	}

	private String opDoc(String x) {
		LocalDate day = date(tag(x, "StartDate"));
		StringBuilder out = new StringBuilder();
		for (JsonObject d : doctors(tag(x, "DeptId"))) {
			if (day == null || !days().contains(day) || !hospOf(d).equals(tag(x, "HospitalId"))) {
				continue;
			}
			StringBuilder range = new StringBuilder();
			String flag = "";
			int left = 0;
			for (String per : PERS) {
				if (works(d, day, per)) {
					flag += per;
					for (int n = "AM".equals(per) ? 1 : quota(d) + 1, i = 0; i < quota(d); n++, i++) {
						range.append(range.length() > 0 ? "," : "").append(n).append('^').append(label(d, n)).append('^').append(taken(d, day, n) ? 1 : 0);
					}
					left += free(d, day, per).size();
				}
			}
			if (range.length() > 0) {
				out.append("<doctor><name>").append(esc(s(d, "name"))).append("</name><id>").append(s(d, "id")).append("</id><reglist><reginfo><reginfoid>")
						.append(sid(d, day, null)).append("</reginfoid><timeflag>").append(flag).append("</timeflag><date>").append(day.format(YMD))
						.append("</date><state>").append(!s(d, "stop").isEmpty() ? 2 : left == 0 ? 3 : 1).append("</state><regconst>").append(fee(d).toPlainString())
						.append("</regconst><regtype>").append(esc(s(d, "title"))).append("</regtype><TimeRange>").append(range).append("</TimeRange></reginfo></reglist></doctor>");
			}
		}
		return out.length() == 0 ? "<Reponse><resultcode>1</resultcode><msg>当日无排班</msg></Reponse>"
				: "<Reponse><resultcode>0</resultcode><doctorinfo>" + out + "</doctorinfo></Reponse>";
	}

	private String queryOrder(String x) {
		String card = tag(x, "IDCardNo"), name = tag(x, "PatientName");
		LocalDate from = date(tag(x, "StartDate")), to = date(tag(x, "EndDate"));
		StringBuilder out = new StringBuilder();
		for (Booking b : bookings) {
			if (b.hosp.equals(SHI) || b.hosp.equals(QU) || !(card.isEmpty() ? b.pname.equals(name) : b.pcard.equalsIgnoreCase(card))
					|| from != null && b.day.isBefore(from) || to != null && b.day.isAfter(to)) {
				continue;
			}
			JsonObject d = find("doctors", "id", b.doc);
			out.append("<order><id>").append(b.id).append("</id><hospname>").append(esc(s(find("hospitals", "hospid", b.hosp), "name")))
					.append("</hospname><regdate>").append(b.day).append("</regdate><deptname>").append(esc(s(dept(d), "deptdesc")))
					.append("</deptname><doctorname>").append(esc(s(d, "name"))).append("</doctorname><status>").append(status(b))
					.append("</status><username>").append(esc(b.pname)).append("</username><tel>").append(esc(b.ptel)).append("</tel><clinictime>")
					.append(cn(per(d, b.queue))).append(' ').append(label(d, b.queue)).append("</clinictime>")
					.append(b.order.isEmpty() ? "" : "<apptradeno>" + b.order + "</apptradeno>").append("</order>");
		}
		return out.length() == 0 ? "<response><resultcode>1</resultcode><msg>无记录</msg></response>"
				: "<response><resultcode>0</resultcode><orderlist>" + out + "</orderlist></response>";
	}

	// ---- 预约、支付与取消 ----

	private Booking booking(JsonObject d, LocalDate day, int n, String asr, String route, String user, String pname, String pcard, String ptel) {
		Booking b = new Booking();
		b.id = seq++;
		b.pay = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + b.id;
		b.order = route.isEmpty() ? "" : route + b.pay;
		b.asr = asr;
		b.doc = s(d, "id");
		b.hosp = hospOf(d);
		b.day = day;
		b.queue = n;
		b.fee = fee(d);
		b.user = user;
		b.pname = pname;
		b.pcard = pcard;
		b.ptel = ptel;
		bookings.add(b);
		return b;
	}

	/** 各支付接口共用：校验排班、号源、金额，扣余额或积分，生成预约 */
	private Booking book(P p, String route) {
		String[] a = p.get("ASRowId").split("_");
		JsonObject d = a.length < 2 ? null : find("doctors", "id", a[0].substring(1));
		LocalDate day = d == null ? null : date(a[1]);
		if (day == null) {
			throw fail("排班信息不存在");
		}
		String hosp = hospOf(d), per = a.length > 2 ? a[2] : null, q = p.get("queueNo");
		JsonObject h = find("hospitals", "hospid", hosp), u = user(p.get("userMobile"));
		if (!p.get("hospitalId").isEmpty() && !hosp.equals(p.get("hospitalId"))) {
			throw fail("排班信息与医院不符");
		}
		if ("2".equals(s(h, "status"))) {
			throw fail(s(h, "reason"));
		}
		if (!days().contains(day)) {
			throw fail("该日期不可预约");
		}
		if (!s(d, "stop").isEmpty()) {
			throw fail("该医生已停诊：" + s(d, "stop"));
		}
		if (p.get("PatientName").isEmpty() || p.get("PatientCardNo").isEmpty()) {
			throw fail("请选择就诊人");
		}
		if (bookings.stream().anyMatch(b -> b.active() && b.doc.equals(s(d, "id")) && b.day.equals(day) && b.pcard.equalsIgnoreCase(p.get("PatientCardNo")))) {
			throw fail("该就诊人已预约此医生当天的号，请勿重复预约");
		}
		List<Integer> f = new ArrayList<>();
		boolean on = false;
		for (String x : PERS) {
			if (per == null || per.equals(x)) {
				f.addAll(free(d, day, x));
				on |= works(d, day, x);
			}
		}
		if (!on) {
			throw fail("该医生当天此时段不出诊");
		}
		if (f.isEmpty()) {
			throw fail("号源已满");
		}
		if (!q.isEmpty() && !f.contains(q.matches("\\d+") ? Integer.valueOf(q) : -1)) {
			throw fail("该号已被预约，请重新选择");
		}
		BigDecimal fee = fee(d), acc = dec(p.get("moneyAccount")), other = dec(p.get("money"));
		if (route.isEmpty() || hosp.equals(QU)) {
			acc = other = BigDecimal.ZERO;
		} else if (acc.add(other).compareTo(fee) != 0) {
			throw fail("挂号金额有误，应为" + fee.toPlainString() + "元");
		}
		int pts = "CMJ".equals(route) ? toPoints(other) : 0;
		if (!route.isEmpty() && u == null) {
			throw fail("请先注册登录");
		}
		if (acc.signum() > 0 && acc.compareTo(new BigDecimal(s(u, "balance"))) > 0) {
			throw fail("账户余额不足");
		}
		if (pts > 0 && (!u.has("points") || u.get("points").getAsInt() < pts)) {
			throw fail("积分不足");
		}
		if (u != null) {
			u.addProperty("balance", new BigDecimal(s(u, "balance")).subtract(acc).setScale(2, RoundingMode.HALF_UP).toPlainString());
			if (pts > 0) {
				u.addProperty("points", u.get("points").getAsInt() - pts);
			}
		}
		Booking b = booking(d, day, q.isEmpty() ? f.get(0) : Integer.parseInt(q), p.get("ASRowId"), route, p.get("userMobile"),
				p.get("PatientName"), p.get("PatientCardNo"), p.get("PatientMobile"));
		b.acc = acc;
		b.points = pts;
		b.status = !route.isEmpty() && !hosp.equals(QU) && (other.signum() == 0 || pts > 0) ? "M" : "I";
		return b;
	}

	private String status(Booking b) {
		return b.active() && b.day.isBefore(LocalDate.now()) ? "A" : b.status;
	}

	/** 预约说明：费用:<数字> 与 序号:<数字> 供客户端解析 */
	private String msg(Booking b) {
		JsonObject d = find("doctors", "id", b.doc);
		return String.format("%s医院:%s 科室:%s 医生:%s 就诊时间:%s %s %s 费用:%s元 序号:%d", b.active() ? "预约成功！" : "预约已取消。",
				s(find("hospitals", "hospid", b.hosp), "name"), s(dept(d), "deptdesc"), s(d, "name"), b.day, cn(per(d, b.queue)), label(d, b.queue),
				b.fee.toPlainString(), b.queue);
	}

	private Booking byId(String id) {
		return bookings.stream().filter(b -> ("" + b.id).equals(id)).findFirst().orElse(null);
	}

	/** 取消并退回余额与积分；不能取消时返回原因 */
	private String cancel(Booking b) {
		if (!b.active()) {
			return "该预约已取消";
		}
		if (!b.day.isAfter(LocalDate.now())) {
			return "就诊当天及以前的预约不能取消";
		}
		b.status = "X";
		JsonObject u = user(b.user);
		if (u != null) {
			u.addProperty("balance", new BigDecimal(s(u, "balance")).add(b.acc).setScale(2, RoundingMode.HALF_UP).toPlainString());
			if (b.points > 0) {
				u.addProperty("points", u.get("points").getAsInt() + b.points);
			}
		}
		return null;
	}

	private static String refund(Booking b) {
		return "退回余额" + b.acc.toPlainString() + "元" + (b.points > 0 ? "、积分" + b.points : "");
	}

	private Object cancelPay(P p, String route) {
		Booking b = byId(p.get("hisOrderNo"));
		if (b == null) {
			b = bookings.stream().filter(x -> !x.order.isEmpty() && x.order.equals(p.get("orderId"))).findFirst().orElse(null);
		}
		String e = b == null || !b.order.replaceAll("[^A-Z].*", "").equals(route) ? "订单不存在" : cancel(b);
		return e == null ? obj("code", "ok", "msg", "取消成功，" + refund(b)) : err(e);
	}

	private Object orderMessage(P p) {
		Booking b = byId(p.get("hisOrderId"));
		for (Booking x : bookings) {
			if (b == null && x.asr.equals(p.get("hisOrderId"))) {
				b = x;
			}
		}
		return obj("msg", b == null ? "订单不存在" : msg(b));
	}

	private Object wxPay(P p) {
		Booking b = book(p, "CMWX");
		String nonce = Long.toHexString(RND.nextLong()), ts = "" + System.currentTimeMillis() / 1000;
		// The prepayid is built here from the booking's pay number rather than obtained from
		// WeChat Pay. The sign is the uppercase hex of a Java hashCode over the pay number, nonce
		// and timestamp, not the keyed MD5 or HMAC-SHA256 signature over sorted fields that WeChat
		// Pay uses.
		return ok("ok", obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "YOUR_WX_PARTNER_ID", "prepayid", "wx" + b.pay, "package", "Sign=WXPay",
				"noncestr", nonce, "timestamp", ts, "sign", Integer.toHexString((b.pay + nonce + ts).hashCode()).toUpperCase(Locale.US)));
	}

	private int toPoints(BigDecimal money) {
		return money.multiply(seed.get("pointsPerYuan").getAsBigDecimal()).setScale(0, RoundingMode.CEILING).intValue();
	}

	private Object points(P p) {
		JsonObject u = user(p.get("userMobile"));
		return u == null || !u.has("points") ? err("您不是移动用户")
				: ok("ok", obj("totalIntegral", s(u, "points"), "moneyToIntegral", "" + toPoints(dec(p.get("money")))));
	}

	private Object pointsPay(P p) {
		try {
			return ok("ok", obj("registerOrderMsg", msg(book(p, "CMJ"))));
		} catch (IllegalStateException e) {
			return obj("code", "error", "msg", e.getMessage(), "data", new JsonObject());
		}
	}

	private Object aliPay(P p) {
		try {
			book(p, "CMA").pay = p.get("orderNo");
			return "0";
		} catch (IllegalStateException e) {
			return e.getMessage();
		}
	}

	private Object history(P p, String hosp) {
		JsonArray a = new JsonArray();
		for (int i = bookings.size() - 1; i >= 0; i--) {
			Booking b = bookings.get(i);
			if (b.hosp.equals(hosp) && b.user.equals(p.get("userMobile")) && b.pcard.equalsIgnoreCase(p.get("patientCardNo"))) {
				JsonObject d = find("doctors", "id", b.doc);
				a.add(obj("deptCode", s(d, "dept"), "deptName", s(dept(d), "deptdesc"), "doctorName", s(d, "name"), "doctorNo", b.doc,
						"doctorTitle", s(d, "title"), "hisOrderId", "" + b.id, "hospitalId", hosp, "hospitalName", s(find("hospitals", "hospid", hosp), "name"),
						"memo", msg(b), "registerType", b.active() ? "0" : "1", "moneyAll", b.fee.toPlainString(), "myOrderId", b.order, "payOrderId", b.pay,
						"startDate", b.day + " " + cn(per(d, b.queue))));
			}
		}
		return obj("code", "ok", "msg", "查询成功", "ok", true, "data", obj("list", a));
	}

	// ---- 用户 ----

	private Object login(P p) {
		JsonObject u = user(p.get("mobile"));
		return u == null ? obj("code", "missMatch", "msg", "该手机号未注册")
				: ok("OK", obj("userid", u.get("userid"), "nickname", s(u, "nickname"), "mobile", s(u, "mobile")));
	}

	private Object vcode(P p) {
		if (!p.get("mobile").matches("1\\d{10}")) {
			return err("手机号码格式不正确");
		}
		String code = String.format("%06d", RND.nextInt(1000000));
		CODES.put(p.get("mobile"), code);
		return ok("OK", code);
	}

	private Object register(P p) {
		String m = p.get("mobile");
		if (!m.matches("1\\d{10}")) {
			return err("手机号码格式不正确");
		}
		if (p.get("vcode").isEmpty() || !p.get("vcode").equals(CODES.get(m))) {
			return err("验证码错误");
		}
		if (p.get("nickName").isEmpty() || p.get("idCard").isEmpty()) {
			return err("请填写姓名和身份证号");
		}
		CODES.remove(m);
		JsonObject u = user(m);
		if (u == null) {
			u = obj("userid", seed.getAsJsonArray("users").size() + 1, "mobile", m, "balance", "0.00", "orders", new JsonArray(), "visits", new JsonArray());
			seed.getAsJsonArray("users").add(u);
		}
		u.addProperty("nickname", p.get("nickName"));
		u.addProperty("idNum", p.get("idCard"));
		u.addProperty("healthInsurance", p.get("treatementCard"));
		u.addProperty("invitationMobile", p.get("invitationMobile"));
		return obj("code", "OK", "msg", "注册成功");
	}

	private Object userInfo(P p) {
		JsonObject u = find("users", "userid", p.get("userid"));
		if (u == null) {
			return err("用户不存在");
		}
		JsonObject o = obj("nickname", s(u, "nickname"));
		for (String k : new String[]{"idNum", "healthInsurance"}) {
			if (!s(u, k).isEmpty()) {
				o.addProperty(k, s(u, k));
			}
		}
		return ok("OK", o);
	}

	private Object updateUser(P p) {
		JsonObject u = find("users", "userid", p.get("userid"));
		if (u == null || !s(u, "mobile").equals(p.get("mobile"))) {
			return err("用户不存在");
		}
		u.addProperty("nickname", p.get("nickName"));
		u.addProperty("idNum", p.get("idCard"));
		if (p.containsKey("treatementCard")) {
			u.addProperty("healthInsurance", p.get("treatementCard"));
		}
		return obj("code", "OK", "msg", "保存成功");
	}

	private Object account(P p) {
		JsonObject u = user(p.get("userMobile"));
		return u == null ? err("账户不存在")
				: ok("OK", obj("znum", s(u, "balance"), "cdate", System.currentTimeMillis(), "hb", "0", "id", u.get("userid"), "openid", ""));
	}

	private Object orderCount(P p) {
		JsonObject u = user(p.get("userMobile"));
		if (u == null) {
			return err("账户不存在");
		}
		int n = 0;
		for (JsonElement e : u.getAsJsonArray("orders")) {
			n += e.getAsJsonObject().get("claimed").getAsBoolean() ? 0 : 1;
		}
		return ok("ok", obj("orderCount", "" + n));
	}

	private Object feedBack(P p) {
		if (p.get("info").isEmpty()) {
			return err("反馈内容不能为空");
		}
		feedback.add(p);
		return obj("code", "OK", "msg", "提交成功，感谢您的反馈！");
	}

	private Object visits(P p, String kind, String type) {
		JsonObject u = find("users", "userid", p.get("userid"));
		JsonArray a = new JsonArray();
		for (JsonElement e : u == null ? new JsonArray() : u.getAsJsonArray("visits")) {
			JsonObject v = e.getAsJsonObject();
			if (s(v, "kind").equals(kind) && s(v, "type").equals(type)) {
				a.add(obj("id", s(v, "id"), "depname", s(v, "depname"), "indate", s(v, "indate")));
			}
		}
		return ok("OK", a);
	}

	// ---- 医院、科室 ----

	private Object hospitals(P p) {
		JsonArray a = new JsonArray();
		for (JsonObject h : all("hospitals", null, null)) {
			JsonObject c = h.deepCopy();
			c.addProperty("image", s(h, "hospid") + ".png");
			a.add(c);
		}
		return ok("OK", a);
	}

	private Object hospitalInfo(P p) {
		JsonObject h = find("hospitals", "hospid", p.get("hospId"));
		return h == null ? err("无此医院信息") : ok("OK", h);
	}

	private Object floors(P p) {
		Map<String, StringBuilder> m = new TreeMap<>();
		for (JsonObject d : depts(p.get("hospid"))) {
			if (s(d, "build").equals(p.get("build"))) {
				String n = s(d, "deptdesc").replace("门诊", "");
				StringBuilder b = m.computeIfAbsent(s(d, "floor"), k -> new StringBuilder());
				b.append(b.length() > 0 ? "、" : "").append("<a href=\"").append(n).append("\">").append(n).append("</a>");
			}
		}
		JsonArray a = new JsonArray();
		m.forEach((f, b) -> a.add(obj("name", f + "：" + b, "id", a.size() + 1)));
		return ok("OK", a);
	}

	private Object departments(P p) {
		List<JsonObject> l = depts(p.get("hospId"));
		return l.isEmpty() ? err("该医院暂无科室信息") : ok("ok", array(l));
	}

	private Object depInfo(P p) {
		for (JsonObject d : depts(p.get("hospId"))) {
			if (s(d, "deptdesc").replace("门诊", "").equals(p.get("depName").replace("门诊", ""))) {
				JsonObject o = obj("info", s(d, "info"));
				if (!s(d, "img").isEmpty()) {
					o.addProperty("img", s(d, "img"));
				}
				JsonArray a = new JsonArray();
				a.add(o);
				return ok("OK", a);
			}
		}
		return err("科室暂无详情");
	}

	// ---- 检验、检查 ----

	private JsonObject test(String id) {
		for (JsonObject pt : all("patients", null, null)) {
			for (JsonElement e : pt.getAsJsonArray("tests")) {
				if (s(e.getAsJsonObject(), "id").equals(id)) {
					JsonObject t = e.getAsJsonObject().deepCopy();
					t.add("patient", pt);
					return t;
				}
			}
		}
		return null;
	}

	private Object lab(P p) {
		StringBuilder b = new StringBuilder();
		String m = p.get("method"), wrap = "<%1$sResponse xmlns=\"http://tempuri.org/\"><%1$sResult>%2$s</%1$sResult></%1$sResponse>";
		String gram = "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><%1$s>%2$s</%1$s></diffgr:diffgram>";
		JsonObject t = test(p.get("GetReportInfo".equals(m) ? "ResRowId" : "TSRowId"));
		if ("GetTestSet".equals(m)) {
			JsonObject pt = find("patients", "RegNo", p.get("debtor"));
			int n = 0;
			for (JsonElement e : pt == null ? new JsonArray() : pt.getAsJsonArray("tests")) {
				JsonObject ts = e.getAsJsonObject();
				if (p.get("ReportType").isEmpty() || p.get("ReportType").equals(s(ts, "type"))) {
					n++;
					b.append("<QryTestSet><ReturnValue>OK</ReturnValue><TSRowId>").append(s(ts, "id")).append("</TSRowId><TSName>").append(esc(s(ts, "name")))
							.append("</TSName><Specimen>").append(esc(s(ts, "specimen"))).append("</Specimen><CollDT>").append(s(ts, "coll"))
							.append("</CollDT><Status>").append(s(ts, "status")).append("</Status></QryTestSet>");
				}
			}
			String rows = pt == null ? "<QryTestSet><ReturnValue>系统无此登记号</ReturnValue></QryTestSet>" : "<Count>" + n + "</Count>" + b;
			return soap(String.format(wrap, "GetTestSet", String.format(gram, "TestSetDataSet", rows)));
		} else if ("GetReportInfo".equals(m)) {
			JsonObject pt = t == null ? null : t.getAsJsonObject("patient");
			return soap(String.format(wrap, "GetReportInfo", pt == null ? "0^未知^未知^未知" : esc(String.join("^", s(pt, "RegNo"), s(pt, "PatName"), s(pt, "PatSex"), s(pt, "PatAge"), s(t, "name")))));
		} else if ("GetTestSetResult".equals(m)) {
			for (JsonElement e : t == null ? new JsonArray() : t.getAsJsonArray("results")) {
				JsonArray r = e.getAsJsonArray();
				String[] v = new String[6];
				for (int i = 0; i < 6; i++) {
					v[i] = esc(r.get(i).getAsString());
				}
				String flag = "";
				if (v[5].contains("~") && v[3].matches("[\\d.]+")) {
					BigDecimal x = new BigDecimal(v[3]);
					String[] lim = v[5].split("~");
					flag = x.compareTo(new BigDecimal(lim[0])) < 0 ? "L" : x.compareTo(new BigDecimal(lim[1])) > 0 ? "H" : "N";
				}
				b.append("<QryTestSetResult><TestCode>").append(v[0]).append("</TestCode><TestName>").append(v[1]).append("</TestName><TestSync>").append(v[2])
						.append("</TestSync><Result>").append(v[3]).append("</Result>").append(v[4].isEmpty() ? "" : "<Unit>" + v[4] + "</Unit>")
						.append(flag.isEmpty() ? "" : "<ResFlag>" + flag + "</ResFlag>").append(v[5].isEmpty() ? "" : "<Ranges>" + v[5] + "</Ranges>").append("</QryTestSetResult>");
			}
			return soap(String.format(wrap, "GetTestSetResult", String.format(gram, "TestSetResultDataSet", "<Count>" + (t == null ? 0 : t.getAsJsonArray("results").size()) + "</Count>" + b)));
		}
		return null;
	}

	private static String soap(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private Object checks(P p) {
		JsonObject pt = find("patients", "RegNo", p.get("regNo"));
		if (pt == null) {
			return obj("ok", false, "code", "error", "msg", "无此登记号的检查报告");
		}
		JsonArray l = new JsonArray();
		for (JsonElement e : pt.getAsJsonArray("checks")) {
			JsonObject c = e.getAsJsonObject();
			String[] o = s(c, "ordered").split(" "), r = s(c, "reported").split(" ");
			l.add(obj("OrderName", s(c, "name"), "OrderDate", o[0], "OrderTime", o[1], "RptDate", r[0], "RptTime", r[1], "Diagnose", s(c, "diagnose"),
					"EyeSee", s(c, "eyeSee"), "ExamDesc", s(c, "name"), "StudyNo", s(pt, "RegNo") + "-" + (l.size() + 1), "RegDate", o[0], "RegTime", o[1],
					"OrderDr", s(c, "doctor"), "AppDoc", s(c, "doctor"), "VerifyDoc", s(c, "reporter"), "RegDoc", s(c, "reporter"), "PayType", "自费"));
		}
		JsonObject info = pt.deepCopy();
		info.remove("tests");
		info.remove("checks");
		return obj("ok", true, "code", "ok", "msg", "查询成功", "data", obj("ReportInfo", info, "ReportList", l));
	}

	private Object barcode(P p) {
		JsonObject pt = find("patients", "RegNo", p.get("name"));
		for (int i = 1; pt != null && i <= pt.getAsJsonArray("checks").size(); i++) {
			if (p.get("barcode").equals(s(pt, "RegNo") + "-" + i)) {
				return ok("OK", array(List.of(obj("picture", p.get("barcode") + ".png"))));
			}
		}
		return err("无匹配信息");
	}
}
