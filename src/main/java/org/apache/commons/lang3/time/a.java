/*
 * Resolves a time zone id to a fixed-offset GMT zone. "Z", "UTC" and any matching id with zero
 * hours and minutes all return one shared zero-offset instance. Other matching ids build a new
 * zone from the sign, hours and minutes, and ids that do not match return null.
 */
package org.apache.commons.lang3.time;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a {
    private static final TimeZone b;
    private static final Pattern a;

    static {
        // Example: "GMT+5:30" gives group 1 "+", group 2 "5", group 3 ":30" and group 4 "30". A
        // bare "-7" also matches, because the prefix is optional.
        a = Pattern.compile("^(?:(?i)GMT)?([+-])?(\\d\\d?)?(:?(\\d\\d?))?$");
        b = new GmtTimeZone(false, 0, 0);
    }

    private static int b(String n) {
        return n != null ? Integer.parseInt(n) : 0;
    }

    public static TimeZone a(String id) {
        if ("Z".equals(id) || "UTC".equals(id)) {
            return b;
        }
        final Matcher m = a.matcher(id);
        if (m.matches()) {
            final int h = b(m.group(2));
            final int mm = b(m.group(4));
            if (h != 0 || mm != 0) {
                return new GmtTimeZone(c(m.group(1)), h, mm);
            }
            return b;
        }
        return null;
    }

    private static boolean c(final String m) {
        // The sign group can only be "+" or "-" when present, so testing the first character is
        // enough.
        return null != m && m.charAt(0) == '-';
    }
}
