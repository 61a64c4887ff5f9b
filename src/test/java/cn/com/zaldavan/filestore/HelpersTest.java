/*
 * Checks the string helpers and the reading of the token server settings, from either a Properties
 * object or a Spring environment, with no server involved.
 */
package cn.com.zaldavan.filestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.zaldavan.filestore.config.AuthServerConfig;
import cn.com.zaldavan.filestore.util.StringUtil;

import java.util.Collections;
import java.util.Properties;

import org.junit.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

public class HelpersTest {

    @Test
    public void stringUtil() {
        // Each of the two Chinese characters is three UTF-8 bytes, so the ISO-8859-1 form has six
        // characters, one per byte. Converting back restores the text.
        String iso = StringUtil.utf2iso("文件");
        assertEquals(6, iso.length());
        assertEquals("文件", StringUtil.iso2utf(iso));

        String json = "{\"id\":\"a1\",\"length\":12,\"name\":\"n.txt\"}";
        assertEquals("a1", StringUtil.getJsonAttr(json, "id"));
        assertEquals("12", StringUtil.getJsonAttr(json, "length"));
        assertEquals("n.txt", StringUtil.getJsonAttr(json, "name"));
        assertNull(StringUtil.getJsonAttr(json, "md5"));
        // A key that merely ends in the name, such as uid, must not match, so the lookup has to
        // find the real id key.
        assertEquals("a1", StringUtil.getJsonAttr("{\"uid\":\"u1\",\"id\":\"a1\"}", "id"));
        // The text "valid" contains "id" but is a value, not a key, so the lookup gives null.
        assertNull(StringUtil.getJsonAttr("{\"name\":\"valid\"}", "id"));

        // Items are joined with commas and no spaces.
        assertEquals("1,2,3", StringUtil.array2string(new String[] {"1", "2", "3"}));
        assertTrue(StringUtil.AZ09("Az09"));
        // AZ09 is true for letters and digits, and the hyphen makes it false.
        assertFalse(StringUtil.AZ09("a-b"));
    }

    @Test
    public void authServerConfigFromPropertiesAndEnvironment() {
        Properties properties = new Properties();
        properties.setProperty("css.oauth2.accessTokenUri", "http://127.0.0.1:1/oauth/token");
        properties.setProperty("css.oauth2.clientId", "id");
        properties.setProperty("css.oauth2.clientSecret", "secret");
        AuthServerConfig fromProperties = new AuthServerConfig(properties);
        assertEquals("http://127.0.0.1:1/oauth/token", fromProperties.getAccessTokenUri());
        assertEquals("id", fromProperties.getClientId());
        assertEquals("secret", fromProperties.getClientSecret());

        StandardEnvironment environment = new StandardEnvironment();
        // addFirst puts this source ahead of the system sources, so clientId comes from the map.
        environment.getPropertySources().addFirst(new MapPropertySource("client",
                Collections.<String, Object>singletonMap("css.oauth2.clientId", "env-id")));
        assertEquals("env-id", new AuthServerConfig(environment).getClientId());
    }
}
