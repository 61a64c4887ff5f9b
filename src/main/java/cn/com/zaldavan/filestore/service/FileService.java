/*
 * Operations on a remote file server, addressed by fileId strings. getFileInfo, copy and getMd5
 * return the raw response text, which HTTPFile parses, while delete and sendFile report success as
 * a boolean.
 */
package cn.com.zaldavan.filestore.service;

import java.io.InputStream;

public interface FileService {

    public String getFileInfo(String fileId);

    public boolean delete(String fileId);

    public String assginDownload(String fileId, boolean suffix);

    public String getMd5(String fileId);

    public void download(String fileId, String filePath);

    public InputStream getInputStream(String fileId);

    public String copy(String fileId);

    public String upload(String fileName, InputStream inputStream);

    public String updateName(String fileId, String newFileName);

    String getUploadURL(String fileId, boolean row);

    public boolean sendFile(String fileId, String orgId);

    String getUrl();
}
