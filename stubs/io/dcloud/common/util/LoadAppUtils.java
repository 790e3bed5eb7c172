// Stand-in for the runtime's app/intent helper.
package io.dcloud.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class LoadAppUtils {
    /** A VIEW intent for the file with the given mime type. */
    public static Intent getDataAndTypeIntent(Context ctx, String filePath, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
        return intent;
    }
}
