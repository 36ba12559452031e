/*
 * Static formatting helpers. They turn cent amounts into yuan strings, metres into kilometres, and
 * "HHmm" strings into "HH:mm". They also compute distances between coordinates and label them with
 * metre or kilometre resources, and turn second counts into clock strings. The two checkDistance
 * methods share the same unit-choosing logic but use different distance formulas: algorithm and
 * distanceTo. String.format uses the default locale, so the decimal separator can be a comma.
 */
package com.app.batterymon.util;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.app.batterymon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NumberUtil {
    /**
     * 0.00格式数字,单位：元
     *
     * @param money 以分为单位的整数
     * @return 除以100以元为单位，保留两位小数的数字字符串
     */
    public static String formatMoney(int money) {
        // Float division by 100 and two decimals: 1234 gives "12.34" and -5 gives "-0.05".
        return String.format("%.2f", money / 100.0f);
    }

    /**
     * 0.0格式化数字，精确到角
     *
     * @param num 以分为单位的整数
     * @return 除以100以元为单位，保留1位小数的数字字符串
     */
    public static String formatJiao(int num) {
        // One decimal, rounded half up: 1234 gives 12.34, which prints as "12.3"; 1250 gives
        // "12.5".
        return String.format("%.1f", num / 100.0f);
    }

    /**
     * 0.00格式数字,单位：公里
     *
     * @param distance 以米为单位
     * @return 转成公里，保留2位小数的数字字符串
     */
    public static String formatDistance(double distance) {
        // Metres to kilometres with two decimals: 2500 gives "2.50".
        return String.format("%.2f", distance / 1000);
    }

    /**
     * 格式化时间
     *
     * @param time 0810
     * @return 08:10
     */
    public static String formatTime(String time) {
        // Shorter strings are parsed and zero-padded to four digits: "810" becomes "0810", then
        // "08:10". Non-digit input throws NumberFormatException, and an empty string fails the
        // same way.
        if (time.length() < 4) {
            time = String.format("%04d", Integer.parseInt(time));
        }
        StringBuilder stringBuilder = new StringBuilder(time);
        // The colon always goes after the second character, so a five-character input such as
        // "12345" gives "12:345".
        stringBuilder.insert(2, ":");
        return stringBuilder.toString();
    }

    /**
     * 0格式数字,单位：元
     *
     * @param fen 以分为单位
     * @return 除以100以元为单位，不保留小数的数字字符串
     */
    public static String formatYuan(int fen) {
        // No decimals, rounded half up: 250 is 2.5 and gives "3", while 249 gives "2".
        return String.format("%.0f", fen / 100.f);
    }

    /**
     * 根据经纬度,返回与单位换算好的对应的距离
     */
    public static String checkDistance(Context context,
                                       double longitude1, double latitude1, double longitude2, double latitude2) {


        // Haversine distance in metres. 1000 or more shows as kilometres with two decimals, and
        // less shows as whole metres with the fraction cut off: 1534.7 gives "1.53" plus the km
        // label, and 999.9 gives "999" plus the m label.
        double distance = algorithm(longitude1, latitude1, longitude2, latitude2);
        Locale systemLocal = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            systemLocal = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            systemLocal = context.getResources().getConfiguration().locale;
        }
        try {
            systemLocal.getLanguage().toLowerCase().contains("en");
        } catch (Exception e) {
        }
        if (distance >= 1000) {
            return formatDistance(distance) + context.getResources().getString(R.string.tag_distance_kilo_meter);
        } else {
            return (int) distance + context.getResources().getString(R.string.tag_distance_meter);
        }
    }


    /**
     * 根据两个位置,返回与单位换算好的对应的距离
     */
    public static String checkDistanceNew(Context context,
                                          Location mLastLocation, Location tempLocation) {

        //计算两个坐标点之间的距离
        double distance = distanceTo(mLastLocation, tempLocation);
        Locale systemLocal = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            systemLocal = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            systemLocal = context.getResources().getConfiguration().locale;
        }
        try {
            systemLocal.getLanguage().toLowerCase().contains("en");
        } catch (Exception e) {
        }
        // Same unit rule as checkDistance, applied to the spherical-law-of-cosines distance.
        if (distance >= 1000) {
            return formatDistance(distance) + context.getResources().getString(R.string.tag_distance_kilo_meter);
        } else {
            return (int) distance + context.getResources().getString(R.string.tag_distance_meter);
        }
    }


    /**
     * 根据经纬度,返回两点间的距离(单位:m)
     */
    public static double algorithm(double longitude1, double latitude1, double longitude2, double latitude2) {
        //转化为弧度(rad)
        double radLat1 = rad(latitude1);
        double radLat2 = rad(latitude2);

        double a = radLat1 - radLat2;
        double b = rad(longitude1) - rad(longitude2);

        // Haversine formula: central angle = 2·asin(√(sin²(Δφ/2) + cosφ1·cosφ2·sin²(Δλ/2))), in
        // radians.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));

        // The angle is multiplied by the WGS84 semi-major axis to give metres along a sphere of
        // that radius.
        s = s * 6378137.0;//取WGS84标准参考椭球中的地球长半径(单位:m)
        // Rounds to four decimal places: 1234.567891 becomes 12345678.91, which rounds to 12345679
        // and divides back to 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * 转化为弧度
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 求取两个经纬度之间的距离(单位:m)
     */
    public static double distanceTo(Location me, Location dest) {
        double v = me.getLongitude() - dest.getLongitude();
        // Spherical law of cosines gives the central angle. Converted to degrees, it is multiplied
        // by 60 for nautical miles, by 1.1515 for statute miles, by 1.609344 for kilometres and by
        // 1000 for metres.
        return RadianToDegree(Math.acos(Math.sin(DegreeToRadian(me.getLatitude())) * Math.sin(DegreeToRadian(dest.getLatitude())) + Math.cos(DegreeToRadian(me.getLatitude())) * Math.cos(DegreeToRadian(dest.getLatitude())) * Math.cos(DegreeToRadian(v)))) * 60 * 1.1515 * 1.609344 * 1000;
    }


    public static double DegreeToRadian(double degree) {
        return degree * Math.PI / 180;
    }


    public static double RadianToDegree(double radian) {
        return radian * 180 / Math.PI;
    }


    /**
     * 将秒数转换为时间字符串
     */
    public static String secondToTime(Context context, long second) {
        // Splits the count into days, hours, minutes and seconds by repeated division and
        // remainder: 90061 gives 1 day, then 3661 left gives 1 hour, 61 left gives 1 minute, and 1
        // second.
        long days = second / 86400;            //转换天数
        second = second % 86400;            //剩余秒数
        long hours = second / 3600;            //转换小时
        second = second % 3600;                //剩余秒数
        long minutes = second / 60;            //转换分钟
        second = second % 60;                //剩余秒数
        // Exactly one day prints the count and day label before the clock, so 90061 gives "1", the
        // label, then "01:01:01".
        if (days == 1) {
            return days + " " + context.getResources().getString(days > 1 ? R.string.tag_days : R.string.tag_day) + "  " + getDoubleLength(hours) + ":" + getDoubleLength(minutes) + ":" + getDoubleLength(second);
        } else if (days >= 2) {
            // Two days or more return a fixed message instead of a time.
            return context.getResources().getString(R.string.tag_cannot_return);
        } else {
            return getDoubleLength(hours) + ":" + getDoubleLength(minutes) + ":" + getDoubleLength(second);
        }
    }

    //时间戳转换为具体时间
    public static String stampToDate(long lt) {
        String res;
        //定义输出的时间格式
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

        // The input is in seconds and is multiplied by 1000 for Date, which takes milliseconds;
        // formatting uses the device's default time zone.
        Date date = new Date(lt * 1000);
        //使用simpleDateFormat来格式化我们定义的时间格式
        res = simpleDateFormat.format(date);
        return res;
    }


    /**
     * Left-pads one-character values with a zero: 5 gives "05". 12 and 123 are unchanged, and so
     * is -5, because "-5" already has two characters.
     */
    public static String getDoubleLength(long data) {
        String temp = String.valueOf(data);
        if (temp.length() < 2) {
            temp = "0" + temp;
        }
        return temp;
    }
}
