package com.branotro.MobileCMSLib;

/**
 * Library-wide settings held in static fields. MonitorActionBar checks gAppName to hide buttons.
 */
public class MobileCMSLib {

	public static String gPackageName = "com.branotro..MobileCMSLib";

	public static String gVersionString = "5.4.0";

	/* Along with the version string, other variables indicate which platform. */
	public static String gAppName = "MobileCMS";
	public static String gOem = "syvalin";
	public final static int LITE_VERSION = 1;
	public final static int PRO_VERSION = 2;
	public final static int LITE_VERSION_DEVICE_LIMIT = 5; // limit to 5 registered devices
	public final static int LITE_VERSION_GCM_LIMIT    = 1;
	public final static int PRO_VERSION_GCM_LIMIT     = 10;
	/**
	 * Holds LITE_VERSION or PRO_VERSION and starts as PRO_VERSION.
	 */
	public static int gLiteVersion = PRO_VERSION;

	/* 
	 * Return codes: To indicate the general state on whether OK or NG. 
	 * */ 
	public final static int RetCodeCancel = 0;
	public final static int RetCodeOk = 1;
	public final static int RetCodeError = -1;

	public MobileCMSLib() {
		
	}


}
