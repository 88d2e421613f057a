/*
 * Stateless static helpers that turn raw numbers and server strings into display text. Each method
 * works alone and none keeps state between calls.
 */
package unnamed;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display texts for sizes, durations, times and prices.
 */
public class SizeFormatter {

    // 1536 -> "1.5KB"
    public static String formatSize(long bytes) {
        // One decimal place is always shown. For example, 1048576 bytes is not below 1024 * 1024,
        // so it gives "1.0MB".
        DecimalFormat df = new DecimalFormat("0.0");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    // 毫秒 -> "mm:ss"
    public static String formatDuration(long ms) {
        // Milliseconds are cut to whole seconds. For example, 3725000 ms is 3725 s, at least an
        // hour, so it gives "1:02:05"; 65000 ms gives "01:05".
        long s = ms / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    // 秒级时间戳 -> "yyyy-MM-dd HH:mm"
    public static String formatTimestamp(long seconds) {
        // Multiplying by 1000 gives the milliseconds Date expects. The text is in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    // "2024-05-01 12:00:00" -> "2024-05-01"
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // A string of up to 10 characters is returned whole, so a bare date passes through
        // unchanged.
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    // 价格 × 折扣/10，取整
    public static String formatPrice(String amount, String discount) {
        try {
            // Example: amount "199" with discount "8" gives 1592 / 10 = 159.2, rounded half-even
            // to "159". Non-numeric or null input returns amount unchanged.
            BigDecimal price = new BigDecimal(amount).multiply(new BigDecimal(discount))
                    .divide(BigDecimal.TEN, 0, RoundingMode.HALF_EVEN);
            return price.toPlainString();
        } catch (Exception e) {
            return amount;
        }
    }
}
