/*
 * Turns doubles into label text, in two styles.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Number formats of the labels: seconds with one decimal ("2.5", "3.0"), and a value with at most
 * one decimal ("2.5", "3").
 */
public class TimeFormatUtil {

    public static String format(double seconds) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f", seconds);
    }

    public static String formatDecimal(double value) {
        // 2.45 becomes "2.5" by HALF_UP; 3.0 becomes "3" once the trailing zero is stripped; and
        // toPlainString turns 30.0 into "30" rather than "3E+1".
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
