package com.dradatro.topsdk.core.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * 6 到 20 位，不含空白字符
     */
    private static final Pattern PWD = Pattern.compile("^\\S{6,20}$");

    private RegexUtils() {
    }

    public static boolean isEmail(String input) {
        return input != null && EMAIL.matcher(input).matches();
    }

    public static boolean isPWD(String input) {
        return input != null && PWD.matcher(input).matches();
    }
}
