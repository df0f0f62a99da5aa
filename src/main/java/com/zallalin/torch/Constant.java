/*
 * Holds app-wide constants; MainActivity uses the package name as its analytics page key and the
 * two ad identifiers to load ads.
 */
package com.zallalin.torch;

public class Constant {
	
	// 定义软件包名称
	public static final String PKG_NAME = "com.zallalin.torch";
	public static final String PRODUCT_ADS_DATE = "2019-02-02";
	public static final float MAX_LIGHT = 1.0f;
	public static final String APP_ID_TECENT = "YOUR_TENCENT_APP_ID";
	public static final String AD_PLACE_ID_TECENT = "YOUR_TENCENT_AD_PLACE_ID";
}
