// Compile-level stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
