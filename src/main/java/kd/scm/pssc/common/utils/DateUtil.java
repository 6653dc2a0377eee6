package kd.scm.pssc.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Day bounds for the report date filters, so that a date range takes whole days.
 */
public class DateUtil {

    /**
     * 当天开始时间 00:00:00.000
     *
     * @param date
     * @return
     */
    public static Date getStartOfDay(Date date) {
        return getStartOrEndDate(date, false);
    }

    /**
     * 当天开始或结束时间
     *
     * @param date
     * @param isEnd false：00:00:00.000, true：23:59:59.999
     * @return
     */
    public static Date getStartOrEndDate(Date date, boolean isEnd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, isEnd ? 23 : 0);
        calendar.set(Calendar.MINUTE, isEnd ? 59 : 0);
        calendar.set(Calendar.SECOND, isEnd ? 59 : 0);
        calendar.set(Calendar.MILLISECOND, isEnd ? 999 : 0);
        return calendar.getTime();
    }
}
