/*
 * Registration limits and message codes: username length range, fixed password length, result
 * codes for registering and code verification, and the request code for going back to login.
 */
package net.sourceforge.gallarel.cardbag.consts;

public final class RegisterActivityConst {
    public static final int USERNAME_MIN_LEN = 4;
    public static final int USERNAME_MAX_LEN = 11;
    public static final int PASSWORD_LEN = 6;
    public static final int MSG_REGISTER_FAIL = 51;
    public static final int MSG_REGISTER_SUCCESS = 50;
    public static final int MSG_REGISTER_START = 52;
    public static final int VERIFY_CODE_SUCCESS = 60;
    public static final int VERIFY_CODE_FAIL = 61;
    public static final String VERIFY_CODE = "01";
    public static final int CODE_BACKTO_LOGIN = 53; // 返回登录界面的requestcode


    private RegisterActivityConst() {
    }
}
