/*
 * Spinner adapter over a list of CountryCode items. The closed spinner shows only the selected
 * dial code, and each open drop-down row shows the country name next to its dial code. Both row
 * views are inflated anew on every call. They read their item by position from the same list that
 * was handed to the ArrayAdapter superclass.
 */
package com.ralvania.android.ui.general;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvania.android.R;
import com.ralvania.android.model.CountryCode;

import java.util.ArrayList;

class CodesSpinnerAdapter extends ArrayAdapter<CountryCode> {

    private final LayoutInflater mInflater;
    private final ArrayList<CountryCode> mCountryCodes;

    public CodesSpinnerAdapter(@NonNull Context context, @NonNull ArrayList<CountryCode> objects) {
        super(context, R.layout.item_spinner_codes, R.id.tvCountryCode, objects);
        mInflater = LayoutInflater.from(context);
        // Holds the same list object passed to super, so the positions the spinner reports index
        // straight into it.
        mCountryCodes = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused, so each call inflates a new row. Passing false for attach
        // means parent only supplies layout params.
        View view = mInflater.inflate(R.layout.item_spinner_codes, parent, false);

        CountryCode code = mCountryCodes.get(position);

        ((TextView) view.findViewById(R.id.tvCountryCode)).setText(code.getDialCode());

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows use a separate layout that holds both tvCountryName and tvCountryCode.
        View view = mInflater.inflate(R.layout.item_spinner_codes_drop, parent, false);

        CountryCode code = mCountryCodes.get(position);

        ((TextView) view.findViewById(R.id.tvCountryName)).setText(code.getName());
        ((TextView) view.findViewById(R.id.tvCountryCode)).setText(code.getDialCode());

        return view;
    }
}
