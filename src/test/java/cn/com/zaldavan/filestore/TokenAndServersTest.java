package cn.com.zaldavan.filestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.com.zaldavan.filestore.config.AutoConfig;
import cn.com.zaldavan.filestore.config.mode.ServiceMode;
import cn.com.zaldavan.filestore.config.mode.impl.PollingServer;
import cn.com.zaldavan.filestore.impl.HTTPFile;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import stubs.FileServerStub;

/**
 * The access token's life, and several servers taken in turn.
 */
public class TokenAndServersTest {

    HttpServer live;
    HttpServer revived;

    @After
    public void stop() {
        for (HttpServer server : new HttpServer[] {live, revived}) {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    static HTTPFile upload(String text) throws Exception {
        return HTTPFile.save(new ByteArrayInputStream(text.getBytes("UTF-8")), "token.txt");
    }

    @Test
    public void oneTokenIsKeptAndAnUnknownOneIsReplaced() throws Exception {
        int port = StubSupport.freePort();
        live = StubSupport.start(port);
        AutoConfig.init(StubSupport.stream(StubSupport.settings("css.oauth2.", port, StubSupport.address(port), StubSupport.tempDir())));
        int issued = FileServerStub.tokens.size();

        HTTPFile file = upload("one token");
        file.setMd5(null);
        file.getMd5();
        assertEquals(issued + 1, FileServerStub.tokens.size());

        // The server forgets every token: the next call gets 401, fetches a new token and retries.
        FileServerStub.tokens.clear();
        assertEquals("token.txt", new HTTPFile(file.getFileId()).getFileName());
        assertEquals(1, FileServerStub.tokens.size());
    }

    @Test
    public void pollingTakesTheServersInTurn() {
        PollingServer polling = new PollingServer(new String[] {"a", "b", "c"});
        assertEquals("b", polling.getServerUrl());
        assertEquals("c", polling.getServerUrl());
        assertEquals("a", polling.getServerUrl());
        assertEquals("b", polling.getServerUrl());
    }

    @Test
    public void aSingleDeadServerFailsWithTheCauseAndIsKept() throws Exception {
        int deadPort = StubSupport.freePort();
        int tokenPort = StubSupport.freePort();
        live = StubSupport.start(tokenPort);
        AutoConfig.init(StubSupport.stream(StubSupport.settings("css.oauth2.", tokenPort,
                StubSupport.address(deadPort), StubSupport.tempDir())));

        assertThrows(UncheckedIOException.class, () -> upload("no server"));
        // The only address is used again at once, before the monitor has seen it answer.
        revived = StubSupport.start(deadPort);
        assertEquals("token.txt", new HTTPFile(upload("one server").getFileId()).getFileName());
    }

    @Test
    public void aDeadServerIsDroppedAndComesBack() throws Exception {
        int deadPort = StubSupport.freePort();
        int livePort = StubSupport.freePort();
        live = StubSupport.start(livePort);
        String dead = StubSupport.address(deadPort);
        AutoConfig.init(StubSupport.stream(StubSupport.settings("css.oauth2.", livePort,
                dead + "," + StubSupport.address(livePort), StubSupport.tempDir())));
        ServiceMode mode = ServiceMode.getInstance();
        assertTrue(mode instanceof PollingServer);

        // Polling starts at the second address, so the upload goes to the live server and the info
        // request to the dead one, which is dropped while the request goes on to the live one.
        HTTPFile file = upload("two servers");
        HTTPFile info = new HTTPFile(file.getFileId());
        assertEquals("token.txt", info.getFileName());
        assertArrayEquals("two servers".getBytes("UTF-8"), info.getInputSteam().readAllBytes());
        for (int i = 0; i < 3; i++) {
            assertEquals(StubSupport.address(livePort), mode.getServerUrl());
        }

        // The monitor probes /info every ten seconds and puts the address back once it answers.
        revived = StubSupport.start(deadPort);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 300 && !seen.contains(dead); i++) {
            Thread.sleep(100);
            seen.add(mode.getServerUrl());
        }
        assertTrue(seen.contains(dead));
    }
}
