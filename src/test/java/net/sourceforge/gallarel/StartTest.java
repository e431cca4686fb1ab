/*
 * Checks start-up. MyApplication fills its static tag-to-path map and creates the budeng log
 * folder, and SplashScreenActivity either stores the telephone extra and moves on to NFCActivity,
 * or shows an error dialog when that extra is missing.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.ui.MyApplication;
import net.sourceforge.gallarel.cardbag.ui.NFCActivity;
import net.sourceforge.gallarel.cardbag.ui.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

	@Test
	public void applicationFillsItsMapAndLogFolder() {
		assertEquals("/order/create", MyApplication.urlMap.get("A0"));
		// B10 and B14 map to the same path.
		assertEquals(MyApplication.urlMap.get("B10"), MyApplication.urlMap.get("B14"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "budeng").isDirectory());
	}

	@Test
	public void splashWithTelephoneOpensTheCardScreen() {
		// Cleared first, so the next assert proves that the splash itself stored PHONE.
		LoginActivityConst.username = null;
		ActivityController<SplashScreenActivity> splash = start(SplashScreenActivity.class,
				new Intent().putExtra("telephone", PHONE));
		assertEquals(PHONE, LoginActivityConst.username);
		// The splash finishes itself, and only then is the next started activity read.
		waitFor(() -> splash.get().isFinishing());
		Intent next = nextStartedActivity();
		assertEquals(NFCActivity.class.getName(), next.getComponent().getClassName());
		NFCActivity main = start(NFCActivity.class, next).get();
		assertTrue(text(main, R.id.button_layout).length() > 0);
	}

	@Test
	public void splashWithoutTelephoneShowsTheDialog() {
		// Built straight through Robolectric rather than start(); the intent carries no telephone
		// extra.
		Robolectric.buildActivity(SplashScreenActivity.class, new Intent()).setup();
		waitForDialog("手机号获取失败!");
	}
}
