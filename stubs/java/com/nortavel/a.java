/* Stand-in for the vision library's obfuscated OpenCV helper class: callers only declare a field
 * of this type, so it has no members. */
package com.nortavel;

public class a {
}
