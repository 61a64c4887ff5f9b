/*
 * Builds the client-side FileService from five settings, taken either from a properties stream
 * through the static init or from the Spring Environment through the fileService bean. Both entry
 * points put the same keys into a map for the private init. That init sets the temp directory,
 * wraps the OAuth2 settings for the token service, picks a ServiceMode from the server list,
 * starts the temp cleaner and builds the FileServiceImpl. The ServiceMode constructor registers
 * itself as the shared instance, so the mode from the latest init is the one
 * ServiceMode.getInstance returns.
 */
package cn.com.zaldavan.filestore.config;

import cn.com.zaldavan.filestore.TempFileClean;
import cn.com.zaldavan.filestore.config.mode.ServiceMode;
import cn.com.zaldavan.filestore.config.mode.impl.PollingServer;
import cn.com.zaldavan.filestore.config.mode.impl.SingleServer;
import cn.com.zaldavan.filestore.service.FileService;
import cn.com.zaldavan.filestore.service.ToeknService;
import cn.com.zaldavan.filestore.service.impl.FileServiceImpl;
import cn.com.zaldavan.filestore.service.impl.ToeknServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class AutoConfig {
	
	/**
	 * Static handle for code outside Spring; null until an init completes, and replaced by every
	 * later init.
	 */
	public static FileService DefaultFileService;
	
	private static Thread cleanThread;
	
	public static void init(InputStream configInputStream) {
		Properties properties = new Properties();
		try {
			// On a read failure the method returns before calling init, so DefaultFileService
			// keeps its earlier value.
			properties.load(configInputStream);
		} catch (IOException e) {
			System.err.println("文件服务客户端配置文件读取失败。");
			e.printStackTrace();
			return;
		}
		
		Map<String, String> parmsMap = new HashMap<String, String>();
		parmsMap.put("accessTokenUri", properties.getProperty("css.oauth2.accessTokenUri"));
		parmsMap.put("clientId", properties.getProperty("css.oauth2.clientId"));
		parmsMap.put("clientSecret", properties.getProperty("css.oauth2.clientSecret"));
		parmsMap.put("servers", properties.getProperty("csse.mircoservice.fileservice.servers"));
		parmsMap.put("tempDirPath", properties.getProperty("csse.mircoservice.fileservice.tempDirPath"));
		
		init(parmsMap);
	}

	/**
	 * Uses the same keys as the stream variant, so one set of settings serves both ways of
	 * starting.
	 */
	@Bean
	public FileService fileService(Environment env) {
		
		Map<String, String> parmsMap = new HashMap<String, String>();
		parmsMap.put("accessTokenUri", env.getProperty("css.oauth2.accessTokenUri"));
		parmsMap.put("clientId", env.getProperty("css.oauth2.clientId"));
		parmsMap.put("clientSecret", env.getProperty("css.oauth2.clientSecret"));
		parmsMap.put("servers", env.getProperty("csse.mircoservice.fileservice.servers"));
		parmsMap.put("tempDirPath", env.getProperty("csse.mircoservice.fileservice.tempDirPath"));
		
		return init(parmsMap);
	}
	
	/**
	 * 	初始化
	 * @param parmsMap
	 * @return FileService
	 */
	private static FileService init(Map<String, String> parmsMap) {
		// accessTokenUri, clientId, clientSecret, servers, tempDirPath
		String accessTokenUri = parmsMap.get("accessTokenUri");
		String clientId = parmsMap.get("clientId");
		String clientSecret = parmsMap.get("clientSecret");
		String serversStr = parmsMap.get("servers");
		String[] servers = serversStr.split(",");
		String tempDirPath = parmsMap.get("tempDirPath");
		
		FileServerConfig.setTempDirPath(tempDirPath);
		AuthServerConfig authServerConfig = new AuthServerConfig(accessTokenUri, clientId, clientSecret);
		ToeknService toeknService = new ToeknServiceImpl(authServerConfig);
		if (servers == null || servers.length == 0) {
			try {
				new NullPointerException("未配置文件服务器地址");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String fileServiceConfigs[] = new String[servers.length];
		int size = fileServiceConfigs.length;
		for (int i = 0; i < size; i++) {
			fileServiceConfigs[i] = servers[i].trim();
		}
		ServiceMode serviceMode = null;
		// One address gives a SingleServer, which always returns it; two or more get round-robin
		// selection through PollingServer.
		if (fileServiceConfigs.length == 1) {
			serviceMode = new SingleServer(fileServiceConfigs);
		} else {
			serviceMode = new PollingServer(fileServiceConfigs);
		}
		
		//	启动服务器本地临时文件删除线程
		// A new init stops the cleaner of the one before. The cleaner does not keep the JVM alive.
		if (cleanThread != null) {
			cleanThread.interrupt();
		}
		cleanThread = new Thread(new TempFileClean());
		cleanThread.setDaemon(true);
		cleanThread.start();
		
		// Each call to init replaces DefaultFileService.
		DefaultFileService = new FileServiceImpl(toeknService, serviceMode);
		
		// The Spring bean and DefaultFileService are the same object until init runs again.
		return DefaultFileService;
	}

}
