/*
 * Checks that a string looks like a 15- or 18-character ID number. It needs digits only, with X
 * allowed in the last position, a listed two-digit region prefix, and a birth year from 1900 to
 * the current year. Month must be 1-12 and day 1-31. Only 18-character numbers are matched against
 * a check character taken from a weighted digit sum, while 15-character ones get their two-digit
 * year from getBirthYear.
 */
package com.ixvilia.widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IdCardValidator {
    private static String getBirthYear(String idcard) {
        String bir = idcard.substring(6, 12);//15位身份证中的出生日期 yyMMdd
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // The deprecated Date constructor counts years from 1900, so this is 1 January 1900 and
        // two-digit years parse into 1900-1999. For example, 850312 gives 1985.
        sdf.set2DigitYearStart(new Date(0, 0, 1)); // 15位身份证的出生年份都在1900年代
        Date birthDate = null;
        try {
            birthDate = sdf.parse(bir);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);
        return String.valueOf(cal.get(Calendar.YEAR));
    }

    /**
     * Only the keys are consulted, as the accepted first two digits.
     */
    static final Map<Integer, String> PROVINCE_CODES = new HashMap<Integer, String>();

    /**
     * 每位加权因子
     */
    static final int WEIGHTS[] = {7, 9, 10, 5, 8, 4, 2, 1	, 6, 3, 7, 9, 10
            , 5, 8, 4, 2};


    /**
     * Indexed by the weighted sum modulo 11 and compared with the last character's char code, so
     * the entries are character codes rather than digit values.
     */
    static final int CHECK_CODES[] = {49,48, 88, 57, 56, 55, 54, 53, 52, 51, 50};

    static {
        PROVINCE_CODES.put(11, "北京");
        PROVINCE_CODES.put(12, "天津");
        PROVINCE_CODES.put(13, "河北");
        PROVINCE_CODES.put(14, "山西");
        PROVINCE_CODES.put(15, "内蒙古");

        PROVINCE_CODES.put(21, "辽宁");
        PROVINCE_CODES.put(22, "吉林");
        PROVINCE_CODES.put(23, "黑龙江");

        PROVINCE_CODES.put(31, "上海");
        PROVINCE_CODES.put(32, "江苏");
        PROVINCE_CODES.put(33, "浙江");
        PROVINCE_CODES.put(34, "安徽");
        PROVINCE_CODES.put(35, "福建");
        PROVINCE_CODES.put(36, "江西");
        PROVINCE_CODES.put(37, "山东");

        PROVINCE_CODES.put(41, "河南");
        PROVINCE_CODES.put(42, "湖北");
        PROVINCE_CODES.put(43, "湖南");
        PROVINCE_CODES.put(44, "广东");
        PROVINCE_CODES.put(45, "广西");
        PROVINCE_CODES.put(46, "海南");

        PROVINCE_CODES.put(50, "重庆");
        PROVINCE_CODES.put(51, "四川");
        PROVINCE_CODES.put(52, "贵州");
        PROVINCE_CODES.put(53, "云南");
        PROVINCE_CODES.put(54, "西藏");

        PROVINCE_CODES.put(61, "陕西");
        PROVINCE_CODES.put(62, "甘肃");
        PROVINCE_CODES.put(63, "青海");
        PROVINCE_CODES.put(64, "宁夏");
        PROVINCE_CODES.put(65, "新疆");

        PROVINCE_CODES.put(71, "台湾");
        PROVINCE_CODES.put(81, "香港");
        PROVINCE_CODES.put(82, "澳门");
        PROVINCE_CODES.put(91, "外国");
    }

    /**
     * 验证身份证
     */
    @SuppressWarnings("unused")
    public static boolean isValid(String idCardNo) {
        if (idCardNo == null) return false;

        // 判断长度 15 or 18
        if (!(idCardNo.length() == 15 || idCardNo.length() == 18))
            return false;
        //过滤X
        char cardArr[] = idCardNo.toUpperCase().toCharArray();

        // Sums digit times weight for every position except the last. The result only matters for
        // 18-character numbers.
        int cardNum = 0;
        // 对身份证号码前17位数字进行校验
        for (int i = 0; i < cardArr.length; i++) {
            // 对18位的身份证后一位特殊字符X进行过滤
            if (i == (cardArr.length - 1)
                    && cardArr[i] == 'X') {
                // A trailing X leaves the loop before the digit test, while an X anywhere else
                // fails that test.
                break;
            }

            if (cardArr[i] < '0') return false;
            if (cardArr[i] > '9') return false;


            if (i < (cardArr.length - 1)) {
                // 对前17位数字与权值乘积进行求和
                cardNum += (cardArr[i] - '0') * WEIGHTS[i];
            }
        }
        // 校验省份代码
        if (!PROVINCE_CODES.containsKey(Integer.valueOf(idCardNo.substring(0,2))))
            return false;

        // For 18 characters, positions 6-13 hold yyyyMMdd. For example, 19850312 there gives year
        // 1985, month 3 and day 12.
        int Year= Integer.parseInt(idCardNo.length() == 15 ? getBirthYear(idCardNo) : idCardNo.substring(6, 10));
        if(Year<1900) return false;
        int YearNow=Calendar.getInstance().get(Calendar.YEAR);
        if(Year>YearNow) return false;

        int Month = Integer.parseInt(idCardNo.length() == 15 ? idCardNo.substring(8, 10) : idCardNo.substring(10, 12));
        if(Month<1) return false;
        if(Month>12) return false;
        int Day=Integer.parseInt(idCardNo.length() == 15 ? idCardNo.substring(10, 12) : idCardNo.substring(12, 14));
        if(Day<1) return false;
        if(Day>31) return false;

        if (idCardNo.length() == 15) return true;
        // 判断第18位校验码
        if (cardArr[cardArr.length - 1] == CHECK_CODES[cardNum % 11])
            return true;

        return false;
    }
}
