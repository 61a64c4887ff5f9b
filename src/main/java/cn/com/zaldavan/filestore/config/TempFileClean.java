/*
 * Deletes entries in the temp directory last modified more than six hours ago, then sleeps six
 * hours and repeats. It reads the path on every pass, so a later setTempDirPath takes effect on
 * the next pass.
 */
package cn.com.zaldavan.filestore.config;

import java.io.File;

public class TempFileClean implements Runnable {

	/**
	 * 6 × 3600 × 1000 = 21,600,000 ms.
	 */
	private int cycleTime = 6 * 3600 * 1000;
	
	@Override
	public void run() {
		while (true) {
			File tempDir = new File(FileServerConfig.getTempDirPath());
			File tempfiles[] = tempDir.listFiles();
			if (tempfiles != null) {
				for (File file : tempfiles) {
					long lastModified = file.lastModified();
					if ((System.currentTimeMillis() - cycleTime) > lastModified) {
						file.delete();
					}
				}
			}
			try {
				Thread.sleep(cycleTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
