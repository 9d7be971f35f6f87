// Stand-in for the APK download helper: downloads the URL, then hands the file to the installer.
package org.unreal.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadManager {
	public static void donwloadApk(final Context context, final String url, final String destFilePath) {
		new Thread() {
			public void run() {
				try {
					File file = new File(destFilePath);
					file.getParentFile().mkdirs();
					InputStream in = new URL(url).openConnection().getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
