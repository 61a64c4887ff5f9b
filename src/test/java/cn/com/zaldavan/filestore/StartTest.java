/*
 * Checks the three ways to start the client against one stub server shared by the class. These are
 * a Spring context registering AutoConfig, AutoConfig.init with a properties stream, and the
 * servlet listener reading WEB-INF/FileServiceClient.properties. After each start an upload and a
 * fresh lookup by id must work. The plain and servlet starts must also have the temp cleaner
 * remove a seven-hour-old file. For the servlet start, the cleaner thread must end after the
 * context is destroyed.
 */
package cn.com.zaldavan.filestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.zaldavan.filestore.config.AutoConfig;
import cn.com.zaldavan.filestore.config.BaseConfig;
import cn.com.zaldavan.filestore.config.FileServiceStart;
import cn.com.zaldavan.filestore.config.FileServiceStartListener;
import cn.com.zaldavan.filestore.impl.HTTPFile;
import cn.com.zaldavan.filestore.service.FileService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletContextEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.mock.web.MockServletContext;

/**
 * The three starts: each must leave a working DefaultFileService, its temp directory and a cleaner.
 */
public class StartTest {

    static int port;
    static HttpServer server;

    @BeforeClass
    public static void startStub() throws Exception {
        port = StubSupport.freePort();
        server = StubSupport.start(port);
    }

    @AfterClass
    public static void stopStub() {
        server.stop(0);
    }

    /**
     * Uses only the static HTTPFile calls, so it passes only if the start under test has set the
     * default service.
     */
    static void assertServiceWorks() {
        byte[] content = "started".getBytes(StandardCharsets.UTF_8);
        HTTPFile file = HTTPFile.save(new ByteArrayInputStream(content), "start.txt");
        assertEquals("start.txt", new HTTPFile(file.getFileId()).getFileName());
        assertEquals(content.length, file.getFileLength());
    }

    @Test
    public void springStartMakesTheFileServiceBean() throws Exception {
        // The made subdirectory does not exist yet, so the isDirectory check below shows the start
        // creates the temp directory.
        String tempDir = StubSupport.tempDir() + "made" + File.separator;
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Adding the settings first, before refresh, lets them win over the system sources when
        // the beans are built.
        context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("client",
                StubSupport.settings("css.oauth2.", port, StubSupport.address(port), tempDir)));
        context.register(AutoConfig.class);
        context.refresh();

        FileService fileService = context.getBean("fileService", FileService.class);
        // The bean, AutoConfig.DefaultFileService and BaseConfig.getFileService must all be one
        // instance.
        assertSame(fileService, AutoConfig.DefaultFileService);
        assertSame(fileService, BaseConfig.getFileService());
        assertTrue(new File(tempDir).isDirectory());
        assertServiceWorks();
        context.close();
    }

    @Test
    public void plainStartReadsAPropertiesStream() throws Exception {
        String tempDir = StubSupport.tempDir();
        // The file is made before the start, and the cleaner started by init has to remove it,
        // which assertCleaned waits for.
        File old = TempFileCleanTest.file(tempDir, "old", 7);
        AutoConfig.init(StubSupport.stream(StubSupport.settings("css.oauth2.", port, StubSupport.address(port), tempDir)));

        TempFileCleanTest.assertCleaned(old);
        assertServiceWorks();
    }

    @Test
    public void servletStartReadsWebInfAndStopsTheCleaner() throws Exception {
        File webapp = Files.createTempDirectory("webapp").toFile();
        new File(webapp, "WEB-INF").mkdir();
        String tempDir = StubSupport.tempDir();
        File old = TempFileCleanTest.file(tempDir, "old", 7);
        try (FileOutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/FileServiceClient.properties"))) {
            StubSupport.settings("css.oauth2.", port, StubSupport.address(port), tempDir).store(out, null);
        }
        // With the default nulled first, assertServiceWorks can only pass if the listener sets it
        // anew.
        AutoConfig.DefaultFileService = null;
        FileServiceStartListener listener = new FileServiceStartListener();
        // The file: base path makes the mock context find WEB-INF under the temp webapp directory.
        ServletContextEvent event = new ServletContextEvent(new MockServletContext("file:" + webapp.getAbsolutePath()));
        listener.contextInitialized(event);

        TempFileCleanTest.assertCleaned(old);
        assertServiceWorks();
        listener.contextDestroyed(event);
        // cleanThread is read by reflection from FileServiceStart, which works because the
        // listener is a FileServiceStart.
        Field field = FileServiceStart.class.getDeclaredField("cleanThread");
        field.setAccessible(true);
        Thread cleaner = (Thread) field.get(listener);
        // Waits up to five seconds for the cleaner to end after contextDestroyed.
        cleaner.join(5000);
        assertFalse(cleaner.isAlive());
    }
}
