/*
 * Operations on a file held on the file server: delete it, get download URLs, its path, its
 * content, a copy and its MD5.
 */
package cn.com.zaldavan.filestore;

import java.io.InputStream;

/**
 * 文件服务器上的文件
 */
public interface SFile {

	boolean delete();

	String getAssginDownloadURL();

	String getAssginDownloadURL(boolean suffix);

	String getFilePath();

	InputStream getInputSteam();

	SFile copy();

	String getMd5();
}
