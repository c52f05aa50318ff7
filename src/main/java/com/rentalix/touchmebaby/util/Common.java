package com.rentalix.touchmebaby.util;

/**
 * App-wide state. giShowBabyID is the baby (0..2) the screens show; Util.setShowBabyID keeps it in
 * step with the stored value.
 */
public class Common {

    public enum MarketType {
        GOOGLE
    }

    public static int giShowBabyID = 0;

    public static MarketType mMarketType = MarketType.GOOGLE;

    // Index is Calendar.DAY_OF_WEEK - 1, so 0 is Sunday.
    public static String[] arrStrDayOfWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static String[] arrStrDayOfWeekKR = {"일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일"};
}
