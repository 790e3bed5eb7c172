// Stand-in for the runtime's resource lookup by name.
package io.dcloud;

import android.content.Context;

public class PdrR {
    /** Text of the string resource with this name, "" when there is none. */
    public static String getStringValve(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }
}
