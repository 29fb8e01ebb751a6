/*
 * Password rules as regular expressions: a password passes when it is 6 to 20 characters drawn
 * from letters, digits and a fixed punctuation set, and contains at least two of four classes:
 * digits, uppercase, lowercase and symbols. Each of the constants N_U through N_U_D_S groups one
 * lookahead per class it requires, and PASSWORD_PANTER joins them as alternatives at the start of
 * the input before the length and character check. For example, Abc123 passes, while abcdef and
 * 123456 each hold a single class and fail.
 */
package com.prirator.android.mt.parent.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtils
{
    public static String N_U_D_S = "((?=.*[0-9])(?=.*[A-Z])(?=.*[a-z])(?=.*[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"]))";
    public static String N_U_D = "((?=.*[0-9])(?=.*[A-Z])(?=.*[a-z]))";
    public static String N_U_S = "((?=.*[0-9])(?=.*[A-Z])(?=.*[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"]))";
    public static String N_D_S = "((?=.*[0-9])(?=.*[a-z])(?=.*[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"]))";
    public static String U_D_S = "((?=.*[A-Z])(?=.*[a-z])(?=.*[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"]))";
    public static String N_U = "((?=.*[0-9])(?=.*[A-Z]))";
    public static String N_D = "((?=.*[0-9])(?=.*[a-z]))";
    public static String N_S = "((?=.*[0-9])(?=.*[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"]))";
    public static String U_D = "((?=.*[A-Z])(?=.*[a-z]))";
    public static String U_S = "((?=.*[A-Z])(?=.*[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"]))";
    public static String D_S = "((?=.*[a-z])(?=.*[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"]))";
    public static String HEAD = "^(";
    public static String TAIL = ")";
    /**
     * Each lookahead scans the whole input from position 0, so the class requirement covers the
     * full string, while the final character class with $ enforces the allowed characters and
     * length; a Chinese character or a 21st character makes the match fail.
     */
    public static String PASSWORD_PANTER = HEAD + N_U + "|" + N_D + "|" + N_S + "|" + N_U_D + "|" + N_U_S + "|" + N_D_S
            + "|" + N_U_D_S + "|" + U_D + "|" + U_S + "|" + U_D_S + "|" + D_S + TAIL
            + "[\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"A-Za-z0-9]{6,20}$";

    /**
     * Matches one character in the range U+4E00 to U+9FA5 of the CJK Unified Ideographs block.
     */
    public static String ZN_CODE = "[\u4e00-\u9fa5]";

    /**
     * 密码是否复合规则
     * 
     * @param text
     * @return
     */
    public static boolean isPwdConfornRules(String text) {

        // Compiled on every call; find() acts as a full match because the pattern is anchored with
        // ^ and $.
        Pattern pattern = Pattern.compile(PASSWORD_PANTER, Pattern.DOTALL);
        Matcher m = pattern.matcher(text);

        return m.find();
    }

    /**
     * 检测弱密码
     * 
     * @param pwd
     * 
     * @return
     */
    public static boolean isUnsafePassword(String pwd) {
        // Flags passwords made only of digits; an empty string is not flagged because + needs at
        // least one digit.
        return pwd.matches("[0-9]+");
    }
}
