/*
 * Sends one HttpRequest and returns its HttpResponse, or throws AuthException or IOException.
 */
package cn.com.zaldavan.httpclient;

import cn.com.zaldavan.filestore.service.impl.AuthException;

import java.io.IOException;

public interface HttpClient {

	HttpResponse execute(HttpRequest requst) throws AuthException, IOException;

}
