/*
 * Public static fields for the screen's width and height in pixels, readable and writable from
 * anywhere in the app.
 */
package com.milatec.frame.config;

public class Settings {
	/** 屏幕宽高（像素） */
	public static int displayWidth;
	public static int displayHeight;
}
