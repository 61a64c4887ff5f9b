/*
 * Holds the OAuth2 token endpoint URI, client id and client secret. AutoConfig builds it with the
 * three-argument constructor and passes it to ToeknServiceImpl; the other constructors read the
 * same three keys from other sources.
 */
package cn.com.zaldavan.filestore.config;

import java.util.Properties;

import org.springframework.core.env.Environment;

/**
 * 文件传输权限配置类
 *
 */
public class AuthServerConfig {
	
	private String accessTokenUri;
	
	private String clientId;
	
	private String clientSecret;
	
	/**
	 * Leaves all three fields null until the setters fill them.
	 */
	public AuthServerConfig() {
		
	}
	
	public AuthServerConfig(String accessTokenUri, String clientId, String clientSecret) {
		this.accessTokenUri = accessTokenUri;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}
	
	/**
	 * Reads the css.oauth2.* keys from a Properties object; a missing key leaves its field null.
	 */
	public AuthServerConfig(Properties properties) {
		this(properties.getProperty("css.oauth2.accessTokenUri"), properties.getProperty("css.oauth2.clientId"), properties.getProperty("css.oauth2.clientSecret"));
	}
	
	/**
	 * Reads the same three keys from the Spring Environment, so Spring property sources and
	 * profiles apply.
	 */
	public AuthServerConfig(Environment properties) {
		this(properties.getProperty("css.oauth2.accessTokenUri"), properties.getProperty("css.oauth2.clientId"), properties.getProperty("css.oauth2.clientSecret"));
	}

	/**
	 * @return the accessTokenUri
	 */
	public String getAccessTokenUri() {
		return accessTokenUri;
	}

	/**
	 * @param accessTokenUri the accessTokenUri to set
	 */
	public void setAccessTokenUri(String accessTokenUri) {
		this.accessTokenUri = accessTokenUri;
	}

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the clientSecret
	 */
	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * @param clientSecret the clientSecret to set
	 */
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	} 
	
}
