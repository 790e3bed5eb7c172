// Stand-in for the runtime's pull-to-refresh types.
package com.dcloud.android.v4.widget;

public interface IRefreshAble {
    interface OnRefreshListener {
        void onRefresh(int dpY);
    }
}
