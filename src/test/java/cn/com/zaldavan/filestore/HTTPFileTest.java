/*
 * Exercises saving, info, caching, MD5, copying, renaming, sending, deleting and direct-upload
 * addresses against one stub server started once for the class. The setup fills a fixed-seed
 * random content and starts the stub on a free port. It then initialises AutoConfig so token and
 * file traffic both go to that stub and the cache goes to a fresh temp directory. Every test
 * therefore shares AutoConfig.DefaultFileService and the stub's stored files. Each test uploads
 * its own files and compares them with the shared content.
 */
package cn.com.zaldavan.filestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.com.zaldavan.filestore.config.AutoConfig;
import cn.com.zaldavan.filestore.config.mode.ServiceMode;
import cn.com.zaldavan.filestore.config.mode.impl.SingleServer;
import cn.com.zaldavan.filestore.impl.HTTPFile;
import cn.com.zaldavan.filestore.service.FileService;
import cn.com.zaldavan.filestore.service.impl.FileUploadClient;
import cn.com.zaldavan.filestore.util.StringUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.FileServerStub;

/**
 * The file jobs through HTTPFile and AutoConfig.DefaultFileService, against one stub server.
 */
public class HTTPFileTest {

    static HttpServer server;
    static String tempDir;
    /** Larger than one copy buffer, and every byte value. */
    static byte[] content = new byte[300 * 1024];

