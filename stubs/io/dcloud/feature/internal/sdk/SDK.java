// Stand-in for the runtime's integration settings.
package io.dcloud.feature.internal.sdk;

public class SDK {
    /** How the runtime is embedded in the host app. */
    public enum IntegratedMode { WEBVIEW, RUNTIME }
}
