/*
 * Formats millisecond timestamps as text using the device's default time zone. formatWeekday
 * formats the time as yyyy-MM-dd and parses it back through getDayOfWeek, which numbers Monday 1
 * to Sunday 7. It then maps that number to one of the week_1..week_7 strings, and a parse failure
 * falls back to 1.
 */
package cln.bestclean.optimize.virus.startup;

import android.content.Context;

import cln.bestclean.optimize.virus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {
    public static String formatDateTime(long time) {
        // For example, 14:05 on 3 March formats as "14:05 03/03"; format accepts the long as a
        // Number.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm MM/dd");
        return df.format(time);
    }

    public static String formatTime(long time) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(time);
    }

    public static String formatWeekDate(Context context, long time, boolean shorted) {
        // The weekday text, a space, then month and day, such as the week_1 text followed by "
        // 03/03".
        return formatWeekday(time, context, shorted) + " " + new SimpleDateFormat("MM/dd").format(time);
    }

    public static String formatWeekday(long time, Context context, boolean shorted) {
        String weekday = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The round trip through yyyy-MM-dd keeps only the calendar day, in the default time zone.
        String date = df.format(new Date(time));
        int dayOfWeek;
        try {
            dayOfWeek = getDayOfWeek(date);
        } catch (Exception e) {
            // A parse failure falls back to the week_1 name rather than leaving weekday null.
            dayOfWeek = 1;
            e.printStackTrace();
        }
        switch (dayOfWeek) {
            case 1:
                weekday = context.getString(R.string.week_1);
                break;
            case 2:
                weekday = context.getString(R.string.week_2);
                break;
            case 3:
                weekday = context.getString(R.string.week_3);
                break;
            case 4:
                weekday = context.getString(R.string.week_4);
                break;
            case 5:
                weekday = context.getString(R.string.week_5);
                break;
            case 6:
                weekday = context.getString(R.string.week_6);
                break;
            case 7:
                weekday = context.getString(R.string.week_7);
                break;
        }
        // dayOfWeek is always 1 to 7, so weekday is set here. Names shorter than three characters
        // are kept whole.
        if (shorted && weekday.length() >= 3) {
            weekday = weekday.substring(0, 3);
        }
        return weekday;
    }

    public static int getDayOfWeek(String dateTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Matches the default zone the caller formatted with, so the parsed date is the same
        // calendar day.
        sdf.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(dateTime));
        // Calendar counts Sunday as 1 through Saturday as 7; for example, Wednesday is 4 and
        // becomes 3 after the shift below.
        int daysOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (daysOfWeek == Calendar.SUNDAY) { // 确保周一占 1，周日占 7，以此类推
            daysOfWeek = 7;
        } else {
            daysOfWeek -= 1;
        }
        return daysOfWeek;
    }
}
