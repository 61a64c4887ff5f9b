import cn.com.zaldavan.filestore.config.FileServiceStart;
import cn.com.zaldavan.filestore.impl.HTTPFile;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads the file named on the command line, prints what the server keeps of it and downloads it
 * to the local cache. Arguments: the client properties file, the file to upload.
 */
public class UploadExample {

    public static void main(String[] args) throws Exception {
        FileServiceStart start;
        try (InputStream config = new FileInputStream(args[0])) {
            start = new FileServiceStart(config);
        }
        HTTPFile file = HTTPFile.save(args[1]);
        System.out.println("id:     " + file.getFileId());
        System.out.println("name:   " + file.getFileName());
        System.out.println("length: " + file.getFileLength());
        System.out.println("md5:    " + file.getMd5());
        System.out.println("cached: " + file.getFilePath());
        start.destroyed();
    }
}
