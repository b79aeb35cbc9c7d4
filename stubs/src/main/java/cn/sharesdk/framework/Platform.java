// Compile-level stand-in for ShareSDK's Platform (cn.sharesdk.framework).
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();
}
