/* Stand-in for the shizhefei ViewPagerIndicator's tab transition listener (minified name a.e):
 * restyles a tab view as it becomes selected or unselected. */
package com.shizhefei.view.indicator.a;

import android.view.View;

public interface e {

    /** selectPercent is 1 for the selected tab, 0 for the others, in between while paging. */
    void a(View itemView, int position, float selectPercent);
}
