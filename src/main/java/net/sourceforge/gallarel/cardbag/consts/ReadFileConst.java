/*
 * Message codes reporting whether a file read succeeded or failed.
 */
package net.sourceforge.gallarel.cardbag.consts;

public final class ReadFileConst {
    public static final int MSG_READ_FILE_SUCCESS = 60;
    public static final int MSG_READ_FILE_FAIL = 61;

    private ReadFileConst() {
    }
}
