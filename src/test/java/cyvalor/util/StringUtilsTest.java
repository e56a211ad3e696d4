/*
 * Checks StringUtils' date and number conversions. Date lines are checked under the Korean locale,
 * which is restored in finally so that later tests see the earlier default. Space-padded time
 * strings must convert like zero-padded ones. Input that does not parse falls back to the input
 * text, the given default or the current time.
 */
package cyvalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.Locale;

public class StringUtilsTest {

    @Test
    public void dateLinesShowTheYearOnlyForEarlierYears() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            // The last days of a year belong to the next year's first week; the line keeps the
            // calendar year.
            assertEquals("2020년 12월 31일 (목)", StringUtils.convertDateShort("2020-12-31 10:10:00"));
            // Building the date in the current year makes the short form leave the year out, so it
            // starts with the month and day.
            String thisYear = StringUtils.convertToString(new Date(), "yyyy") + "-03-05 10:10:00";
            assertTrue(StringUtils.convertDateShort(thisYear).startsWith("3. 5 ("));
        } finally {
            Locale.setDefault(before);
        }
        // The picker's space-padded dates read the same as zero-padded ones.
        assertEquals(StringUtils.convertTime("2021-01-01 09:05:00"), StringUtils.convertTime("2021-01-01  9: 5:00"));
        assertEquals("not a date", StringUtils.convertTime("not a date"));
    }

    @Test
    public void conversionsFallBackInsteadOfFailing() {
        assertTrue(StringUtils.isNullOrEmpty((String) null));
        assertTrue(StringUtils.isNullOrEmpty(""));
        // The leading space makes the parse fail, so the default 7 comes back, while "12" parses.
        assertEquals(7, StringUtils.convertToInteger(" 12", 7));
        assertEquals(12, StringUtils.convertToInteger("12", 7));
        long now = System.currentTimeMillis();
        // A null string gives the current time, checked to within five seconds.
        assertTrue(Math.abs(StringUtils.convertToDate(null, "yyyy").getTime() - now) < 5000);
        // An empty pattern formats as yyyy-MM-dd HH:mm:ss, so the round trip gives back the input
        // text.
        assertEquals("2024-06-01 15:20:00", StringUtils.convertToString(
                StringUtils.convertToDate("2024-06-01 15:20:00", "yyyy-MM-dd HH:mm:ss"), ""));
    }
}
