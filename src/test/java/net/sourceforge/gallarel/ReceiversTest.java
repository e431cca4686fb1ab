/*
 * Runs two broadcast receivers directly, with no broadcast sent. The SIM test swaps in a
 * SecurityManager that turns System.exit into an exception, so the stored login can be checked
 * after the receiver tries to end the process. The manager is removed again in finally. The
 * AddCardReceiver test feeds it one intent per msg_type and collects, on the main looper, what its
 * handler is sent.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.gallarel.cardbag.ui.SimStateReceive;
import net.sourceforge.gallarel.cardbag.ui.receiver.AddCardReceiver;
import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/** Lets the test go on where the receiver would end the process. */
	private static class NoExit extends SecurityManager {
		/**
		 * Left empty so every permission check passes; otherwise installing the manager could
		 * refuse actions the test and Robolectric need.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		/**
		 * System.exit consults checkExit before ending the JVM, so throwing here ends the
		 * receiver's exit with a SecurityException carrying the status, such as "exit 0".
		 */
		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void simAbsentClearsTheLogin() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesTools.setPreferenceValue(app, "userName", "13800138000", Constants.TYPE_STRING);
		SharedPreferencesTools.setPreferenceValue(app, "password", "secret", Constants.TYPE_STRING);
		// An absent SIM is the state under which this receiver clears the login and exits.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		System.setSecurityManager(new NoExit());
		try {
			new SimStateReceive().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED"));
			fail("the receiver goes on to exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Both stored values must already read as "" when the exit is attempted.
		assertEquals("", SharedPreferencesTools.getPreferenceValue(app, "userName", Constants.TYPE_STRING));
		assertEquals("", SharedPreferencesTools.getPreferenceValue(app, "password", Constants.TYPE_STRING));
	}

	@Test
	public void addCardReceiverRelaysListedTypes() {
		final List<String> got = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + ":" + msg.arg1);
			}
		};
		AddCardReceiver receiver = new AddCardReceiver(handler);
		// Type 7 is left out of the expected list, so the receiver drops it. Only 111 passes
		// update_progress on as arg1 (42); the others send arg1 0.
		for (int type : new int[] { 3, 4, 5, 6, 7, 10, 11, 14, 111, 112, 113 }) {
			receiver.onReceive(RuntimeEnvironment.getApplication(),
					new Intent().putExtra("msg_type", type).putExtra("update_progress", 42));
		}
		// An intent without msg_type must add nothing to the list.
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent());
		// The receiver's messages wait on the main looper until this idle delivers them in order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[3:0, 4:0, 5:0, 6:0, 10:0, 11:0, 14:0, 111:42, 112:0, 113:0]", got.toString());
	}
}
