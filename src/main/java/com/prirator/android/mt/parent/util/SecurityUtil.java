/*
 * Masks the middle four digits of an 11-digit phone number for display.
 */
package com.prirator.android.mt.parent.util;

public class SecurityUtil {
    /**
     * 隐藏电话号码的中间4位数字
     * 
     * @param phoneNo
     * @return
     */
    public static String hideSomeNumbersOf(String phoneNo) {
        // Null or anything other than exactly 11 digits comes back unchanged; 12345678901 becomes
        // 123****8901.
        if (phoneNo == null || !phoneNo.matches("[0-9]{11}")) {
            return phoneNo;
        }

        StringBuffer sb = new StringBuffer(phoneNo);
        for (int i = 3; i < 7; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }
}
