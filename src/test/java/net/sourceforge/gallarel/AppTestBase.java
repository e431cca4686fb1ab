/*
 * Base for the Robolectric screen tests. Before each test it starts a BackendServer, points
 * NetWorkConst.URL at it, sets the login user and makes a fresh SimCard; after each test it stops
 * the server. The helpers drive the main looper, read the topmost dialog's text, click its buttons
 * and start activities, so subclasses can wait for asynchronous request results without timing
 * code of their own.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.consts.NetWorkConst;
import net.sourceforge.gallarel.stubs.BackendServer;
import net.sourceforge.gallarel.stubs.ShadowCardIsoDep;
import net.sourceforge.gallarel.stubs.SimCard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starts the back-end stand-in and makes the stand-in card for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public abstract class AppTestBase {
	protected static final String PHONE = "13800138000";
	protected static final String CARD_NO = "3100000000001234";
	protected BackendServer server;
	protected SimCard card;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		// App requests reach this server only because the URL is rewritten before any activity
		// starts.
		NetWorkConst.URL = server.url();
		LoginActivityConst.username = PHONE;
		// The balance is in cents: 1230 is shown as "余额：12.30".
		card = new SimCard(CARD_NO, 1230, "20251231");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the requests run on their threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// The 15-second deadline fails the test with "timed out" instead of hanging. The 10 ms
		// sleep lets request threads progress between looper idles.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A last idle runs callbacks posted in the same turn that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the notice or success dialog on top. */
	protected static String dialogText() {
		Dialog dialog = latestDialog();
		// Gives an empty string when no dialog is showing or it has no msgText view, so
		// waitForDialog keeps polling instead of failing on null.
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.msgText);
		return message == null ? "" : message.getText().toString();
	}

	protected static void waitForDialog(String text) {
		waitFor(() -> dialogText().contains(text));
	}

	protected static void clickDialog(int id) {
		latestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
