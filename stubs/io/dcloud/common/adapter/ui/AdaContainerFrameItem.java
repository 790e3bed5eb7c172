// Stand-in for the runtime's frame that holds several child views.
package io.dcloud.common.adapter.ui;

import java.util.List;

public interface AdaContainerFrameItem {
    List getChilds();
}
