package com.galnofen.vikastravels.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils {
    public static int versionCode;
    public static String deviceId;
    public static String versionName;
    public static String deviceModel;

    /**
     * Rounds to at most two decimals by formatting and parsing back, so 3.14159 gives 3.14 and 2.5
     * stays 2.5.
     */
    public static double roundToTwoDecimals(double value) {
        // Fixed symbols so the formatted text always parses back with a '.' separator
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(value));
    }
}