    @BeforeClass
    public static void start() throws Exception {
        // Seed 7 gives the same bytes on every run, so a failure can be repeated.
        new Random(7).nextBytes(content);
        int port = StubSupport.freePort();
        server = StubSupport.start(port);
        tempDir = StubSupport.tempDir();
        // One port serves both as token server and as the only file address, which is why
        // SingleServer is expected below.
        AutoConfig.init(StubSupport.stream(StubSupport.settings("css.oauth2.", port, StubSupport.address(port), tempDir)));
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Lower-case hex of the MD5 digest, the form getMd5 is compared with.
     */
    static String md5(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }

    static HTTPFile upload() {
        return HTTPFile.save(new ByteArrayInputStream(content), "report.pdf");
    }

    @Test
    public void saveAndInfo() throws Exception {
        assertTrue(ServiceMode.getInstance() instanceof SingleServer);
        File local = new File(Files.createTempDirectory("local").toFile(), "local.bin");
        Files.write(local.toPath(), content);

        HTTPFile fromStream = upload();
        HTTPFile fromPath = HTTPFile.save(local.getPath());
        // The two-argument save stores the local bytes under the given name instead of the file's
        // own.
        HTTPFile renamed = HTTPFile.save(local.getPath(), "other.txt");

        assertEquals("local.bin", fromPath.getFileName());
        assertEquals("other.txt", renamed.getFileName());
        // Built from the id alone, this object reads name, length, suffix and MD5 back from the
        // server, not from the object that uploaded them.
        HTTPFile info = new HTTPFile(AutoConfig.DefaultFileService, fromStream.getFileId());
        assertEquals("report.pdf", info.getFileName());
        assertEquals(content.length, info.getFileLength());
        // The suffix is the stored name's part after the dot: report.pdf gives pdf.
        assertEquals("pdf", info.getSuffix());
        assertEquals(md5(content), info.getMd5());
        assertNotNull(info.getLastModified());
        // Each save gets its own id even when the bytes are the same.
        assertNotEquals(fromStream.getFileId(), fromPath.getFileId());
    }

    @Test
    public void downloadToTheCacheAndRead() throws Exception {
        HTTPFile file = upload();
        assertArrayEquals(content, file.getInputSteam().readAllBytes());

        String path = file.getFilePath();
        // The cache path is the temp directory with the id appended, which works because tempDir
        // ends in a separator.
        assertEquals(tempDir + file.getFileId(), path);
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        // Once cached, the local copy is used even when the server has lost the file.
        assertTrue(file.delete());
        assertEquals(path, file.getFilePath());
        assertArrayEquals(content, file.getInputSteam().readAllBytes());

        // A plain file name goes to the working directory; a path that cannot be written fails.
        File plain = new File(upload().getFileId());
        try {
            // With a bare name as target, the download lands in the working directory. The finally
            // removes it so runs leave nothing behind.
            AutoConfig.DefaultFileService.download(plain.getName(), plain.getName());
            assertArrayEquals(content, Files.readAllBytes(plain.toPath()));
        } finally {
            plain.delete();
        }
        // The target is the temp directory itself, which cannot be written as a file, and the
        // failure comes out as UncheckedIOException.
        assertThrows(UncheckedIOException.class, () -> AutoConfig.DefaultFileService.download(plain.getName(), tempDir));
    }

    @Test
    public void md5AsksTheServer() throws Exception {
        HTTPFile file = upload();
        // With the known MD5 cleared, getMd5 has to ask the server for it.
        file.setMd5(null);
        assertEquals(md5(content), file.getMd5());
    }

    @Test
    public void copyRenameSendDelete() throws Exception {
        HTTPFile file = upload();

        HTTPFile copy = file.copy();
        assertNotEquals(file.getFileId(), copy.getFileId());
        assertEquals("report.pdf", copy.getFileName());
        assertArrayEquals(content, copy.getInputSteam().readAllBytes());
        // A copy keeps the service of its original, not the default one.
        FileService own = AutoConfig.DefaultFileService;
        // If the copy fell back to the nulled default service it would fail, so a successful
        // delete shows it used own. The finally restores the default for the other tests.
        AutoConfig.DefaultFileService = null;
        try {
            assertTrue(new HTTPFile(own, file.getFileId()).copy().delete());
        } finally {
            AutoConfig.DefaultFileService = own;
        }

        // updateName returns the new name, and the fresh lookup shows the server kept it.
        assertEquals("renamed.pdf", file.updateName("renamed.pdf"));
        assertEquals("renamed.pdf", new HTTPFile(file.getFileId()).getFileName());

        assertTrue(file.send("org-1"));
        // The stub records, per target name, the ids sent to it.
        assertTrue(FileServerStub.received.get("org-1").contains(file.getFileId()));

        assertTrue(file.delete());
        // Once deleted the id is unknown, and an unknown id gives a null name rather than an
        // exception.
        assertNull(new HTTPFile(file.getFileId()).getFileName());
    }

    @Test
    public void unknownIdFails() {
        // Each call on an unknown id reports failure through its return value, null or false,
        // instead of throwing.
        HTTPFile missing = new HTTPFile("no-such-id");
        assertNull(missing.getFileName());
        assertFalse(missing.delete());
        assertFalse(missing.send("org-1"));
        assertNull(missing.copy());
    }

    @Test
    public void assignedDownloadURL() throws Exception {
        HTTPFile file = upload();
        // The assigned download URL is fetched with a plain URL stream that carries no token
        // header.
        assertArrayEquals(content, new URL(file.getAssginDownloadURL()).openStream().readAllBytes());
        String withSuffix = file.getAssginDownloadURL(true);
        assertTrue(withSuffix.endsWith(".pdf"));
        assertArrayEquals(content, new URL(withSuffix).openStream().readAllBytes());
    }

    @Test
    public void uploadURLForADirectUpload() throws Exception {
        byte[] other = "replaced".getBytes("UTF-8");
        // The no-argument upload address makes a new file; the stub's JSON answer carries its id
        // under "id".
        String newId = StringUtil.getJsonAttr(FileUploadClient.upload(null, null, "direct.txt",
                new ByteArrayInputStream(other), HTTPFile.getUploadURL()), "id");
        assertEquals("direct.txt", new HTTPFile(newId).getFileName());

        HTTPFile file = upload();
        // Given an existing id and true, the address replaces that file's content in place. The id
        // stays, and the length becomes the 8 bytes of "replaced".
        FileUploadClient.upload(null, null, "replaced.txt", new ByteArrayInputStream(other),
                HTTPFile.getUploadURL(file.getFileId(), true));
        HTTPFile replaced = new HTTPFile(file.getFileId());
        assertEquals(other.length, replaced.getFileLength());
        assertArrayEquals(other, replaced.getInputSteam().readAllBytes());
    }
}
