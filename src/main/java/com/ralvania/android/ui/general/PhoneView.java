/*
 * Phone number input made of a spinner of country dial codes, loaded from a local JSON file,
 * beside a text field for the number. Callers can read the raw number, the selected prefix or a
 * combined number. They can also check validity through ValidationUtils against the selected dial
 * code. getPrefix, getFullNumber and isValid all read the spinner's current selection, so a code
 * must be selected; initCodesSpinner selects the first entry.
 */
package com.ralvania.android.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvania.android.R;
import com.ralvania.android.model.CountryCode;
import com.ralvania.android.utils.CountryCodeResponse;
import com.ralvania.android.utils.LocationUtil;
import com.ralvania.android.utils.ValidationUtils;

import java.util.ArrayList;

public class PhoneView extends LinearLayout {

    private Spinner spinner;
    private EditText edittext;
    private CodesSpinnerAdapter adapter;

    public PhoneView(Context context) {
        super(context);
        initView();
    }

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's children are added into this LinearLayout, and the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.phone_view_layout, this, true);
        spinner = (Spinner) findViewById(R.id.spinner);
        edittext = (EditText) findViewById(R.id.edittext);
        initCodesSpinner();
    }

    private void initCodesSpinner() {
        ArrayList<CountryCode> codes = CountryCodeResponse.getCountryCodeFromLocalJson(getContext());
        adapter = new CodesSpinnerAdapter(getContext(), codes);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        // The location-based country code is only logged; the selection stays on the first entry.
        Log.i("check","country code : "+ LocationUtil.getCountryCode(getContext()));
    }

    public String getPhoneNumber() {
        return edittext.getText().toString();
    }

    public String getPrefix() {
        CountryCode code = (CountryCode) spinner.getSelectedItem();
        return code.getDialCode();
    }

    public String getFullNumber() {
        String number = edittext.getText().toString();
        String prefix = getPrefix();
        if (!number.isEmpty() && prefix.contains("972") && !number.startsWith("0")) { // numbers with the 972 prefix get a leading zero
            number = "0" + number;
        }
        // Example: with a prefix containing 972 and input "52-1234567", the result is the prefix
        // followed by "0521234567". Hyphens are removed from the prefix as well as from the
        // number.
        return (prefix + number).replace("-", "");
    }

    public void setText(String text) {
        edittext.setText(text);
    }

    public boolean isValid() {
        CountryCode code = (CountryCode) spinner.getSelectedItem();
        return ValidationUtils.isMobilePhoneNumber(edittext.getText().toString(), code.getDialCode(), getContext());
    }

    public void setError(String error) {
        edittext.setError(error);
    }
}
