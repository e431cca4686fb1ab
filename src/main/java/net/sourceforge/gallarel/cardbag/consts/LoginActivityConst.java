/*
 * Keeps the logged-in phone number in a static field that tests set directly.
 */
package net.sourceforge.gallarel.cardbag.consts;

public class LoginActivityConst {
	/** 登录用户名(手机号) */
	public static String username;
}
