/*
 * Calendar-based date helpers and inch-to-centimetre conversions, using 2.54 cm per inch.
 */
package com.cynerix.goup.util;

import android.content.Context;

import com.cynerix.adao.go.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates and length conversions.
 */
public class AndUtils {
    private static final float CM_PER_INCH = 2.54f;

    /**
     * Midnight of the given day in timeZone; month 1 is January.
     */
    public static Date getDateByInt(int year, int month, int day, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        // Without clear, the time of day and milliseconds of now would remain.
        cal.clear();
        // Calendar months start at 0, so month 1 becomes January.
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    /**
     * Whole years from dateOfBirth to today.
     */
    public static int getAge(Date dateOfBirth) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dateOfBirth);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Example: born in June, today in March, 30 years apart. Adding 30 years to the birth date
        // lands after today, so 29 is returned.
        birth.add(Calendar.YEAR, age);
        if (birth.after(today)) {
            age--;
        }
        return age;
    }

    public static float cmFromInch(int inch) {
        return inch * CM_PER_INCH;
    }

    /**
     * Feet and inches, rounded to the inch, such as 2' 4".
     */
    public static String cmCovertToFeet(float cm) {
        // Example: 180 cm / 2.54 = 70.87, which rounds to 71 inches and gives 5' 11".
        int inch = Math.round(cm / CM_PER_INCH);
        return inch / 12 + "' " + inch % 12 + "\"";
    }

    /**
     * Feet and inches in words, such as 2 ft 4 in.
     */
    public static String ftLongStringFromInch(int inch, Context context) {
        // Example: 71 inches gives 5 and 11 to the ft_in string.
        return context.getString(R.string.ft_in, inch / 12, inch % 12);
    }
}
