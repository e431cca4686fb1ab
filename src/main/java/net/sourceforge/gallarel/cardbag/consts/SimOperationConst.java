/*
 * Card response status words that are treated as normal by default.
 */
package net.sourceforge.gallarel.cardbag.consts;

import java.util.ArrayList;
import java.util.List;

public final class SimOperationConst {
    private SimOperationConst() {
    }

    /**
     * The static block fills this at class load, so it holds all four entries before any caller
     * reads it.
     */
    public static final List<String> DEFAULT_NORMAL_RESPONSECODE_LIST = new ArrayList<>();

    static {
        DEFAULT_NORMAL_RESPONSECODE_LIST.add("9000");
        DEFAULT_NORMAL_RESPONSECODE_LIST.add("61xx");
        DEFAULT_NORMAL_RESPONSECODE_LIST.add("6cxx");
        DEFAULT_NORMAL_RESPONSECODE_LIST.add("9fxx");
    }
}
