// Stand-in for SwipeRevealLayout's ViewBinderHelper: remembers each bound id's open state across row
// reuse and, with setOpenOnlyOne(true), closes the other rows when one opens.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) { this.openOnlyOne = openOnlyOne; }

    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.helper = null;
        layout.key = id;
        layout.setOpened(openIds.contains(id));
        layout.helper = this;
    }

    void stateChanged(SwipeRevealLayout layout, boolean opened) {
        if (!opened) {
            openIds.remove(layout.key);
            return;
        }
        if (openOnlyOne) {
            for (SwipeRevealLayout other : layouts.values()) if (other != layout) other.close(true);
            openIds.clear();
        }
        openIds.add(layout.key);
    }
}
