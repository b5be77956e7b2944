/*
 * Validates a mobile number by delegating to StringUtils.isMobileNO.
 */
package com.cyvivia.utils;

/**
 * 手机号校验
 */
public class IsPhoneNum {

    public static boolean checkMobileNumber(String mobile) {
        return StringUtils.isMobileNO(mobile);
    }
}
