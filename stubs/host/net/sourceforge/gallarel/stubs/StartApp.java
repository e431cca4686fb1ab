/*
 * The start command's entry (run by `mvn -q test -Dtest=StartApp`, see the README): it starts the
 * back-end stand-in on 127.0.0.1:18080, where NetWorkConst.URL points by default, launches the
 * launcher activity (SplashScreenActivity with a "telephone" extra) in Robolectric, follows it to
 * the main card screen and prints the texts that each screen shows.
 */
package net.sourceforge.gallarel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.sourceforge.gallarel.cardbag.ui.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(18080);
		System.out.println("back-end stand-in at " + server.url());
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
				new Intent().putExtra("telephone", "13800138000")).setup().get();
		print("SplashScreenActivity", splash);
		Intent next = null;
		while (next == null) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		print(main.getClass().getSimpleName(), main);
		server.stop();
	}

	private static void print(String name, Activity activity) {
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
