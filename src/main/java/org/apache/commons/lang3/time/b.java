/*
 * Caches format objects built by a subclass, keyed by pattern, time zone and locale. Style-based
 * requests first turn date and time styles into a pattern string, through a second cache shared by
 * all instances, and then go through the same pattern path. Null zones and locales fall back to
 * the JVM defaults before the key is built, so an explicit default and a null share one entry.
 */
package org.apache.commons.lang3.time;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.Validate;

abstract class b<F extends Format>
{
    /**
     * Per-instance cache of built formats. Its keys hold pattern, zone and locale in that order.
     */
    private final ConcurrentMap<a, F> a;
    /**
     * Static cache from style and locale keys to pattern strings, shared across every subclass
     * instance.
     */
    private static final ConcurrentMap<a, String> b;
    static {
        b = new ConcurrentHashMap<a, String>(7);
    }
    
    b() {
        this.a = new ConcurrentHashMap<a, F>(7);
    }
    
    protected abstract F a(final String p0, final TimeZone p1, final Locale p2);
    
    public F a() {
        // Style 3 is DateFormat.SHORT, applied to both the date and the time part.
        return this.a(3, 3, TimeZone.getDefault(), Locale.getDefault());
    }
    
    public F b(final String pattern, TimeZone timeZone, Locale locale) {
        Validate.notNull(pattern, "pattern must not be null", new Object[0]);
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final a key = new a(pattern, timeZone, locale);
        F format = (F)this.a.get(key);
        if (format == null) {
            format = this.a(pattern, timeZone, locale);
            // Two threads can both miss and build a format. Whichever stores first wins, and the
            // loser returns the stored instance, so all callers share one object per key.
            final F previousValue = (F)this.a.putIfAbsent(key, format);
            if (previousValue != null) {
                format = previousValue;
            }
        }
        return format;
    }
    
    private F a(final Integer dateStyle, final Integer timeStyle, final TimeZone timeZone, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final String pattern = a(dateStyle, timeStyle, locale);
        return this.b(pattern, timeZone, locale);
    }
    
    F a(final int dateStyle, final int timeStyle, final TimeZone timeZone, final Locale locale) {
        return this.a(Integer.valueOf(dateStyle), Integer.valueOf(timeStyle), timeZone, locale);
    }
    
    F a(final int dateStyle, final TimeZone timeZone, final Locale locale) {
        return this.a(Integer.valueOf(dateStyle), (Integer)null, timeZone, locale);
    }
    
    static String a(final Integer dateStyle, final Integer timeStyle, final Locale locale) {
        final a key = new a(dateStyle, timeStyle, locale);
        String pattern = b.get(key);
        if (pattern == null) {
            try {
                // A null dateStyle asks for a time-only pattern and a null timeStyle asks for a
                // date-only pattern. Otherwise both parts are combined. If the locale's DateFormat
                // is not a SimpleDateFormat, the cast throws and is reported as an
                // IllegalArgumentException.
                final SimpleDateFormat formatter = (SimpleDateFormat)((dateStyle == null) ? DateFormat.getTimeInstance(timeStyle, locale) : ((timeStyle == null) ? DateFormat.getDateInstance(dateStyle, locale) : DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale)));
                pattern = formatter.toPattern();
                // Same first-writer-wins rule as the format cache, so every caller sees one
                // pattern string per key.
                final String previous = b.putIfAbsent(key, pattern);
                if (previous != null) {
                    pattern = previous;
                }
            }
            catch (ClassCastException ex) {
                throw new IllegalArgumentException("No date time pattern for locale: " + locale);
            }
        }
        return pattern;
    }
    
    F b(final int timeStyle, final TimeZone timeZone, final Locale locale) {
        return this.a((Integer)null, Integer.valueOf(timeStyle), timeZone, locale);
    }
    
    /**
     * Composite cache key compared element by element over its values array. Keys of different
     * lengths or types are never equal.
     */
    private static class a
    {
        private final Object[] a;
        private int b;
        
        a(final Object... values) {
            this.a = values;
        }
        
        @Override
        public boolean equals(final Object obj) {
            return Arrays.equals(this.a, ((a)obj).a);
        }
        
        @Override
        public int hashCode() {
            // The hash is computed lazily and stored in b, with 0 meaning "not yet computed". A
            // key whose hash really is 0 is recomputed on every call. Null elements are skipped.
            // For values x and y the result is x.hashCode() * 7 + y.hashCode().
            if (this.b == 0) {
                int result = 0;
                for (final Object value : this.a) {
                    if (value != null) {
                        result = result * 7 + value.hashCode();
                    }
                }
                this.b = result;
            }
            return this.b;
        }
    }
}
