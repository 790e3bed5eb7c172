// Stand-in for the runtime's phone brand names.
package io.dcloud.common.adapter.util;

public class MobilePhoneModel {
    public static final String MEIZU = "meizu";
}
