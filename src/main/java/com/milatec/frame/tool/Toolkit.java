/*
 * Reads a configuration value. A system property named config.KEY is used first; otherwise
 * assets/config.properties is loaded through the top activity from AppManager.
 */
package com.milatec.frame.tool;

import android.app.Activity;

import java.io.InputStream;
import java.util.Properties;

public class Toolkit {

	/** assets/config.properties 里的配置；系统属性 config.KEY 优先（测试用自己的密钥） */
	public static String getConfigProperties(String key) {
		if (System.getProperty("config." + key) != null) {
			return System.getProperty("config." + key);
		}
		Activity activity = AppManager.getInstance().getTopActivity();
		Properties properties = new Properties();
		try {
			InputStream in = activity.getAssets().open("config.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			// Any failure here, including an empty activity stack, returns null.
			return null;
		}
		return properties.getProperty(key);
	}
}
