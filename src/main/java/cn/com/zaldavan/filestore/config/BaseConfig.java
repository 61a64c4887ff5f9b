/*
 * Holds process-wide static settings: route path constants for file server requests, the chosen
 * server mode, and the temp directory used when files are downloaded to a local cache.
 * FileServiceStart fills these at startup through the static setters, and other code reads them
 * through the static getters.
 */
package cn.com.zaldavan.filestore.config;

import cn.com.zaldavan.filestore.config.mode.ServiceMode;
import cn.com.zaldavan.filestore.service.FileService;

import java.io.File;

/**
 *
 * 该类主要用来处理文件服务器的url地址，使END 与 FILE SERVER APP 分开
 *
 */
public abstract class BaseConfig {
	public static final String REQUEST_UPLOAD_URL = "/request/upload";
	public static final String DOWNLOAD_URL = "/download";
	public static final String DELETE_URL = "/delete";
	public static final String COPY_URL = "/:fileId/copy";
	public static final String SEND_URL = "/send";
	/**
	 * Paths with :fileId hold a placeholder segment for a file id.
	 */
	public static final String FILE_INFO_URL = "/:fileId/info";
	public static final String FILE_MD5_URL = "/:fileId/info/md5";
	public static final String ASSIGN_UPLOAD_URL = "/assign/upload";
	public static final String ASSIGN_UPLOAD_CONFIRM_URl = "/assign/uploadConfirm";
	public static final String ASSIGN_DOWNLOAD_URL = "/assign/download";
	public static final String ASSIGN_MD5_URL = "/assign/md5";
	public static final String UPDATE_FILENAME_URL = "/updateName";

	/**
	 * 用于多文件服务器，策略模式
	 */
	private static ServiceMode serviceMode;
	/**
	 * 文件服务器，用于下载至临时文件时的缓存目录
	 */
	public static String tempDirPath = "c:/temp/storetemp/";

	/**
	 * 获取文件服务器策略模式
	 * 
	 * @return 策略模式对象
	 */
	public static ServiceMode getServiceMode() {
		// Returns null until setServiceMode runs.
		return serviceMode;
	}

	public static void setServiceMode(ServiceMode serviceMode) {
		BaseConfig.serviceMode = serviceMode;
	}

	public static String getTempDirPath() {
		return tempDirPath;
	}

	public static void setTempDirPath(String tempDirPath) {
		// Creates the directory and any missing parents before storing the path, so later users of
		// the path find the directory present.
		File tempDir = new File(tempDirPath);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		BaseConfig.tempDirPath = tempDirPath;
	}

	/**
	 * The FileService that the start made; the servers are chosen in turn inside it.
	 */
	public static FileService getFileService() {
		// Reads the service that FileServiceStart.init stores in AutoConfig.
		return AutoConfig.DefaultFileService;
	}
}
