/*
 * Text helpers: an email check using Android's EMAIL_ADDRESS pattern, a phone-format check against
 * three fixed dash formats, a length check that sets an error on a PhoneView, and UTF-8 URL
 * encoding. The format checks go through a lazily created singleton, while the last two helpers
 * are static and need no instance.
 */
package com.ralvania.android.utils;

import android.util.Patterns;

import com.ralvania.android.R;
import com.ralvania.android.ui.general.PhoneView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class TextFormatUtil {

    private static TextFormatUtil sInstance = null;

    private TextFormatUtil() {
    }

    public static TextFormatUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TextFormatUtil();
        }
        return sInstance;
    }


    public boolean isTextMail(String inputStr) {
        // Null and empty input return false before the pattern is tried.
        if (inputStr != null && !inputStr.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(inputStr).matches()) {
            return true;
        }
        return false;
    }


    /**
     * Each pattern is anchored and must match the whole string. 052-1234567, 000-1234567 and
     * 52-1234567 pass; 0521234567 without the dash and 052-123456 with six digits fail.
     */
    public boolean isTextPhoneNumber(String inputString) {
        // checking that : 05X-XXXXXXX
        Pattern pattern = Pattern.compile("^(05\\d-\\d{7})$");
        Matcher matcher = pattern.matcher(inputString);
        if (matcher.matches()) {
            return true;
        }

        // checking that: 000-XXXXXXX
        pattern = Pattern.compile("^(000-\\d{7})$");
        matcher = pattern.matcher(inputString);
        if (matcher.matches()) {
            return true;
        }

        // checking that: 5X-XXXXXXX
        pattern = Pattern.compile("^(5\\d-\\d{7})$");
        matcher = pattern.matcher(inputString);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * if phone number is invalid set error
     */
    public static boolean setPhoneViewValidation(PhoneView phoneView) {
        // Checks only the length, not the format. Six characters fail and set the invalid_phone
        // string as the view's error; seven or more pass, and no earlier error is cleared.
        if (phoneView.getPhoneNumber().length() < 7) {
            phoneView.setError(phoneView.getContext().getResources().getString(R.string.invalid_phone));
            return false;
        }
        return true;
    }

    public static String urlEncode(String input) {
        try {
            // Uses form encoding, so spaces become plus signs: "a b&c" becomes "a+b%26c".
            input = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; the input is returned unchanged otherwise
        }
        return input;
    }
}
