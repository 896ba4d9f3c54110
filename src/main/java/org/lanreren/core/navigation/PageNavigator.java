/*
 * Adds a page-number jump method to the shared Navigator base type.
 */
package org.lanreren.core.navigation;

import org.lanreren.core.common.Navigator;

public class PageNavigator extends Navigator
{
    public void goToPage(int page)
    {
        throw null;
    }
}
