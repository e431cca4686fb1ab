/*
 * Checks two things. A line logged through L is written to the only file in the budeng folder of
 * external storage. Sending the logs through SendService then moves that file to the back-end
 * under a name prefixed with PHONE, leaving the local folder empty.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import me.lorremex.libs.log.L;
import me.whty.cn.SendService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LogTest extends AppTestBase {

	@Test
	public void logLinesGoToTheFileAndOnToTheBackend() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "budeng");
		L.i("补登 log line");
		File[] files = folder.listFiles();
		// The count of exactly one assumes the budeng folder holds no other log file when the test
		// starts.
		assertEquals(1, files.length);
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("补登 log line"));

		Application app = RuntimeEnvironment.getApplication();
		// The started service is only recorded by Robolectric and does not run, so the next lines
		// take its intent and create and start SendService by hand.
		L.sendLogFiles(app, SendService.class, PHONE);
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(SendService.class, service).create().startCommand(0, 1);
		// SendService deletes each file once the back-end answers with result "00", so an empty
		// folder means every file was taken.
		waitFor(() -> folder.listFiles().length == 0);
		File[] sent = server.logFolder().listFiles();
		// The back-end stores each posted file as user + "_" + name, and the user here is PHONE.
		assertEquals(PHONE + "_" + files[0].getName(), sent[0].getName());
		assertTrue(new String(Files.readAllBytes(sent[0].toPath()), "UTF-8").contains("补登 log line"));
	}
}
