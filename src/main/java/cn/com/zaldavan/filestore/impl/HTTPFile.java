/*
 * Represents one file held on a remote file server, identified by its fileId. Every server call is
 * passed to a FileService, and AutoConfig.DefaultFileService is used when no service is given. The
 * constructors can read the file's length, name, suffix, md5 and upload date from a JSON answer to
 * getFileInfo. Local access goes through a copy in the temp directory named after the fileId:
 * getFilePath downloads that copy once, and getInputSteam reads it when present or else streams
 * from the server. The static save methods upload through the default service and return a new
 * HTTPFile that loads its own info.
 */
package cn.com.zaldavan.filestore.impl;

import cn.com.zaldavan.filestore.SFile;
import cn.com.zaldavan.filestore.config.AutoConfig;
import cn.com.zaldavan.filestore.config.FileServerConfig;
import cn.com.zaldavan.filestore.service.FileService;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HTTPFile implements SFile {

    private String fileId;
    private String fileName;
    private long fileLength;
    private Date lastModified;
    private String suffix;
    private String md5;

    /**
     * Chosen at construction. Every later server call goes through this service, and
     * setFileService changes it for calls made after that.
     */
    private FileService fileService;

    /**
     * With loadFileInfo false, no request is made and all info fields keep their defaults until
     * set. copy uses this path and fills the fields from its own response.
     */
    HTTPFile(FileService client, String fileId, boolean loadFileInfo) {
        if (client == null) {
            this.fileService = AutoConfig.DefaultFileService;
        } else {
            this.fileService = client;
        }
        this.fileId = fileId;

        if (loadFileInfo) {
            loadFileInfo();
        }

    }

    public HTTPFile(String fileId) {
        this(null, fileId, true);
    }

    public HTTPFile(FileService client, String fileId) {
        this(client, fileId, true);
    }

    HTTPFile(String fileId, boolean loadFileInfo) {
        this(null, fileId, loadFileInfo);
    }

    /**
     * A null or empty response leaves every field unchanged. The other fields are set before the
     * date is parsed, so a parse failure prints the message and leaves only lastModified unset.
     */
    private void loadFileInfo() {
        String response = this.fileService.getFileInfo(fileId);
        if (response != null && response.length() > 0) {
            JSONObject json = JSONObject.parseObject(response);
            fileLength = json.getLongValue("length");
            fileName = json.getString("name");
            suffix = json.getString("suffix");
            md5 = json.getString("md5");
            try {
                // A new formatter is made on each call, so no formatter is shared between threads.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                lastModified = sdf.parse(json.getString("uploadDate"));
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public boolean delete() {
        return fileService.delete(fileId);
    }

    @Override
    public String getAssginDownloadURL() {
        return this.fileService.assginDownload(fileId, false);
    }

    @Override
    public String getAssginDownloadURL(boolean suffix) {
        return this.fileService.assginDownload(fileId, suffix);
    }

    /**
     * The local path is the temp directory path joined straight to fileId with no separator added.
     * For example, directory "T/" and id "abc" give "T/abc", so the directory path needs its
     * trailing separator.
     */
    @Override
    public String getFilePath() {
        String tempLocalFilePath = FileServerConfig.getTempDirPath() + this.fileId;
        File tempFile = new File(tempLocalFilePath);
        // Any file already at that path is taken as the full download, and the server is asked
        // only when the file is missing.
        if (!tempFile.exists()) {
            this.fileService.download(fileId, tempLocalFilePath);
        }
        return tempLocalFilePath;
    }

    /**
     * Unlike getFilePath, this never writes a cached copy: without one it streams straight from
     * the server. The caller owns the returned stream and must close it. If the cached file cannot
     * be opened after the exists check, the trace is printed and null is returned.
     */
    @Override
    public InputStream getInputSteam() {
        String tempLocalFilePath = FileServerConfig.getTempDirPath() + this.fileId;
        File tempFile = new File(tempLocalFilePath);
        if (!tempFile.exists()) {
            return this.fileService.getInputStream(fileId);
        } else {
            try {
                return new FileInputStream(tempFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * 复制存在的文件
     */
    @Override
    public HTTPFile copy() {
        // Returns null when the server gives an empty or null response. The new HTTPFile is built
        // with this object's fileService. md5 is not copied, so its first getMd5 call asks the
        // server.
        HTTPFile hf = null;
        String response = this.fileService.copy(fileId);
        if (response != null && response.length() > 0) {  // 复制成功
            JSONObject json = JSONObject.parseObject(response);
            // false skips the info request, because the fields below are filled from this copy
            // response.
            hf = new HTTPFile(this.fileService, json.getString("id"), false);

            hf.setFileLength(json.getLongValue("length"));
            hf.setFileName(json.getString("name"));
            hf.setSuffix(json.getString("suffix"));
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                hf.setLastModified(sdf.parse(json.getString("uploadDate")));
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
        }
        return hf;
    }

    /**
     * 发送当前文件到接收方
     *
     * @param orgId 接收方ID
     * @return 是否发送成功
     */
    public boolean send(String orgId) {
        // Reads fileId through the getter, so an id changed by setFileId is the one sent.
        return this.fileService.sendFile(getFileId(), orgId);
    }

    @Override
    public String getMd5() {
        // The cached md5 is kept only when it is 32 characters long, the length of a hex MD5.
        // Otherwise it is fetched again, and a single trailing '\n' from the response body is
        // removed.
        if (md5 == null || md5.length() != 32) {
            md5 = fileService.getMd5(fileId);
            // 去掉回车
            if (md5.charAt(md5.length() - 1) == '\n') {
                md5 = md5.substring(0, md5.length() - 1);
            }
        }
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public FileService getFileService() {
        return fileService;
    }

    public void setFileService(FileService fileService) {
        this.fileService = fileService;
    }

    /**
     * Returns the name reported by the server. The local fileName field is left as it was.
     */
    public String updateName(String newFileName) {
        return this.fileService.updateName(fileId, newFileName);
    }

    /**
     * Always uploads through the default service. new HTTPFile(id) then makes a getFileInfo
     * request, so one save costs two server calls. The given stream is not closed here.
     */
    public static HTTPFile save(InputStream inputStream, String fileName) {
        FileService fileService = AutoConfig.DefaultFileService;
        String id = fileService.upload(fileName, inputStream);
        return new HTTPFile(id);
    }

    public static HTTPFile save(String filePath) {
        File file = new File(filePath);
        // The stored file name is the last part of the path.
        return save(filePath, file.getName());
    }

    /**
     * 传入路径，保存到文件文件服务器
     *
     * @param filePath 传入文件路径
     * @return 返回文件对象
     */
    public static HTTPFile save(String filePath, String fileName) {
        try {
            File importFile = new File(filePath);
            // A missing file only prints a warning. Opening it then throws FileNotFoundException,
            // which the IOException catch handles, so the method returns null.
            if (!importFile.exists()) {
                System.err.println(filePath + "	不存在！");

            }
            // The stream is closed in the finally block after the upload returns or throws.
            FileInputStream fis = new FileInputStream(importFile);
            try {
                return save(fis, fileName);
            } finally {
                fis.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUploadURL() {
        return getUploadURL(null, false);
    }

    public static String getUploadURL(boolean row) {
        return getUploadURL(null, row);
    }

    public static String getUploadURL(String fileId) {
        return getUploadURL(fileId, false);
    }

    /**
     * Both arguments reach FileService.getUploadURL unchanged. In FileServiceImpl, a null fileId
     * and a false row add no query parameters.
     */
    public static String getUploadURL(String fileId, boolean row) {
        FileService fileService = AutoConfig.DefaultFileService;
        return fileService.getUploadURL(fileId, row);
    }
}
