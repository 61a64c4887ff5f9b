/*
 * Bootstraps the file service client from a properties stream. It builds token credentials, picks
 * a single-server or polling mode from the comma-separated server list, records the temp
 * directory, stores the resulting service for static access, and starts the temp-file cleaner
 * thread. destroyed interrupts that thread and relies on init having run first.
 */
package cn.com.zaldavan.filestore.config;

import cn.com.zaldavan.filestore.TempFileClean;
import cn.com.zaldavan.filestore.config.mode.ServiceMode;
import cn.com.zaldavan.filestore.config.mode.impl.PollingServer;
import cn.com.zaldavan.filestore.config.mode.impl.SingleServer;
import cn.com.zaldavan.filestore.service.ToeknService;
import cn.com.zaldavan.filestore.service.impl.FileServiceImpl;
import cn.com.zaldavan.filestore.service.impl.ToeknServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileServiceStart {
	private Thread cleanThread;

	public FileServiceStart() {
	}

	public FileServiceStart(InputStream configInputStream) {
		init(configInputStream);
	}

	public void init(InputStream configInputStream) {
		Properties properties = new Properties();
		try {
			// On a read failure, init returns before anything is configured and no cleaner thread
			// is started.
			properties.load(configInputStream);
		} catch (IOException e) {
			System.err.println("文件服务客户端配置文件读取失败。");
			e.printStackTrace();
			return;
		}

		String accessTokenUri = properties.getProperty("css.oauth2.accessTokenUri");
		String clientId = properties.getProperty("css.oauth2.clientId");
		String clientSecret = properties.getProperty("css.oauth2.clientSecret");

		AuthServerConfig authServerConfig = new AuthServerConfig(accessTokenUri, clientId, clientSecret);
		ToeknService toeknService = new ToeknServiceImpl(authServerConfig);

		// For example, "a,b" yields two entries and a polling mode; a value without commas yields
		// one entry and a single-server mode.
		String[] servers = properties.getProperty("csse.mircoservice.fileservice.servers").split(",");
		String tempDirPath = properties.getProperty("csse.mircoservice.fileservice.tempDirPath");

		FileServerConfig.setTempDirPath(tempDirPath);
		if (servers == null || servers.length == 0) {
			try {
				new NullPointerException("未配置文件服务器地址");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ServiceMode serviceMode = null;

		if (servers.length == 1) {
			serviceMode = new SingleServer(servers);
		} else {
			serviceMode = new PollingServer(servers);
		}
		BaseConfig.setServiceMode(serviceMode);
		// HTTPFile uses this service unless it is handed another.
		AutoConfig.DefaultFileService = new FileServiceImpl(toeknService, serviceMode);
		
		// The cleaner loops until it is interrupted, and destroyed sends that interrupt.
		cleanThread = new Thread(new TempFileClean());
		cleanThread.start();
	}

	public void destroyed() {
		cleanThread.interrupt();
	}

}
