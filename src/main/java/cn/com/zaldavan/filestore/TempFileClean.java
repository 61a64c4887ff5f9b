/*
 * Deletes files in the temp directory older than one cycle, then sleeps a cycle and repeats until
 * interrupted during the sleep.
 */
package cn.com.zaldavan.filestore;

import cn.com.zaldavan.filestore.config.FileServerConfig;

import java.io.File;

/**
 *
 * 临时文件清理线程<br/>
 * 清理依据，按照文件<lastModified>
 *
 */
public class TempFileClean implements Runnable {
	/**
	 * 每次执行完成，休息的时间，默认为6个小时
	 */
	private int cycleTime = 6 * 60 * 60 * 1000;

	@Override
	public void run() {
		while (true) {
			File tempDir = new File(FileServerConfig.getTempDirPath());
			File[] tempfiles = tempDir.listFiles();
			if (tempfiles != null) {
				for (File file : tempfiles) {
					long lastModified = file.lastModified();
					// A file touched seven hours ago is past the six-hour cycle and is deleted;
					// one touched five hours ago waits.
					if (System.currentTimeMillis() - cycleTime > lastModified) {
						file.delete();
					}
				}
			}
			try {
				Thread.sleep(cycleTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// 被中断时结束清理线程
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
