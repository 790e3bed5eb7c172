// Stand-in for the runtime's string helper.
package io.dcloud.common.util;

public class StringUtil {
    public static String format(String fmt, Object... args) {
        return String.format(fmt, args);
    }
}
