/*
 * Static constants for request identity, signing, password salting and page size, read by other
 * classes; the class has no logic.
 */
package com.evleno.cloudsurvey.hybird.config.constants;

/**
 * 应用常量：接口身份、签名盐值、分页大小
 */
public class AppConstants {
	// 密码加密前拼接的盐值
	public static final String PASSWORD_SALT = "evleno@survey";
	// 接口身份
	public static final String appId = "cloudsurvey_android";
	public static final String appSecret = "evleno_cloudsurvey";
	// 签名盐值
	public static final String signSalt = "evleno_sign";
	// 每页条数
	public static final int pageSize = 10;
}
