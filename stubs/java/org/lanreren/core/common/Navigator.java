/* Stand-in for the navigation library's Navigator: the common base of PageNavigator and
 * ZoomNavigator, which use nothing of it. */
package org.lanreren.core.common;

public class Navigator {
}
