/*
 * Holds shared number and date formats and turns timestamps into display text. parsePHPTime
 * reparses a server time string of the form yyyy-MM-dd'T'HH:mm:ssZ into one of the public date
 * formats. formatFriendly turns a Date into a relative Chinese phrase measured from the current
 * time. All formats are static instances shared by every caller.
 */
package cn.valrolor.shopkeeper.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Formatter
{

    public static final DecimalFormat decimalDotNone = new DecimalFormat("0");
    /**
     * The two fractional formats take their separators from Locale.CHINA, so a dot is used.
     * decimalDotNone has no fraction digits and uses the default locale.
     */
    public static final DecimalFormat decimalDotOne = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.CHINA));
    public static final DecimalFormat decimalDotTwo = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));

    public static final SimpleDateFormat dateTimeFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    public static final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat dateTimeShort = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat dateSimple = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    private static final SimpleDateFormat phpDateTimeFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA);

    /**
     * Parse the PHP's time.
     * 
     * @param dateTimeStr
     * @param format
     * @return
     */
    public static String parsePHPTime(String dateTimeStr, SimpleDateFormat format)
    {
        try
        {
            // A string that does not match the pattern is returned unchanged instead of raising an
            // error.
            return format.format(phpDateTimeFull.parse(dateTimeStr));
        }
        catch (ParseException e)
        {
            // ignore;
        }

        return dateTimeStr;
    }

    /**
     * Parse the PHP's time.
     * 
     * @param dateTimeStr
     * @return
     */
    public static String parsePHPTime(String dateTimeStr)
    {
        return parsePHPTime(dateTimeStr, dateTime);
    }

    private final static long minute = 60 * 1000;
    private final static long hour = 60 * minute;
    private final static long day = 24 * hour;
    /**
     * A month counts as 31 days and a year as 12 such months, 372 days, so a date 365 days old
     * shows as 11个月前.
     */
    private final static long month = 31 * day;
    private final static long year = 12 * month;

    public static String formatFriendly(Date date)
    {
        if (date == null)
        {
            return "";
        }

        // A future date gives a negative diff, which passes no threshold and shows 刚刚. Each check
        // is strict and the division truncates. Exactly one hour, 3,600,000 ms, fails diff > hour
        // and shows 60分钟前, while 90 minutes shows 1个小时前.
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year)
        {
            r = (diff / year);
            return (r + "年前");
        }
        if (diff > month)
        {
            r = (diff / month);
            return (r + "个月前");
        }
        if (diff > day)
        {
            r = (diff / day);
            return (r + "天前");
        }
        if (diff > hour)
        {
            r = (diff / hour);
            return (r + "个小时前");
        }
        if (diff > minute)
        {
            r = (diff / minute);
            return (r + "分钟前");
        }
        return "刚刚";
    }

}
