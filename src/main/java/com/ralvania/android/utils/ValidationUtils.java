package com.ralvania.android.utils;

import android.content.Context;
import android.util.Patterns;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

/**
 * Phone number checks backed by Android's pattern and libphonenumber.
 */
public class ValidationUtils {

    /**
     * Check is number mobile
     *
     * @param number         phone number without country code
     * @param countryIsoCode numeric country calling code
     * @param context        context used to create the phone number util
     * @return true if the number is a valid mobile (or possibly mobile) number
     */
    public static boolean isMobilePhoneNumber(String number, String countryIsoCode, Context context) {
        // first check if phone matches pattern of Android phone pattern
        // then check if phone is a mobile phone
        if (isPhoneNumber(number) && number.length() > 8 && number.length() < 11) {
            // Only 9 or 10 characters reach libphonenumber. Any exception, including a non-numeric
            // country code, gives false.
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
                // The calling code is prepended without a "+", and the number is parsed against
                // the region that code maps to.
                String phone = countryIsoCode + number;
                String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryIsoCode));
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phone, regionCode);
                if (phoneUtil.isValidNumberForRegion(numberProto, regionCode)) {
                    // Numbers whose type libphonenumber reports as UNKNOWN are also accepted.
                    return phoneUtil.getNumberType(numberProto) == PhoneNumberUtil.PhoneNumberType.MOBILE
                            || phoneUtil.getNumberType(numberProto) == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
                            || phoneUtil.getNumberType(numberProto) == PhoneNumberUtil.PhoneNumberType.UNKNOWN;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * check if the string matches android's phone number pattern
     *
     * @param email string to check
     * @return true if it matches the phone pattern
     */
    static boolean isPhoneNumber(String email) {
        // The whole string must match Patterns.PHONE. A partial match is not enough.
        return Patterns.PHONE.matcher(email).matches();
    }
}
