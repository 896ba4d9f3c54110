/* Stand-in for roughike BottomBar's OnTabSelectListener: told when another tab gets selected. */
package com.roughike.bottombar;

public interface OnTabSelectListener {

    /** tabId is the id given to the tab in the tab XML resource. */
    void onTabSelected(int tabId);
}
