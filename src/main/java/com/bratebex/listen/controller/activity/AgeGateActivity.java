package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.Calendar;

import app.launch.StatusBarActivity;

import uk.co.freeradio.R;

/**
 * Asks for a date of birth before an adults-only show opens. At 18 or over it stores the
 * "AgeOver18" setting and returns the "showName" extra it was given, so the caller opens that
 * show; under 18 it says so and stays.
 */
public class AgeGateActivity extends StatusBarActivity {

    public static final int ADULT_AGE = 18;

    public EditText dayEdit;
    public EditText monthEdit;
    public EditText yearEdit;
    public TextView warningText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_gate);

        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        setTitle(listenApp.getLocalizedString("access_age_gate_page"));
        ((TextView) findViewById(R.id.txtInfo1)).setText(listenApp.getLocalizedString("age_gate_instructions"));
        dayEdit = (EditText) findViewById(R.id.edtDay);
        monthEdit = (EditText) findViewById(R.id.edtMonth);
        yearEdit = (EditText) findViewById(R.id.edtYear);
        warningText = (TextView) findViewById(R.id.txtWarning);
        dayEdit.setHint(listenApp.getLocalizedString("age_gate_day"));
        monthEdit.setHint(listenApp.getLocalizedString("age_gate_month"));
        yearEdit.setHint(listenApp.getLocalizedString("age_gate_year"));
        ((Button) findViewById(R.id.btnEnter)).setText(listenApp.getLocalizedString("age_gate_enter"));
        ((Button) findViewById(R.id.btnBack)).setText(listenApp.getLocalizedString("age_gate_go_back"));
    }

    /** Full years between the given birth date and today; -1 when the date is not a real one. */
    public static int age(int day, int month, int year, Calendar today) {
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        birth.clear();
        try {
            birth.set(year, month - 1, day);
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return -1;
        }
        if (birth.after(today)) {
            return -1;
        }
        int years = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < month - 1
                || (today.get(Calendar.MONTH) == month - 1 && today.get(Calendar.DAY_OF_MONTH) < day)) {
            years--;
        }
        return years;
    }

    public void onEnterButtonListener(View view) {
        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        int years;
        try {
            years = age(Integer.parseInt(dayEdit.getText().toString().trim()),
                    Integer.parseInt(monthEdit.getText().toString().trim()),
                    Integer.parseInt(yearEdit.getText().toString().trim()), Calendar.getInstance());
        } catch (NumberFormatException e) {
            years = -1;
        }
        if (years < 0) {
            warningText.setText(listenApp.getLocalizedString("age_gate_instructions"));
        } else if (years < ADULT_AGE) {
            warningText.setText(listenApp.getLocalizedString("age_gate_under_18"));
        } else {
            listenApp.settings.putBoolean("AgeOver18", true);
            listenApp.settings.commit();
            setResult(RESULT_OK, new Intent().putExtra("showName", getIntent().getStringExtra("showName")));
            finish();
        }
    }

    public void onBackButtonListener(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
