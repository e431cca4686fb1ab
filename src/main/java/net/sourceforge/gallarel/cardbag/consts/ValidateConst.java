/*
 * Message codes 0 to 12 for the preparation, validation, verification code and budeng steps, each
 * with a success or failure value, so a handler's switch can tell the outcomes apart.
 */
package net.sourceforge.gallarel.cardbag.consts;

public class ValidateConst {
    public static final int MSG_QC_PREPARE_FAIL = 0;
    public static final int MSG_QC_FAIL = 1;
    public static final int MSG_CONFIRM_QC_NO_RESPONSE = 2;
    public static final int MSG_VALIDATE_PREPARE_FAIL = 3;
    public static final int MSG_VALIDATE_PREPARE_SUCCESS = 4;
    public static final int MSG_VALIDATE_SUCCESS = 5;
    public static final int MSG_VALIDATE_FAIL = 6;
    public static final int MSG_VALIDATE_CODE_SUCCESS = 7;
    public static final int MSG_VALIDATE_CODE_FAIL = 8;
    public static final int MSG_BUDENG_SUCCESS = 9;
    public static final int MSG_BUDENG_FAIL = 10;
    public static final int MSG_BUDENG_CONFIRM_SUCCESS = 11;
    public static final int MSG_BUDENG_CONFIRM_FAIL = 12;
}
