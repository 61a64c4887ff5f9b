package cn.com.zaldavan.filestore.config.mode.impl;

import cn.com.zaldavan.filestore.config.mode.ServiceMode;

public class SingleServer extends ServiceMode {

	public SingleServer(String[] fileServiceConfigs) {
		super(fileServiceConfigs);
	}

	@Override
	public String getServerUrl() {
		// Always returns the first entry, so entries added later are never chosen.
		return fileServiceUrls[0];
	}
}
