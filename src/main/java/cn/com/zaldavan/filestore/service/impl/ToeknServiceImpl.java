/*
 * Obtains access tokens with an OAuth2 client-credentials grant: it POSTs to the configured token
 * URI with a Basic header made from the client id and secret and scope "*", and parses the JSON
 * body into an AccessToken. The token is held in a field and fetched only when that field is null.
 * clean clears it, so the next getAccessToken call requests a new token, and FileServiceImpl calls
 * clean after an AuthException. Otherwise the held token is replaced only through setAccessToken.
 */
package cn.com.zaldavan.filestore.service.impl;

import cn.com.zaldavan.filestore.config.AuthServerConfig;
import cn.com.zaldavan.filestore.service.AccessToken;
import cn.com.zaldavan.filestore.service.ToeknService;
import cn.com.zaldavan.filestore.util.Base64;
import cn.com.zaldavan.httpclient.HttpClient;
import cn.com.zaldavan.httpclient.HttpResponse;
import cn.com.zaldavan.httpclient.impl.PostRequest;
import cn.com.zaldavan.httpclient.impl.URLHttpClientImpl;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;

public class ToeknServiceImpl implements ToeknService {

    private AuthServerConfig config;
    /**
     * Null until the first getAccessToken or setAccessToken call, and null again after clean.
     */
    private AccessToken accessToken;
    private HttpClient httpClient;

    public ToeknServiceImpl(AuthServerConfig config) {
        this.config = config;

        this.httpClient = new URLHttpClientImpl();


    }

    /**
     * 申请Token方法
     */
    private void requestToken() {

        PostRequest request = new PostRequest();
        request.setURL(this.config.getAccessTokenUri());
        request.setHeader("Authorization", this.getAuthorizationHeader());
        request.setParams("grant_type", "client_credentials");
        request.setParams("scope", "*");
        HttpResponse response = null;
        // Any failure from the HTTP call is wrapped in an unchecked IllegalStateException, and the
        // held token stays as it was.
        try {
            response = this.httpClient.execute(request);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        this.accessToken = JSONObject.parseObject(response.getResponseBody(), AccessToken.class);
    }

    private String getAuthorizationHeader() {
        String authorization = null;
        try {
            // The "id:secret" text is UTF-8 encoded and then Base64 encoded, so id "a" and secret
            // "b" give "a:b" and then "Basic YTpi".
            authorization = String.format("Basic %s",
                    new String(Base64.encode(
                            String.format("%s:%s", this.config.getClientId(), this.config.getClientSecret()).getBytes(
                                    "UTF-8")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch does not run in practice; if it did, the
            // header would be null.
            e.printStackTrace();
        }

        return authorization;
    }

    public AuthServerConfig getConfig() {
        return config;
    }

    public void setConfig(AuthServerConfig config) {
        this.config = config;
    }

    /**
     * The token is fetched lazily: the first call, or the first call after clean, makes the
     * request, and later calls return the held token.
     */
    public AccessToken getAccessToken() {
        if (this.accessToken == null) {
            this.requestToken();
        }
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 清理获取的AccessToken对象
     */
    @Override
    public void clean() {
        this.accessToken = null;
    }
}
