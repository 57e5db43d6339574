/*
 * Date and time helpers built on SimpleDateFormat and Calendar, using the device's default time
 * zone unless Locale.CHINA is given. They format the current time or a millisecond value, parse
 * "yyyy-MM-dd" strings, count whole days between dates, and check year, month and day input
 * against a window around today. Day counts subtract two midnights and divide by dayMillis. Some
 * helpers build on others: isScrq calls getDayToNow, which calls daysBetween with getCurrDay, and
 * getTodayStart7Days and getSportDay reuse getDateForNeed and getCurrTimeE. Each call creates its
 * own formatter, so no formatter state is shared between calls.
 */
package com.ns.dcjh.utils.upyun

import android.annotation.SuppressLint
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

    const val FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss"

    const val FORMAT_DAY = "yyyy-MM-dd"

    const val FORMAT_TIME = "HH:mm:ss"

    const val FORMAT_YEAR = "yyyy"

    /**
     * Ten years counted as 365 days each, ignoring leap days; isScrq uses it as the inclusive
     * bound on both sides of today.
     */
    const val TEN_YEARS_DAYS = 3650

    const val FORMAT_MONTH_DAY= "MM.dd"

    /**
     * 获取当前时间
     */
    fun getCurrTime(format: String = FORMAT_SECOND): String {
        val timeStamp = System.currentTimeMillis()
        // Uses the default locale and time zone; a pattern with an unknown letter throws
        // IllegalArgumentException.
        return SimpleDateFormat(format).format(Date(timeStamp))
    }


    fun getTimestamp(): Long {
        return System.currentTimeMillis()
    }

    /**
     * 判断两个时间戳是否在同一天
     */
    fun isSameDay(
        time1: Long?,
        time2: Long?
    ): Boolean {
        // Either value missing gives false instead of throwing.
        if (null == time1 || null == time2) return false
        return try {
            val today = Calendar.getInstance()
            val tCalendar = Calendar.getInstance()
            val todayFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            val tFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            val todayDate = todayFormat.format(time1)
            val tDate = tFormat.format(time2)
            // The format-then-parse round trip drops only the milliseconds; the comparison below
            // still uses the full date in the default time zone.
            today.time = todayFormat.parse(todayDate)
            tCalendar.time = tFormat.parse(tDate)
            // Era, year and day-of-year must all match, so 23:59 and 00:01 of the next day give
            // false.
            if (today[Calendar.ERA] == tCalendar[Calendar.ERA] && today[Calendar.YEAR] == tCalendar[Calendar.YEAR]
                && today[Calendar.DAY_OF_YEAR] == tCalendar[Calendar.DAY_OF_YEAR]
            ) true else false
        } catch (e: Exception) {
            Log.e("TAG", "解析错误")
            false
        }
    }

    /**
     * 计算两个字符串偏差的天数
     */
    @Throws(Exception::class)
    fun getTimeInterval(startDate: String, endDate: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val dateFirst = stringToDate(startDate)
        val dateLast = stringToDate(endDate)
        val d1 = sdf.parse(sdf.format(dateFirst))                       // 必须获取日期型日期，之后的毫秒数才不会有偏差
        val d2 = sdf.parse(sdf.format(dateLast))
        val cd = Calendar.getInstance()
        cd.time = d1
        val timeFirst = cd.timeInMillis
        cd.time = d2
        val timeLast = cd.timeInMillis
        // Integer division truncates toward zero and the result is negative when endDate is
        // earlier. If a daylight-saving shift makes the span between two midnights 23 hours, one
        // calendar day counts as 0.
        return (timeLast - timeFirst) / dayMillis
    }

    @Throws(Exception::class)
    fun stringToDate(strDate: String): Date? {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // SimpleDateFormat is lenient by default, so "2024-02-30" rolls over to March 1. An
        // unparseable string throws ParseException, and every successful call writes a log line.
        val time = sdf.parse(strDate).time
        Log.e("TAG", "时间戳---->$time")
        return Date(time)
    }

    /**
     * 毫秒转时间
     */
    fun longToStringData(fromTime: Long, format: String = FORMAT_DAY): String {
        val date = Date(fromTime)
        var strs = ""
        try {
            // A value of 0 is treated as "no time" and gives "", as does a bad pattern, whose
            // exception is caught.
            if (fromTime != 0L) {
                //创建日期类型截取
                val sdf = SimpleDateFormat(format)
                strs = sdf.format(date)
                return strs
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strs
    }

    /**
     * 获取当前年份
     */
    fun getCurrYear(): String {
        return SimpleDateFormat(FORMAT_YEAR).format(Date(System.currentTimeMillis()))
    }

    /*获取当前日期*/
    fun getCurrDay(): String {
        return SimpleDateFormat(FORMAT_DAY).format(Date(System.currentTimeMillis()))
    }

    fun getCurrDayFormat(format: String): String {
        return SimpleDateFormat(format).format(Date(System.currentTimeMillis()))
    }

    /**
     * 时间差天数
     */
    fun daysBetween(startDay: String, endDay: String): Int {
        var between_days: Long = 0
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")

            val cal = Calendar.getInstance()
            cal.time = sdf.parse(startDay)
            val time1: Long = cal.timeInMillis

            cal.time = sdf.parse(endDay)
            val time2: Long = cal.timeInMillis

            // For example, "2024-01-01" to "2024-01-31" gives 30.
            between_days = (time2 - time1) / dayMillis
        } catch (e: Exception) {
            // On a parse failure between_days stays 0, so the caller cannot tell it apart from the
            // same day.
            Log.e("TAG", "时间解析错误")
        }

        return between_days.toInt()
    }

    fun getDayToNow(day: String): Int {
        // Positive when day lies in the past, because the method computes today minus day.
        return daysBetween(day, getCurrDay())
    }

    /**
     *时间转化成 yyyy-mm-dd的形式
     */
    fun secondToDay(secondOfDate: String?): String {
        var time = ""
        // A null input returns "" through the elvis branch. Since parse ignores trailing text,
        // "2024-05-06 12:30:00" becomes "2024-05-06".
        secondOfDate?.let {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            try {
                time = sdf.format(sdf.parse(secondOfDate))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } ?: return time
        return time
    }

    /**
     * 86,400,000 milliseconds, declared as an Int.
     */
    const val dayMillis = 1000 * 60 * 60 * 24

    /*年月日所在时间合法性校验*/
    fun isScrq(year: String, month: String, day: String): Boolean {
        // Accepts dates from 3650 days before today to 3650 days after it, inclusive; 3651 days
        // back gives false.
        return if (getDayToNow(year + "-" + month + "-" + day) in -TEN_YEARS_DAYS until TEN_YEARS_DAYS + 1) true else false
    }

    /*年所在时间合法性校验*/
    fun isScrqYear(year: String): Boolean {
        // toInt throws NumberFormatException for non-numeric text. If the current year is Y, years
        // Y-10 through Y+10 pass.
        val chaValue = getCurrYear().toInt() - year.toInt()
        return if (chaValue <= 10 && chaValue >= -10) true else false
    }

    /**
     * Accepts 1 through 12.
     */
    fun isMonth(month: String): Boolean = month.toInt() in 1 until 13

    /*日所在时间合法性校验*/
    fun isDay(year: String, month: String, day: String): Boolean {
        //该月最大天数
        val maxDayOfMonth = getMaxDayOfMonth(year, month)
        // The upper bound comes from getMaxDayOfMonth, so "29" passes for February only in a leap
        // year.
        return if (day.toInt() in 1..maxDayOfMonth) true else false
    }

    fun getMaxDayOfMonth(year: String, month: String): Int {
        val days31 = intArrayOf(1, 3, 5, 7, 8, 10, 12)
        val days30 = intArrayOf(4, 6, 9, 11)
        return if (days31.contains(month.toInt())) {
            31
        } else if (days30.contains(month.toInt())) {
            30
        } else if (year.toInt() % 4 == 0 && year.toInt() % 100 != 0 || year.toInt() % 400 == 0) {
            29
        } else {
            28
        }
    }

    /**
     * 获取后面多少天的时间
     */
    fun getDateForNeed(format: String, diff: Int): String {
        val date = Date(getTimestamp())
        val c = Calendar.getInstance()

        c.time = date
        // Calendar.add carries into month and year, so diff 1 on Dec 31 gives Jan 1, and a
        // negative diff goes back in time.
        c.add(Calendar.DATE, diff)
        val plusDay = c.time
        return SimpleDateFormat(format).format(plusDay)
    }

    @Throws(ParseException::class)
    fun getDateStrNeed(dateStr:String):String{
        val format = SimpleDateFormat("yyyy-MM-dd")
        var date = format.parse(dateStr)
        //如果解析成功，就按指定的格式输出
        val format1 = SimpleDateFormat("MM.dd")
        // For example, "2024-05-06" becomes "05.06".
        return format1.format(date)
    }

    /**
     * 获取接下来连续的7天
     */
    fun getTodayStart7Days(): List<String> {
        val timeList = mutableListOf<String>()
        for (i in 0 until 7) {
            // i = 0 is today, so the list runs from today through six days ahead in "MM.dd" form.
            timeList.add(getDateForNeed("MM.dd", i))
        }
        return timeList
    }

    /**
     * 获取当前时间所在天
     */
    fun getCurrTimeMMdd(day: Int): String {
        // Moves forward day times 24 hours in milliseconds rather than by calendar date.
        return SimpleDateFormat(
            "MM.dd",
            Locale.CHINA
        ).format(Date(System.currentTimeMillis() + day * dayMillis))
    }

    /**
     * 获取当前时间所在天期几
     */
    fun getCurrTimeE(day: Int): String {
        // "E" with Locale.CHINA gives the short weekday name in that locale.
        return SimpleDateFormat(
            "E",
            Locale.CHINA
        ).format(Date(System.currentTimeMillis() + day * dayMillis))
    }

    /**
     * 获取当前时间所在天
     */
    fun getCurrTimeYMD(day: Int): String {
        return SimpleDateFormat(
            FORMAT_DAY,
            Locale.CHINA
        ).format(Date(System.currentTimeMillis() + day * dayMillis))
    }

    /**
     * 获取当前时间所在月的第一天
     */
    fun getCurrTimeYM(mDate: String): String {
        // Both branches return the current "yyyy-MM" with "-1" appended, for example "2024-05-1",
        // with the day not zero-padded.
        return if (mDate.length == 0) {
            (SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date(System.currentTimeMillis())) + "-1")
        } else {
            SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date(System.currentTimeMillis())) + "-1"
        }
    }


    /**
     * 获取当前时间所在天
     * @param minOrMax 1最大  0最小
     */
    fun getMinOrMaxTime(minOrMax: Int): String {
        return if (minOrMax == 1) {
            // "12-31" contains no pattern letters, so getCurrTime outputs it literally, and the
            // result is the current year plus five, for example "2029-12-31". The minimum branch
            // likewise gives "2024-1-1".
            val maxYear = SimpleDateFormat(
                FORMAT_YEAR,
                Locale.CHINA
            ).format(Date(System.currentTimeMillis())).toInt() + 5
            (maxYear.toString() + "-" + getCurrTime("12-31"))
        } else {
            getCurrTime("yyyy-1-1")
        }
    }

    /**
     * 获取当前时间所在天
     */
    fun getSportDay(day: Int): String {
        // Days 0, 1 and 2 get fixed relative labels; any other offset gets a weekday name.
        return when (day) {
            0 -> "今天"
            1 -> "明天"
            2 -> "后天"
            else -> getCurrTimeE(day)
        }
    }

    /**
     * 判断时间2是否大于等于时间1
     */
    @Throws(ParseException::class)
    fun judgeTime2IsAfterOrSame(time1: String, time2: String):Boolean{
        val format = SimpleDateFormat("HH:mm:ss",  Locale.CHINA)
        val dt1 = format.parse(time1)
        val dt2 = format.parse(time2)
        // Both values are parsed from time-only text onto the same base date, so only the time of
        // day is compared. Equal times give true.
        return if (dt1 == dt2) {
            true
        } else dt1.before(dt2)
    }

    /**
     * 判断时间2是否大于时间1
     */
    @Throws(ParseException::class)
    fun judgeTime2IsAfter(time1: String, time2: String):Boolean{
        val format = SimpleDateFormat("HH:mm:ss",  Locale.CHINA)
        val dt1 = format.parse(time1)
        val dt2 = format.parse(time2)
        // Strict comparison: equal times give false.
        return dt1.before(dt2)
    }

    @SuppressLint("SimpleDateFormat")
    fun getRecentDateFormWeek(week:Int):String{
        //week取值0~7，0和7代表周日，1~6代表周一到周六
        var result = ""
        // Maps the input to Calendar's numbering: 0 and 7 become 1 (Sunday), and 3 (Wednesday)
        // becomes 4.
        var currectWeek = -1

        //如果传入参数小于7
        if (week < 7) {
            //Calendar中1代表周日，2代表周一。。。7代表周六
            currectWeek = week + 1
        } else if (week == 7) {
            //返回周日对应的日期
            currectWeek = 1
        }
        val ca = Calendar.getInstance()
        //如果是用户要查询的星期几刚好与今天一样
        if (currectWeek == ca[Calendar.DAY_OF_WEEK]) {
            val today = ca.time
            result = today.date2String("MM.dd")
        } else { //如果用户要查询的星期几没有过，就用Calendar的add()
            // Steps one day at a time, so for inputs 0 to 7 the loop runs at most six times and
            // lands on the next occurrence of that weekday.
            while (currectWeek != ca[Calendar.DAY_OF_WEEK]) { //逐天add()直到该星期
                ca.add(Calendar.DATE, 1)
            }
            val targetDay = ca.time
            result = targetDay.date2String("MM.dd")
        }
        return result
    }



    /**
     * 时间差获取对应时间的描述
     */
    fun getMillisToHour(millis:Long):String{
        // Whole seconds elapsed, truncated. For example, 3725 seconds gives 1 hour 2 minutes. A
        // future millis value makes this negative, which falls into the under-one-minute branch.
        val timerDiff = (getTimestamp() - millis)/1000
        var timeDiffStr = ""
        if(timerDiff<60){//小于1分钟
            timeDiffStr = "不足1分钟"
        }else if(timerDiff<3600){//小于1小时
            timeDiffStr = "${(timerDiff/60)}分钟"
        }else{
          timeDiffStr ="${(timerDiff/3600)}小时${((timerDiff%3600)/60)}分钟"
        }
        return timeDiffStr
    }


    /**
     * date转为string
     *
     */
    @SuppressLint("SimpleDateFormat")
    fun Date.date2String(format: String = FORMAT_DAY): String {
        // Uses the default locale and time zone.
        val dateFormat = SimpleDateFormat(format)
        return dateFormat.format(this)
    }


    /**
     * 传入一个 yyyy-MM-dd 格式的时间  转为指定格式的字符串
     */
    @Throws(ParseException::class)
    fun strTime2OtherTimeStr(dateStr:String,format: String= FORMAT_DAY):String{
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Bad input throws ParseException.
        var date = sdf.parse(dateStr)
        //如果解析成功，就按指定的格式输出
        return date.date2String(format)
    }
}
