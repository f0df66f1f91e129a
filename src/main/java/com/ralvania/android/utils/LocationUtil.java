/*
 * Finds the user's country as a two-letter code and checks it against Israel. getCountryCode tries
 * the telephony network country first and falls back to the default locale's country, so the
 * result is never null but may be empty. isUserFromIsrael compares it case-insensitively with
 * "il".
 */
package com.ralvania.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    public static final String CODE_ISRAEL = "il";
    private String[] gdprCounries = new String[]{"US", "UM", "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SW", "JE", "GB", "IS", "LI", "NO", "IC", "GP", "GF", "MQ", "YT", "RE", "MF"};

    public static boolean isUserFromIsrael(Context context) {

        String countryCode = getCountryCode(context);

        return countryCode.equalsIgnoreCase(CODE_ISRAEL);
    }

    public static String getCountryCode(Context context) {

        //1. check sim
        //2. check locale

        String countryCode = getCountyCodeFromSim(context);

        // An empty telephony result also falls back; for example, "" with default locale he_IL
        // gives "IL", which isUserFromIsrael accepts.
        if (countryCode == null || countryCode.isEmpty()) {

            countryCode = Locale.getDefault().getCountry();
        }

        if (countryCode == null) {
            countryCode = "";
        }

        return countryCode;
    }

    /**
     * Asks Geocoder for one address at the coordinates and returns its country code; no result or
     * an IOException gives null.
     */
    private static String getCountryByCoordinates(double lat, double lon, Context context) {

        try {
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(lat, lon, 1);
            if (addresses != null && !addresses.isEmpty()) {

                Address location = addresses.get(0);
                return location.getCountryCode();
            }
        } catch (IOException e) {

        }

        return null;
    }

    public static String getCountyCodeFromSim(Context context) {

        // Reads the network country, not the SIM's. With no TelephonyManager it returns "", which
        // getCountryCode treats as missing.
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            return tel.getNetworkCountryIso();
        }
        return "";
    }

    private static String getCountyCodeFromLocale(Context context) {

        return null;
    }
}
