/*
 * Supplies the access token that authorizes file server requests, and clean drops the token held.
 */
package cn.com.zaldavan.filestore.service;

public interface ToeknService {

    /**
     * 获取AccessToken对象
     * @return AccessToken
     */
    public AccessToken getAccessToken();

    /**
     * 清理获取的AccessToken对象
     */
    public void clean();


}
