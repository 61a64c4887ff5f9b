/*
 * Polls a server that was dropped after an IO error by requesting its /info endpoint every ten
 * seconds until it answers HTTP 200. It then adds the URL back to the shared ServiceMode list.
 */
package cn.com.zaldavan.filestore.config.mode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Monitor extends Thread {

	private static Set<String> fileServiceSet = Collections.synchronizedSet(new HashSet<String>());
	private String fileServiceUrl;
	
	public Monitor(String fileServiceUrl) {
		this.fileServiceUrl = fileServiceUrl.intern();
	}
	
	@Override
	public void run() {
		// The static set lets only one monitor run per URL; a second thread for the same URL ends
		// at once.
		if (!fileServiceSet.add(fileServiceUrl)) return;
		
		while (true) {
			// Any failure, an unknown host included, is ignored and retried after the next wait.
			try {
				sleep( 1000 * 10);
				URL url = new URL(fileServiceUrl + "/info");
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				if (connection.getResponseCode() == 200) break;
				
			} catch (UnknownHostException e) {
			} catch (IOException e) {
			} catch (InterruptedException e) {
			}
		}
		
		System.out.println("文件服务" + fileServiceUrl + "连接恢复正常。");
		
		ServiceMode.getInstance().add(fileServiceUrl);
		
		// Freeing the entry lets a later failure start a new monitor.
		fileServiceSet.remove(fileServiceUrl);
	}

}
