/*
 * Runs the HttpURLConnection client against the stub server. It covers a form POST for a token
 * with Basic credentials, a GET authorised by that token, a raw stream read, body reading for
 * several content types, and the exception on 401. A second test checks how a request's base URL
 * is taken out and replaced.
 */
package cn.com.zaldavan.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.zaldavan.filestore.StubSupport;
import cn.com.zaldavan.filestore.service.impl.AuthException;
import cn.com.zaldavan.filestore.util.StringUtil;
import cn.com.zaldavan.httpclient.impl.GetRequest;
import cn.com.zaldavan.httpclient.impl.PostRequest;
import cn.com.zaldavan.httpclient.impl.URLHttpClientImpl;

import com.sun.net.httpserver.HttpServer;

import java.util.Base64;

import org.junit.Test;

public class URLHttpClientImplTest {

    @Test
    public void formPostAndGetWithHeaders() throws Exception {
        int port = StubSupport.freePort();
        HttpServer server = StubSupport.start(port);
        try {
            HttpClient client = new URLHttpClientImpl();
            PostRequest post = new PostRequest(StubSupport.address(port) + "/oauth/token");
            // Basic credentials are the Base64 of "client:secret", the pair the stub was started
            // with.
            post.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("client:secret".getBytes("UTF-8")));
            post.setParams("grant_type", "client_credentials");
            HttpResponse tokenResponse = client.execute(post);
            assertEquals(200, tokenResponse.getResponseCode());
            assertEquals("application/json;charset=UTF-8", tokenResponse.getHeaders().get("Content-Type"));
            String token = StringUtil.getJsonAttr(tokenResponse.getResponseBody(), "access_token");

            GetRequest get = new GetRequest(StubSupport.address(port) + "/request/upload?fileId=x");
            get.setHeader("Authorization", "bearer " + token);
            // The token travels as a bearer header; the stub answers with an upload URL under
            // /upload/ on the same server.
            String url = StringUtil.getJsonAttr(client.execute(get).getResponseBody(), "url");
            assertTrue(url.startsWith(StubSupport.address(port) + "/upload/"));

            assertEquals("ok", new String(client.execute(new GetRequest(StubSupport.address(port) + "/info")).getInputStream().readAllBytes(), "UTF-8"));

            // A type other than JSON and HTML, or one without a charset, is read as text.
            server.createContext("/typed", exchange -> {
                // The handler sets the query string as Content-Type, so each loop round below gets
                // a different type.
                exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getQuery());
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write("text".getBytes("UTF-8"));
                exchange.close();
            });
            for (String type : new String[] {"text/plain;charset=UTF-8", "application/json"}) {
                assertEquals("text", client.execute(new GetRequest(StubSupport.address(port) + "/typed?" + type)).getResponseBody());
            }

            try {
                // Without an Authorization header the stub answers 401, which the client turns
                // into AuthException.
                client.execute(new GetRequest(StubSupport.address(port) + "/request/upload"));
                fail("401 must throw");
            } catch (AuthException expected) {
            }
        } finally {
            // stop(1) waits up to one second for exchanges still running.
            server.stop(1);
        }
    }

    @Test
    public void baseUrlIsTheServerAddressAndCanBeReplaced() {
        // The path holds a colon, an exclamation mark and a query, all of which must survive the
        // swap unchanged.
        GetRequest request = new GetRequest("http://127.0.0.1:1/:fileId/info!abc?x=1");
        assertEquals("http://127.0.0.1:1", request.getBaseUrl());
        request.updateBaseUrl("http://127.0.0.1:2");
        // Only protocol and authority change: updateBaseUrl cuts the old base off by its length
        // and puts the new base in front.
        assertEquals("http://127.0.0.1:2/:fileId/info!abc?x=1", request.getURL());
    }
}
