/*
 * Adds methods to read and reset the zoom level on top of the shared Navigator base type.
 */
package org.lanreren.core.navigation;

import org.lanreren.core.common.Navigator;

public class ZoomNavigator extends Navigator
{
    public float getZoom()
    {
        throw null;
    }

    public void resetZoom()
    {
        throw null;
    }
}
