/*
 * Lets a servlet container drive the start. On context start it loads
 * WEB-INF/FileServiceClient.properties from the webapp's real path and runs init, and on shutdown
 * it interrupts the cleaner thread.
 */
package cn.com.zaldavan.filestore.config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 文件服务客户端启动监听器
 */
public class FileServiceStartListener extends FileServiceStart implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		String configFilePath = sce.getServletContext().getRealPath("/WEB-INF/FileServiceClient.properties");
		try {
			FileInputStream fis = new FileInputStream(configFilePath);
			super.init(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		super.destroyed();
	}
}
