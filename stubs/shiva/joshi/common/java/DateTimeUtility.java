// Small replacement for shiva.joshi.common's DateTimeUtility: only getMilisecFromDateSting(pattern, date).
package shiva.joshi.common.java;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeUtility {

    private DateTimeUtility() {
    }

    /**
     * Parses the date text with the given SimpleDateFormat pattern (default locale and time zone)
     * and returns its epoch milliseconds; 0 when the text does not match the pattern.
     */
    public static long getMilisecFromDateSting(String pattern, String dateString) {
        if (pattern == null || dateString == null) {
            return 0L;
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateString);
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
