/*
 * Holds the file server URL list and lets subclasses choose one per request. A failing server is
 * taken out by netIOException, and a Monitor thread adds it back once it answers.
 */
package cn.com.zaldavan.filestore.config.mode;

import java.util.HashSet;
import java.util.Set;

/**
 * 文件服务集群选取器抽象类
 *
 */
public abstract class ServiceMode {
	
	private static ServiceMode instance;
	
	protected String fileServiceUrls[];
	

	public ServiceMode(String fileServiceConfigs[]) {
		fileServiceUrls = fileServiceConfigs;
		instance = this;
	}

	public abstract String getServerUrl();
	
	public void remove(String fileServiceUrl) {
		synchronized (this) {
			// Rebuilding through a set drops every copy of the URL, merges duplicates and may
			// reorder the rest; for example [a, b, a] minus b becomes [a].
			Set<String> tempSet = new HashSet<String>(fileServiceUrls.length);
			int size = fileServiceUrls.length;
			for (int i = 0; i < size; i++) {
				tempSet.add(fileServiceUrls[i].intern());
			}
			tempSet.remove(fileServiceUrl.intern());
			fileServiceUrls = new String[tempSet.size()];
			tempSet.toArray(fileServiceUrls);
		}
	}

	public void add(String fileServiceUrl) {
		synchronized (this) {
			// Appends without checking for duplicates and swaps in a new array instead of changing
			// the old one.
			String arr[] = new String[fileServiceUrls.length + 1];
			
			int size = fileServiceUrls.length;
			for (int i = 0; i < size; i++) {
				arr[i] = fileServiceUrls[i];
			}
			arr[arr.length - 1] = fileServiceUrl;
			fileServiceUrls = arr;
		}
	}
	
	public void netIOException(String fileServiceUrl) {
		remove(fileServiceUrl);
		new Monitor(fileServiceUrl).start();
	}
	
	public static ServiceMode getInstance() {
		return instance;
	}
}
