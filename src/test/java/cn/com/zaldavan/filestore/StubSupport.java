/*
 * Helpers shared by the tests. They give a free loopback port, start the stub with the id and
 * secret the settings use, make a fresh temp directory path, and build the client settings as
 * Properties or as a stream for AutoConfig.init.
 */
package cn.com.zaldavan.filestore;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import stubs.FileServerStub;

/**
 * Starts the stand-in server of stubs/ on a free loopback port and writes client settings for it.
 */
public class StubSupport {

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket is closed before returning, so the
        // port is only likely, not certain, to be free when the stub binds it.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public static HttpServer start(int port) throws IOException {
        // "client" and "secret" match the clientId and clientSecret that settings writes, so token
        // requests succeed.
        return FileServerStub.start("client", "secret", port);
    }

    public static String address(int port) {
        return "http://127.0.0.1:" + port;
    }

    public static String tempDir() throws IOException {
        // The trailing separator lets callers append a file name directly, as the cache path check
        // does.
        return Files.createTempDirectory("filestore").toString() + File.separator;
    }

    /** The client settings, with the token server's keys under keyPrefix. */
    public static Properties settings(String keyPrefix, int tokenPort, String servers, String tempDirPath) {
        Properties properties = new Properties();
        properties.setProperty(keyPrefix + "accessTokenUri", address(tokenPort) + "/oauth/token");
        properties.setProperty(keyPrefix + "clientId", "client");
        properties.setProperty(keyPrefix + "clientSecret", "secret");
        // servers can list several addresses separated by commas.
        properties.setProperty("csse.mircoservice.fileservice.servers", servers);
        properties.setProperty("csse.mircoservice.fileservice.tempDirPath", tempDirPath);
        return properties;
    }

    public static InputStream stream(Properties properties) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out, null);
        // store writes the format that Properties.load reads, so the stream can stand where a
        // properties file is read.
        return new ByteArrayInputStream(out.toByteArray());
    }
}
