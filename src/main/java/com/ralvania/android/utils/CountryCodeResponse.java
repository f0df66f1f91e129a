/*
 * Loads the bundled list of country codes from a raw JSON resource and parses it with Gson;
 * instances only wrap an array passed to the constructor.
 */
package com.ralvania.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvania.android.R;
import com.ralvania.android.model.CountryCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CountryCodeResponse {

  private CountryCode[] mynetCities;

  public CountryCodeResponse(CountryCode[] mynetCities) {
    this.mynetCities = mynetCities;
  }

  public CountryCode[] getCountryCodes() {
    return mynetCities;
  }

  public static ArrayList<CountryCode> getCountryCodeFromLocalJson(Context context) {
    String json;
    try {
      InputStream is = context.getResources().openRawResource(R.raw.country_codes);
      // available() sets the buffer size up front, and the loop then reads until the stream
      // signals the end with -1.
      int size = is.available();
      byte[] buffer = new byte[size];
      while (is.read(buffer) != -1) {
        // read until the end of the stream
      }
      // Decoded with the platform default charset.
      json = new String(buffer);
    } catch (IOException ex) {
      ex.printStackTrace();
      // Callers get null when the resource can't be read.
      return null;
    }
    return getCountryCodesListFromString(json);
  }

  @NonNull
  private static ArrayList<CountryCode> getCountryCodesListFromString(String json) {
    // The TypeToken keeps the element type CountryCode, which a plain ArrayList.class would lose
    // to erasure.
    ArrayList<CountryCode> countryCodeList = new Gson().fromJson(json,
        new TypeToken<ArrayList<CountryCode>>() {
        }.getType());
    return countryCodeList;
  }
}
