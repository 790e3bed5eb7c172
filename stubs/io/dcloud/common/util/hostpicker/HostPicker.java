// Stand-in for the runtime's host list types.
package io.dcloud.common.util.hostpicker;

public class HostPicker {
    /** Holds a host exactly as given (still encoded) and its priority. */
    public static class Host {
        public final String mEncodedHost;
        public final PriorityEnum mPriority;

        public Host(String encodedHost, PriorityEnum priority) {
            mEncodedHost = encodedHost;
            mPriority = priority;
        }

        public enum PriorityEnum { FIRST, NORMAL, BACKUP }
    }
}
