/*
 * Stand-in for the app's back-end (the order, payment, load and 补登 server), which can't be had:
 * a small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps its orders in
 * memory and computes every answer from the request and its state. It routes on the body's "tag"
 * (QcFragmentManager, GetInvoiceManager, SendService) or, for the 补登 managers, on "type".
 * Payment is a billing service: orders stay unpaid until a test calls markPaid itself. The 补登
 * orders that the back-end already holds are read from stubs/budeng_orders.csv at start
 * (ordercode,cardpan,amount). The APDUs it returns are the commands that SimCard carries out;
 * each 补登 answer is signed with MD5 over its APDUs (or error code), "&" and AppConst.signKey.
 */
package net.sourceforge.gallarel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.gallarel.cardbag.consts.AppConst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	static final String TERMINAL = "112233445566";
	private static final String ORDERS_FILE = "stubs/budeng_orders.csv";

	/** A top-up order; status 1 waiting for payment .. 8 as OrderNfcActivity reads them. */
	public static class Order {
		public String num, telephone, cardNo, amount, date, chanel = "", status, credentials = "0";
	}

	/** A 补登 order: status "" open, "1" loaded, "0" confirmed as not loaded. */
	public static class Budeng {
		public String code, cardpan, amount, status = "";
	}

	private final HttpServer http;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, Budeng> budeng = new HashMap<String, Budeng>();
	private final File logFolder;
	private int seq;

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		logFolder = Files.createTempDirectory("backend-logs").toFile();
		File file = new File(ORDERS_FILE);
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split(",");
				if (f.length == 3 && !line.startsWith("#")) {
					addBudengOrder(f[0], f[1], f[2]);
				}
			}
		}
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("back-end stand-in at " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The billing service's word that an order is paid: only a test's own call gives it. */
	public synchronized void markPaid(String orderNum) {
		orders.get(orderNum).status = "2";
	}

	/** The billing service's word that a payment failed: only a test's own call gives it. */
	public synchronized void markPaymentFailed(String orderNum) {
		orders.get(orderNum).status = "3";
	}

	public synchronized Order order(String orderNum) {
		return orders.get(orderNum);
	}

	public synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	public synchronized void addBudengOrder(String code, String cardpan, String amount) {
		Budeng b = new Budeng();
		b.code = code;
		b.cardpan = cardpan;
		b.amount = amount;
		budeng.put(code, b);
	}

	public synchronized Budeng budengOrder(String code) {
		return budeng.get(code);
	}

	/** Where the log files that SendService posts are kept. */
	public File logFolder() {
		return logFolder;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		try {
			answer = answer(new JSONObject(body)).toString();
		} catch (JSONException | RuntimeException e) {
			answer = "{\"result\":\"99\",\"description\":\"请求无效\"}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	public synchronized JSONObject answer(JSONObject req) throws JSONException, IOException {
		String tag = req.optString("tag");
		Order o = orders.get(req.optString("order_num", req.optString("order_no")));
		if ("A0".equals(tag)) {
			return createOrder(req);
		} else if ("A8".equals(tag)) {
			return listOrders(req.optString("card_no"), Integer.parseInt(req.optString("page", "1")));
		} else if ("LOG".equals(tag)) {
			File file = new File(logFolder, req.optString("user") + "_" + new File(req.optString("name")).getName());
			Files.write(file.toPath(), req.optString("content").getBytes(StandardCharsets.UTF_8));
			return ok();
		} else if ("A11".equals(tag)) {
			return apdu("00A40000023F01,0084000004");
		} else if ("A3".equals(tag)) {
			String result = req.optString("result");
			return result.length() == 12 && result.endsWith("9000")
					? apdu("0082000008" + CardCrypto.cryptogram(result.substring(0, 8)))
					: fail("01", "随机数无效");
		} else if (req.has("type")) {
			return budeng(req, req.optString("type"));
		} else if (o == null) {
			return fail("99", "订单不存在");
		} else if ("A9".equals(tag) || "A1".equals(tag)) {
			if (!"1".equals(o.status)) {
				return fail("01", "订单状态不允许支付");
			}
			o.chanel = "A1".equals(tag) ? "1" : req.optString("pay_chanel");
			return "A9".equals(tag) ? fail("03", "等待支付结果") : wxParams(o);
		} else if ("A2".equals(tag)) {
			return fail("1".equals(o.status) ? "02" : "3".equals(o.status) ? "01" : "00", "");
		} else if ("A4".equals(tag)) {
			return apdu(initializeForLoad(req.optString("jyje")));
		} else if ("A5".equals(tag) || "A00".equals(tag)) {
			// The app sends tag A5 for the test order too; that order is created ready to load.
			if (!"2".equals(o.status) || "A00".equals(tag) && !"0.00".equals(o.amount)) {
				return fail("01", "订单不能圈存");
			}
			String credit = credit(req.optString("result"), o.amount);
			return credit == null ? fail("01", "圈存初始化无效") : apdu(credit);
		} else if ("A6".equals(tag)) {
			o.status = "00".equals(req.optString("status")) ? "6" : "4";
			return ok();
		} else if ("A7".equals(tag)) {
			if (!"4".equals(o.status) && !"8".equals(o.status)) {
				return fail("01", "该订单不能退款");
			}
			o.status = "7";
			return ok();
		} else if ("A13".equals(tag)) {
			if (!"6".equals(o.status) || !"0".equals(o.credentials)) {
				return fail("01", "该订单不能领取发票");
			}
			o.credentials = "1";
			return ok();
		}
		return fail("99", "未知请求");
	}

	private JSONObject createOrder(JSONObject req) throws JSONException {
		Order o = new Order();
		Date now = new Date();
		o.num = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now) + String.format("%04d", ++seq);
		o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
		o.telephone = req.optString("telephone");
		o.cardNo = req.optString("card_no");
		o.amount = req.optString("amount");
		o.status = "0.00".equals(o.amount) ? "2" : "1";
		orders.put(o.num, o);
		long loaded = 0;
		for (Order x : orders.values()) {
			if (x.cardNo.equals(o.cardNo) && "6".equals(x.status)) {
				loaded += CardCrypto.cents(x.amount);
			}
		}
		return ok().put("order_num", o.num).put("order_date", o.date)
				.put("balance", java.math.BigDecimal.valueOf(loaded, 2).toString());
	}

	private JSONObject listOrders(String cardNo, int page) throws JSONException {
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.cardNo.equals(cardNo)) {
				mine.add(0, o);
			}
		}
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) {
			Order o = mine.get(i);
			data.put(new JSONObject().put("order_num", o.num).put("amount", o.amount).put("order_date", o.date)
					.put("order_chanel", o.chanel).put("order_status", o.status).put("credentials", o.credentials));
		}
		return ok().put("data_count", String.valueOf(mine.size())).put("data", data);
	}

	private JSONObject wxParams(Order o) throws JSONException {
		String nonce = CardCrypto.md5Hex(o.num + seq).substring(0, 16);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String prepay = "wx" + CardCrypto.md5Hex(o.num + o.amount).substring(0, 20);
		String sign = CardCrypto.md5Hex("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&prepayid="
				+ prepay + "&timestamp=" + timestamp);
		return ok().put("order_num", o.num).put("appid", "YOUR_WX_APP_ID").put("noncestr", nonce)
				.put("package", "Sign=WXPay").put("timestamp", timestamp).put("partnerid", "0000000000")
				.put("prepayid", prepay).put("sign", sign);
	}

	/**
	 * CREDIT FOR LOAD for the card's answer to INITIALIZE FOR LOAD (balance 4, counter 2, key
	 * version 1, algorithm 1, random 4, MAC1 4), or null when MAC1 is not for this amount.
	 */
	private String credit(String prepared, String amount) {
		if (prepared.length() < 32) {
			return null;
		}
		String balance = prepared.substring(0, 8), counter = prepared.substring(8, 12);
		String random = prepared.substring(16, 24), mac1 = prepared.substring(24, 32);
		String amountHex = CardCrypto.hex(CardCrypto.cents(amount), 8);
		if (!CardCrypto.mac(random + counter + balance + amountHex + "02" + TERMINAL).equals(mac1)) {
			return null;
		}
		String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		String date = now.substring(0, 8), time = now.substring(8);
		String mac2 = CardCrypto.mac(random + counter + amountHex + "02" + TERMINAL + date + time);
		return "805200000B" + date + time + mac2 + "04";
	}

	/** INITIALIZE FOR LOAD of the e-wallet (key index 01) for the amount in yuan at this terminal. */
	private static String initializeForLoad(String amount) {
		return "805000020B01" + CardCrypto.hex(CardCrypto.cents(amount), 8) + TERMINAL + "10";
	}

	/** UPDATE BINARY of the expiry in 0015, with the MAC over the card's challenge. */
	private static String validityUpdate(String challenge, String expiry) {
		String header = "04D6951808";
		return header + expiry + CardCrypto.mac(challenge + header + expiry);
	}

	private JSONObject budeng(JSONObject req, String type) throws JSONException {
		String data0015 = req.optString("data0015");
		String expiry = data0015.length() >= 56 ? data0015.substring(48, 56) : "";
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar cal = Calendar.getInstance();
		String today = day.format(cal.getTime());
		cal.add(Calendar.YEAR, 1);
		String nextYear = day.format(cal.getTime());
		if ("2602".equals(type)) {
			String apdu = validityUpdate(req.optString("cardRan"), nextYear);
			return signed(success(type).put("apdu", apdu), apdu);
		} else if ("2604".equals(type)) {
			return signed(success(type).put("errorCode", "0000"), "0000");
		}
		Budeng b = budeng.get(req.optString("ordercode"));
		if (b == null || "1".equals(b.status)) {
			return refused(type, b == null ? "订单不存在" : "订单已完成补登");
		}
		if ("2603".equals(type) || "2605".equals(type)) {
			if (!b.cardpan.equals(req.optString("cardpan"))) {
				return refused(type, "卡号与订单不符");
			}
			String apdu = expiry.compareTo(today) >= 0 ? "9000" : validityUpdate(req.optString("cardRan"), nextYear);
			String prepare = initializeForLoad(b.amount);
			return signed(success(type).put("apdu", apdu).put("prepare_apdu", prepare), apdu + prepare);
		} else if ("2703".equals(type)) {
			String credit = credit(req.optString("dataResult"), b.amount);
			return credit == null ? refused(type, "圈存初始化无效") : signed(success(type).put("apdu", credit), credit);
		} else if ("2704".equals(type)) {
			b.status = req.optString("status");
			return signed(success(type).put("errorCode", "0000"), "0000");
		}
		return refused(type, "未知请求");
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", "00").put("description", "");
	}

	private static JSONObject fail(String result, String description) throws JSONException {
		return new JSONObject().put("result", result).put("description", description);
	}

	private JSONObject apdu(String apdu) throws JSONException {
		return ok().put("APDU", apdu).put("APDUMAC", CardCrypto.md5Hex(apdu + AppConst.transKey));
	}

	private static JSONObject success(String type) throws JSONException {
		return new JSONObject().put("return_code", "SUCCESS").put("result_code", "SUCCESS").put("type", type);
	}

	private static JSONObject signed(JSONObject answer, String data) throws JSONException {
		return answer.put("sign", CardCrypto.md5Hex(data + "&" + AppConst.signKey));
	}

	private static JSONObject refused(String type, String why) throws JSONException {
		return new JSONObject().put("return_code", "SUCCESS").put("result_code", "FAIL").put("type", type)
				.put("err_code_des", why);
	}
}
