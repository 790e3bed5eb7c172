// Stand-in for the runtime's input connection wrapper used with auxiliary input.
package io.dcloud.common.adapter.ui;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class CustomeizedInputConnection extends InputConnectionWrapper {
    /** Forwards every call to target; the web view, editor info and previous connection are not needed for that. */
    public CustomeizedInputConnection(AdaWebview awv, InputConnection target, EditorInfo outAttrs, CustomeizedInputConnection previous) {
        super(target, true);
    }
}
