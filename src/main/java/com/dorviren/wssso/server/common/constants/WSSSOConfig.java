/*
 * Loads key/value settings from a wssso.properties resource on the classpath when constructed and
 * returns them by key, giving an empty string for any absent key. The three constants are the
 * property names other classes look up: the CAS validation address, the context expiry in minutes,
 * and the sweeper thread's sleep interval.
 */
package com.dorviren.wssso.server.common.constants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class WSSSOConfig{

    public static final String TOKEN_AUTHENTICATE_DESTINATION = "token_authenticate_destination";
    public static final String SSOCONTEXT_CLEAR_TIMEOUT = "ssocontext_clear_timeout";
    public static final String SSOCONTEXT_MANAGER_EXECUTE_TIMEOUT = "ssocontext_manger_execute_timout";
	

    private Properties properties;

     /**
     * 从类路径加载 /wssso.properties 属性文件
     */

    public WSSSOConfig() {

    try {
        properties = new Properties();
        properties.load(this.getClass().getResourceAsStream(
                    "/wssso.properties"));
     } catch (FileNotFoundException ex) {
          System.out.println("读取属性文件--->失败！- 原因：文件路径错误或者文件不存在");
          ex.printStackTrace();
     } catch (IOException ex) {
          System.out.println("装载文件--->失败!");
          ex.printStackTrace();
     }
    }

    public String getValue(String key) {

    if (properties.containsKey(key)) {
        // 得到某一属性的值
        return properties.getProperty(key);
    } else
        return "";
    }


  
}
