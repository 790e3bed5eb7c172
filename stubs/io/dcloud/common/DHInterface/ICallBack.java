// Stand-in for the runtime's generic callback.
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int status, Object value);
}
