/*
 * Stand-in for the log sender service (me.whty.cn.SendService), which this build cannot get. It
 * posts each log file of the folder that L.sendLogFiles hands it, with the user, to the back-end
 * (NetWorkConst.URL) as {"tag":"LOG","user","name","content"}, and removes each file the back-end
 * took ("result" "00").
 */
package me.whty.cn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.nio.file.Files;

import me.lorremex.libs.log.L;

import net.sourceforge.gallarel.cardbag.consts.NetWorkConst;
import net.sourceforge.gallarel.http.MyHttpsClient;

import org.json.JSONObject;

public class SendService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String folder = intent == null ? null : intent.getStringExtra(L.EXTRA_FOLDER);
		final String user = intent == null ? null : intent.getStringExtra(L.EXTRA_USER);
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(folder, user);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	static void send(String folder, String user) {
		File[] files = folder == null ? null : new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			try {
				JSONObject body = new JSONObject();
				body.put("tag", "LOG");
				body.put("user", user);
				body.put("name", file.getName());
				body.put("content", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				int type = NetWorkConst.URL.startsWith("https") ? MyHttpsClient.TYPE_HTTPS : MyHttpsClient.TYPE_HTTP;
				byte[] answer = MyHttpsClient.httpsExcute(NetWorkConst.URL, body.toString().getBytes("UTF-8"), type);
				if (answer != null && "00".equals(new JSONObject(new String(answer, "UTF-8")).optString("result"))) {
					file.delete();
				}
			} catch (Exception e) {
				android.util.Log.e("SendService", "send " + file + " failed", e);
			}
		}
	}
}
