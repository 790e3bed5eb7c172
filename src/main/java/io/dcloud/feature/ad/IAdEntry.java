/*
 * Describes one loaded ad; DrawAdRequest finds an entry by comparing the text form of get__id with
 * the requested id.
 */
package io.dcloud.feature.ad;

public interface IAdEntry {

    public String getProvider();

    public Object getAd();

    public int get__id();

    /**
     * 获取云端分配的 唯一id
     */
    public String getDcloudAdpid();

    public String getAdpid();

}
