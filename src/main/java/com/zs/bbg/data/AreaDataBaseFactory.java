/*
 * Copies the bundled raw resource area to the app's database path as area.db the first time init
 * runs, so that SQLiteDatabase can open it as a file. An existing file is never overwritten. The
 * method is static synchronized, so two callers cannot copy at once.
 */
package com.zs.bbg.data;

import android.content.Context;

import com.zs.bbg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AreaDataBaseFactory {
	public static synchronized void init(Context context) {
		String databasePath = context.getDatabasePath("area.db").getPath();
		File databaseFile = new File(databasePath);
		if (databaseFile.exists() == false) {
			// 检测目录是否存在，如果不存在，需创建目录
			File dir = databaseFile.getParentFile();
			if (dir.exists() == false) {
				// mkdir creates only the last directory level.
				dir.mkdir();
			}
			InputStream inputStream = null;
			OutputStream outputStream = null;
			// 拷贝数据文件
			try {
				inputStream = context.getResources().openRawResource(
						R.raw.area);

				outputStream = new FileOutputStream(databasePath);

				// Copies in 2 KB chunks; a 5000-byte resource is written as 2048, 2048 and 904
				// bytes, and the loop stops when read returns -1.
				byte[] buffer = new byte[2 * 1024];
				int bytesRead = 0;
				while ((bytesRead = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, bytesRead);
				}
			} catch (Exception e) {
				// A failed copy removes the partial area.db so that a later call copies it again.
				e.printStackTrace();
				databaseFile.delete();
			} finally {
				// The output is flushed before closing, and any close error is ignored, so cleanup
				// never throws.
				if (outputStream != null) {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
						// Nothing to do
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// Nothing to do
					}
				}
			}
		}
	}
}
