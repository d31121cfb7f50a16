/*
 * Update modes as bit flags that are combined with OR and tested with isModeActive.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

public final class UpdateMode {
    public static final int UNKNOWN = 0;
    public static final int EXTEND_LOG = 1;
    public static final int REPLACE_LOG = 2;
    public static final int MD_REF_FROM_SLOT = 4;

    public static boolean isModeActive(int mode, int flag) {
        // This is true only when every bit of flag is set: mode 5 with flag 4 gives true, and
        // UNKNOWN (0) always matches.
        return (mode & flag) == flag;
    }
}
