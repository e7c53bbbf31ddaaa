package com.lenovo.android.LenovoLeWidget;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * Converts a solar (Gregorian) date to the Chinese lunar month and day with the platform's ICU
 * calendar. Set the date, calculate the days, then calculate the lunar date before reading it.
 */
final class LunarCalendar {
    private int solarYear;
    private int solarMonth;
    private int solarDay;
    private long solarMillis;
    private int lunarMonth;
    private int lunarDay;

    /**
     * month runs from 1 to 12.
     */
    void setSolarDate(int year, int month, int day) {
        solarYear = year;
        solarMonth = month;
        solarDay = day;
    }

    /**
     * Finds the local midnight that starts the solar date.
     */
    void calculateDays() {
        solarMillis = new GregorianCalendar(solarYear, solarMonth - 1, solarDay).getTimeInMillis();
    }

    /**
     * A leap month keeps the number of the month it follows.
     */
    void calculateLunarDate() {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(solarMillis);
        lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
    }

    /**
     * 1 to 12.
     */
    int getLunarMonth() {
        return lunarMonth;
    }

    /**
     * 1 to 30.
     */
    int getLunarDay() {
        return lunarDay;
    }
}
