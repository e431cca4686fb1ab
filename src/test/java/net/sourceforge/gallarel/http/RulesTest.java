/*
 * Tests the rules that sit between the back-end and the app's screens. HttpsAsyncTask cuts and
 * cleans each answer before it reaches a TLSReqListener, whose success, error and cancel calls are
 * recorded in calls. MyHttpsClient.httpsExcute is run against local HTTP servers that send
 * chunked, failing or empty replies. The card-text helpers and the MAC and sign checks of
 * QcFragmentManager and ValidateManager are also covered; those managers report through a
 * main-looper handler whose message codes are collected in messages. AppConst.transKey is static
 * state, so the test that sets it puts it back.
 */
package net.sourceforge.gallarel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.gallarel.cardbag.business.interfaces.BlvMsgConvert;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.ui.biz.QcFragmentManager;
import net.sourceforge.gallarel.cardbag.ui.biz.ValidateManager;
import net.sourceforge.gallarel.commons.BizTools;
import net.sourceforge.gallarel.commons.PhoneUtil;
import net.sourceforge.gallarel.stubs.CardCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The rules that every back-end answer passes through. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Each listener callback appends one line here, in the order the callbacks arrive.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final TLSReqListener listener = new TLSReqListener() {
		public void onReqStart() {
		}

		public void onReqProcessing(int id, String message) {
		}

		public void onReqSucceeded(String response, String operType) {
			calls.add("ok " + operType + " " + response);
		}

		public void onReqError(String error, String operType) {
			calls.add("error " + operType + " " + error);
		}

		public void onReqCanceled(String operType) {
			calls.add("cancel " + operType);
		}
	};

	private final List<Integer> messages = new ArrayList<Integer>();

	/** A handler on the main looper that keeps the what of each message it gets. */
	private Handler recorder() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
	}

	@Test
	public void answerIsCutAtItsLastBraceAndLosesBackslashes() {
		HttpsAsyncTask task = new HttpsAsyncTask(listener, "A2");
		// The text holds a\\b with a \r\n after the closing brace. Everything after the last brace
		// is cut, and every backslash is removed, giving "ab".
		task.onPostExecute("{\"result\":\"00\",\"d\":\"a\\\\b\"}\r\n");
		// An answer with no brace, like the empty one below, becomes the error message 服务器返回无效！.
		task.onPostExecute("no answer");
		task.onPostExecute("");
		task.onCancelled("");
		assertEquals("[ok A2 {\"result\":\"00\",\"d\":\"ab\"}, error A2 服务器返回无效！, error A2 服务器返回无效！, cancel A2]",
				calls.toString());
	}

	@Test
	public void answerOfUnknownLengthIsJoinedInOrder() throws Exception {
		StringBuilder body = new StringBuilder();
		// About 30000 characters of "0,1,2,…", so the reply spans many 1000-byte pieces.
		for (int i = 0; body.length() < 30000; i++) {
			body.append(i).append(',');
		}
		final byte[] bytes = body.toString().getBytes("UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// A length of 0 makes the JDK server send the body chunked, with no Content-Length,
			// and each 1000-byte piece is flushed on its own.
			exchange.sendResponseHeaders(200, 0);
			for (int i = 0; i < bytes.length; i += 1000) {
				exchange.getResponseBody().write(bytes, i, Math.min(1000, bytes.length - i));
				exchange.getResponseBody().flush();
			}
			exchange.close();
		});
		http.start();
		try {
			byte[] answer = MyHttpsClient.httpsExcute("http://127.0.0.1:" + http.getAddress().getPort() + "/",
					"{}".getBytes(), MyHttpsClient.TYPE_HTTP);
			assertEquals(body.toString(), new String(answer, "UTF-8"));
		} finally {
			http.stop(0);
		}
	}

	/** Answers one request on a local socket with the given raw HTTP reply, then hangs up. */
	private static String serveOnce(String reply) throws Exception {
		// Port 0 takes any free port; the backlog of 1 is enough because the thread accepts a
		// single connection and closes both sockets after replying.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (ServerSocket s = socket; Socket c = s.accept()) {
				c.getInputStream().read(new byte[4096]);
				c.getOutputStream().write(reply.getBytes("UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	@Test
	public void failedAnswersAreErrorsAndAnEmptyAnswerIsEmpty() throws Exception {
		// Both replies must throw IOException: a 500 status, and a Content-Length of 100 over a
		// shorter body that ends when the socket closes.
		String[] failures = { "HTTP/1.1 500 Server Error\r\nContent-Length: 5\r\n\r\nerror",
				"HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"result\":\"00\"" };
		for (String reply : failures) {
			try {
				MyHttpsClient.httpsExcute(serveOnce(reply), "{}".getBytes(), MyHttpsClient.TYPE_HTTP);
				fail(reply);
			} catch (IOException expected) {
			}
		}
		// No Content-Length and a closed connection mean an empty body, which must give a
		// zero-length array rather than an error.
		String empty = serveOnce("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n");
		assertEquals(0, MyHttpsClient.httpsExcute(empty, "{}".getBytes(), MyHttpsClient.TYPE_HTTP).length);
	}

	@Test
	public void cardTextLosesOnlyItsPaddingAndFramesRebuildAsRead() {
		// Read as two-byte characters: 4eff gives 仿, 0041 gives A, and the trailing ff padding is
		// dropped.
		assertEquals("仿A", BizTools.readHexInfo("4eff0041ffffff"));
		BlvMsgConvert frame = new BlvMsgConvert();
		String msg = "0A" + "01" + "41424344" + "000000" + "9000";
		// analyze must accept the frame, decode 41424344 as the text "ABCD", and assembly must
		// give back exactly the string it read.
		assertTrue(frame.analyze(msg));
		assertEquals("ABCD", frame.getDeviceType());
		assertEquals(msg, frame.assembly());
	}

	@Test
	public void readingTheMacLeavesTheUsersWifiAsItWas() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// switched on, connected to no network
		ConnectivityManager networks = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set as available but disconnected, so wifi is on yet joined to no
		// network.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED);
			// The type name is set by reflection so that code reading getTypeName sees WIFI or
			// MOBILE.
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(networks).setNetworkInfo(type, info);
		}
		wifi.setWifiEnabled(true);
		// Whatever this call does to read the address, wifi must still be enabled afterwards.
		PhoneUtil.getLocalMacAddress(RuntimeEnvironment.getApplication());
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void apduMacIsCheckedAgainstTheTransKey() {
		QcFragmentManager manager = new QcFragmentManager(RuntimeEnvironment.getApplication(), recorder());
		AppConst.transKey = "K1";
		try {
			// The MAC is the MD5 hex of the APDU followed by transKey, the same form the server's
			// apdu() sends.
			String mac = CardCrypto.md5Hex("0084000004K1");
			assertTrue(manager.checkAPDU("0084000004", mac));
			// Upper and lower case of the same MAC must both pass.
			assertTrue(manager.checkAPDU("0084000004", mac.toLowerCase()));
			assertFalse(manager.checkAPDU("0084000008", mac));
			manager.parseGetRandomRes("{\"result\":\"00\",\"APDU\":\"0084000004\",\"APDUMAC\":\"" + mac + "\"}");
			manager.parseGetRandomRes("{\"result\":\"00\",\"APDU\":\"0084000008\",\"APDUMAC\":\"" + mac + "\"}");
			manager.parseGetRandomRes("{\"result\":\"01\",\"description\":\"no\"}");
			manager.parseGetRandomRes("not json");
		} finally {
			AppConst.transKey = "";
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first parse is good and sends 114; the wrong MAC, result "01" and the non-JSON
		// text each send 115.
		assertEquals("[114, 115, 115, 115]", messages.toString());
	}

	@Test
	public void activationAnswerIsCheckedOverItsApdu() {
		String apdu = "04D69518080000000000000000";
		// The sign is the MD5 hex of apdu, "&" and signKey, the form the server's signed() uses
		// for its replies.
		String sign = CardCrypto.md5Hex(apdu + "&" + AppConst.signKey);
		new ValidateManager(RuntimeEnvironment.getApplication(), recorder()).onReqSucceeded(
				"{\"return_code\":\"SUCCESS\",\"result_code\":\"SUCCESS\",\"apdu\":\"" + apdu + "\",\"sign\":\"" + sign + "\"}", "A93");
		shadowOf(Looper.getMainLooper()).idle();
		// A matching sign over the apdu makes ValidateManager send exactly one message, 5.
		assertEquals("[5]", messages.toString());
	}
}
