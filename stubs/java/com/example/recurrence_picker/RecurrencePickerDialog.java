/*
 * Small replacement for the recurrence picker library (com.example.recurrence_picker): picks
 * "every day" or weekly on chosen days and returns the RRULE.
 */
package com.example.recurrence_picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.List;

public class RecurrencePickerDialog extends DialogFragment {

    /** Argument: the current RRULE, whose BYDAY days start checked. */
    public static final String BUNDLE_RRULE = "bundle_event_rrule";

    private static final List<String> DAYS = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

    public interface OnRecurrenceSetListener {
        void onRecurrenceSet(String rrule);
    }

    private OnRecurrenceSetListener mListener;

    public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String rrule = getArguments() == null ? null : getArguments().getString(BUNDLE_RRULE);
        final boolean[] checked = new boolean[7];
        if (rrule != null && rrule.contains("BYDAY=")) {
            for (String code : rrule.split("BYDAY=")[1].split(";")[0].split(",")) {
                checked[DAYS.indexOf(code)] = true;
            }
        }
        String[] names = Arrays.copyOfRange(new DateFormatSymbols().getShortWeekdays(), 1, 8);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Repeat weekly on")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder days = new StringBuilder();
                        for (int i = 0; i < 7; i++) {
                            if (checked[i]) {
                                days.append(days.length() > 0 ? "," : "").append(DAYS.get(i));
                            }
                        }
                        // No day chosen means every day.
                        mListener.onRecurrenceSet(days.length() == 0 ? "FREQ=DAILY" : "FREQ=WEEKLY;BYDAY=" + days);
                    }
                })
                .setNeutralButton("Every day", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onRecurrenceSet("FREQ=DAILY");
                    }
                })
                .create();
    }
}
