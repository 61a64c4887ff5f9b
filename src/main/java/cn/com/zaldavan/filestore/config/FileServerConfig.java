package cn.com.zaldavan.filestore.config;

import cn.com.zaldavan.filestore.config.mode.ServiceMode;

import java.io.File;

/**
 * 文件服务器相关URI配置
 *
 */
public abstract class FileServerConfig {
	
	public static final String REQUEST_UPLOAD_URL = "/request/upload";
	
	/**
	 * :fileId marks the part of the path that changes from file to file.
	 */
	public static final String REQUEST_UPDATE_URL = "/request/:fileId/update";
	
	public static final String DOWNLOAD_URL = "/download";
	
	public static final String DELETE_URL = "/delete";
	
	public static final String COPY_URL = "/:fileId/copy";
	
	public static final String FILE_INFO_URL = "/:fileId/info";
	
	public static final String FILE_MD5_URL = "/:fileId/info/md5";
	
	/**
	 * 	文件分类上传URL
	 */
	public static final String ASSIGN_UPLOAD_URL = "/assign/upload";
	
	/**
	 * 	文件分类上传确认URL
	 */
	public static final String ASSIGN_UPLOAD_CONFIRM_URl = "/assign/uploadConfirm";
	
	/**
	 * 	文件分类下载URL
	 */
	public static final String ASSIGN_DOWNLOAD_URL = "/assign/download";
	
	/**
	 * 	文件分类文件MD5信息URL
	 */
	public static final String ASSIGN_MD5_URL = "/assign/md5";
	
	/**
	 * 	更新文件名称URL
	 */
	public static final String UPDATE_FILENAME_URL = "/updateName";
	
	/**
	 * Used until setTempDirPath is called. TempFileClean reads this value on each pass, so a
	 * change takes effect on its next cycle.
	 */
	public static String tempDirPath = "c:/temp/storetemp/";
	
	/**
	 * 获取临时文件夹地址。
	 * @return 临时文件夹地址。
	 */
	public static String getTempDirPath() {
		return tempDirPath;
	}

	public static void setTempDirPath(String tempDirPath) {
		// A null path throws NullPointerException here. Missing parent directories are created as
		// well.
		File tempDir = new File(tempDirPath);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		FileServerConfig.tempDirPath = tempDirPath;
	}

	/**
	 * Each call asks the current ServiceMode, so with PollingServer the returned server changes
	 * from call to call. Before any ServiceMode is constructed, getInstance returns null and this
	 * call throws NullPointerException.
	 */
	public static String getFileServiceConfig() {
		return ServiceMode.getInstance().getServerUrl();
	}
	
	/**
	 * 	获取文件分类下载路径
	 * @return download url
	 */
	public static String getAssignDownloadURL() {
		return ASSIGN_DOWNLOAD_URL;
	}

	/**
	 * 	获取文件信息请求路径
	 * @return fileinfo url
	 */
	public static String getFileInfoURL() {
		return FILE_INFO_URL;
	}


	/**
	 * 	获取获取文件MD5信息请求路径
	 * @return fileinfo md5 url
	 */
	public static String getFileMd5URL() {
		return FILE_MD5_URL;
	}

	/**
	 * 	获取文件删除请求路径
	 * @return file delete url
	 */
	public static String getFileDeleteURL() {
		return DELETE_URL;
	}

	/**
	 * 	获取文件下载路径
	 * @return file download url
	 */
	public static String getDownloadURL() {
		return DOWNLOAD_URL;
	}

	/**
	 * 	获取文件复制请求路径
	 * @return file copy url
	 */
	public static String getCopyURL() {
		return COPY_URL;
	}

	
	/**
	 * 	获取文件上传请求路径
	 * @return upload url
	 */
	public static String getRequestUploadURL() {
		return REQUEST_UPLOAD_URL;
	}
	
	/**
	 * 	获取文件更新请求路径
	 * @return update url
	 */	
	public static String getRequestUpdateURL() {
		return REQUEST_UPDATE_URL;
	}
	
	/**
	 * 	获取文件名称更新请求路径
	 * @return update filename url
	 */
	public static String getUpdateFilenameURL() {
		return UPDATE_FILENAME_URL;
	}
}
