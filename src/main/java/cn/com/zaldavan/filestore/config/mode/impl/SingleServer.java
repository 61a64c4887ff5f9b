package cn.com.zaldavan.filestore.config.mode.impl;

import cn.com.zaldavan.filestore.config.mode.ServiceMode;

public class SingleServer extends ServiceMode {

	private String fileServiceUrl;

	public SingleServer(String[] fileServiceConfigs) {
		super(fileServiceConfigs);
		fileServiceUrl = fileServiceConfigs[0];
	}

	@Override
	public String getServerUrl() {
		// Always the one configured address, also while an IO error has it out of the list, as
		// there is no other server to turn to.
		return fileServiceUrl;
	}
}
