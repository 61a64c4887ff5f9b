/*
 * Round-robin choice over the list, under the same lock that add and remove use.
 */
package cn.com.zaldavan.filestore.config.mode.impl;

import cn.com.zaldavan.filestore.config.mode.ServiceMode;

public class PollingServer extends ServiceMode {

	private int current = 0;
	
	public PollingServer(String[] fileServiceConfigs) {
		super(fileServiceConfigs);
	}

	@Override
	public synchronized String getServerUrl() {
		return fileServiceUrls[getIndex()];
	}
	
	/**
	 * Increments before reading, so with three servers calls return 1, 2, 0, 1.
	 */
	public synchronized int getIndex() {
		current++;
		if (current >= fileServiceUrls.length) {
			current = 0;
		}
		return current;
	}
}
