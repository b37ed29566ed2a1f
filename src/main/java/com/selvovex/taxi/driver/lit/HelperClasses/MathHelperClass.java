package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the device's time zone and the context's locale, and coordinate conversion.
 */
public class MathHelperClass {

    private final Locale locale;

    public MathHelperClass(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern, e.g. "dd-MMM HH:mm".
     */
    public String getDate(long milliSeconds, String pattern) {
        return new SimpleDateFormat(pattern, locale).format(new Date(milliSeconds));
    }

    /**
     * Reads date with fromPattern and writes it with toPattern, e.g. "03 2017" from "MM yyyy" to
     * "MMM yyyy" gives "Mar 2017". Text that does not match fromPattern is returned unchanged.
     */
    public String filterDate(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, locale).parse(date);
            return new SimpleDateFormat(toPattern, locale).format(parsed);
        } catch (ParseException e) {
            DebugLogger.error("Date " + date + " does not match " + fromPattern, e);
            return date;
        }
    }

    /**
     * Degrees to microdegrees, as GeoPoint takes them, truncated toward zero: 23.5 gives 23500000.
     */
    public int degreesToMicrodegrees(double degrees) {
        return (int) (degrees * 1E6);
    }
}
