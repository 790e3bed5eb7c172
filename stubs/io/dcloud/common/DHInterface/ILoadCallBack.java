// Stand-in for the runtime's load/download callback.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface ILoadCallBack {
    Object onCallBack(int status, Context ctx, Object args);
}
