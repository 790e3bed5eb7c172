// Stand-in for the runtime's Android state holder.
package io.dcloud.common.adapter.util;

public class AndroidResources {
    /** True while the soft keyboard is up. */
    public static boolean sIMEAlive = false;
}
