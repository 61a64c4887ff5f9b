/*
 * Holds the token server's answer: fastjson fills token from the access_token key and type from
 * token_type through the JSONField names, so the Java field names play no part in parsing.
 */
package cn.com.zaldavan.filestore.service;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The token server's client-credentials answer, {"access_token":"…","token_type":"bearer",…}.
 */
public class AccessToken {

    @JSONField(name = "access_token")
    private String token;

    @JSONField(name = "token_type")
    private String type;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
