/*
 * A dialog fragment that edits the time and repeat rule of one reminder by acting as the view half
 * of SetRepeatingAlarmPresenter, which receives this fragment in its constructor. Clicks on the
 * time, repeat, save and close controls, the back key, and results from the time and recurrence
 * pickers are all forwarded to the presenter. The presenter works on this fragment through the
 * SetRepeatingAlarmFragmentInterface methods, which set texts, open pickers, show the discard
 * prompt or dismiss. The reminder travels in the arguments bundle built by newInstance and reaches
 * the presenter once the views exist. The host activity must implement
 * RepeatingAlarmChangedListener; onAttach enforces this and onDetach drops the reference.
 */
package com.drarinex.tracker.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.demandmedia.ui.util.TypefaceUtil;
import com.demandmedia.ui.view.TypefaceTextView;
import com.example.recurrence_picker.RecurrencePickerDialog;
import com.drarinex.tracker.R;
import com.drarinex.tracker.interfaces.SetRepeatingAlarmFragmentInterface;
import com.drarinex.tracker.model.ReminderItem;
import com.drarinex.tracker.presenter.SetRepeatingAlarmPresenter;
import com.drarinex.tracker.utils.DialogUtil;
import com.drarinex.tracker.utils.MaterialUtils;

/**
 * Displays dialog that allows a user to customize the time and repeat settings of a reminder.
 */
public class SetRepeatingAlarmFragment extends BaseDialogFragment implements
        SetRepeatingAlarmFragmentInterface,
        View.OnClickListener, TimePickerDialog.OnTimeSetListener,
        RecurrencePickerDialog.OnRecurrenceSetListener {
    public static final String TAG = SetRepeatingAlarmFragment.class.getSimpleName();
    /**
     * Key shared by newInstance, which writes the reminder, and onCreateView, which reads it back;
     * both must use this same key.
     */
    private static final String BUNDLE_REMINDER_ITEM = "Reminder Item";
    /**
     * Fragment-manager tag under which the recurrence picker is shown.
     */
    public static final String RECURRENCE_PICKER_TAG = "recurrencePicker";

    private SetRepeatingAlarmPresenter mSetRepeatingAlarmPresenter;
    private RepeatingAlarmChangedListener mRepeatingAlarmChangedListener;

    private TypefaceTextView mAlarmTimeText;
    private TypefaceTextView mRepeatText;
    private LinearLayout mAlarmTimeBtn;
    private LinearLayout mRepeatBtn;
    private TextView mSaveButton;
    private TextView mCloseButton;
    private TextView mReminderTitle;
    private MaterialDialog mDiscardDialog;

    public interface RepeatingAlarmChangedListener {
        void onRepeatingAlarmChanged();
    }

    /**
     * Used to notify the calling activity that the alarm has been changed
     */
    @Override
    public void onReminderUpdated() {
        // Needs the fragment to be attached, because onDetach sets this listener to null.
        mRepeatingAlarmChangedListener.onRepeatingAlarmChanged();
    }

    public SetRepeatingAlarmFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView, so the click listeners and
        // onReminderItemSet always find it set.
        mSetRepeatingAlarmPresenter = new SetRepeatingAlarmPresenter(this);
        // STYLE_NO_FRAME removes the default dialog frame, so the layout's own header, with its
        // close and save controls, is the only chrome.
        setStyle(STYLE_NO_FRAME, R.style.FadeInOutDialogTheme);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A Dialog subclass is returned so that the back key goes to the presenter instead of the
        // default cancel, letting the presenter decide whether to prompt before closing.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                //dialog is shown, then back pressed
                mSetRepeatingAlarmPresenter.onBackPressed();
            }
        };
    }

    /**
     * Inflate view and setup UI components
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_set_repeating_alarm_dialog, container, false);

        mReminderTitle = (TypefaceTextView) fragmentView.findViewById(R.id.reminder_title_tv);
        mAlarmTimeText = (TypefaceTextView) fragmentView.findViewById(R.id.alarm_time_tv);
        mRepeatText = (TypefaceTextView) fragmentView.findViewById(R.id.repeat_tv);
        mAlarmTimeBtn = (LinearLayout) fragmentView.findViewById(R.id.alarm_time_btn);
        mRepeatBtn = (LinearLayout) fragmentView.findViewById(R.id.repeat_btn);

        /**
         * Add ripple effect to the alarm time and repeat buttons
         */
        MaterialUtils.addRipple(mAlarmTimeBtn);
        MaterialUtils.addRipple(mRepeatBtn);

        //setup listeners
        mAlarmTimeBtn.setOnClickListener(this);
        mRepeatBtn.setOnClickListener(this);

        mCloseButton = (TextView) fragmentView.findViewById(R.id.close_icon);
        // The close control's text is drawn with the MaterialIcons font, so its characters render
        // as an icon glyph.
        mCloseButton.setTypeface(TypefaceUtil.getTypeface("MaterialIcons-Regular.ttf", getActivity()));
        mCloseButton.setTextColor(Color.WHITE);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSetRepeatingAlarmPresenter.onCloseButtonClicked();
            }
        });

        mSaveButton = (TextView) fragmentView.findViewById(R.id.save_text);
        mSaveButton.setTextColor(Color.WHITE);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSetRepeatingAlarmPresenter.onSaveButtonClicked();
            }
        });

        // Arguments exist only when the fragment is built through newInstance; a fragment built
        // with the bare constructor has none to read here.
        Bundle bundle = getArguments();
        //get reminderItem from particular instance of set repeating alarm
        ReminderItem reminderItem = bundle.getParcelable(BUNDLE_REMINDER_ITEM);

        // With no reminder the presenter is never told, and the text views keep whatever the
        // layout provides.
        if (reminderItem != null) {
            mSetRepeatingAlarmPresenter.onReminderItemSet(reminderItem);
        }
        return fragmentView;
    }

    /**
     * Show dialog which prompts users to discard repeating alarm changes.
     * If the dialog is already showing, dismiss it instead
     */
    @Override
    public void showDiscardDialog() {
        // Acts as a toggle: a second request while the prompt is visible closes it instead of
        // stacking another one.
        if (mDiscardDialog != null && mDiscardDialog.isShowing()) {
            mDiscardDialog.dismiss();
            return;
        }

        mDiscardDialog = DialogUtil.createDiscardDialog(getActivity(), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Choosing the positive (discard) button closes this whole fragment without
                // saving; the other button only closes the prompt.
                dismissDialog();
            }
        });
        mDiscardDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRepeatingAlarmChangedListener = null;
    }

    /**
     * Builds the fragment with the reminder stored in its arguments, which survive fragment
     * recreation and are read again in onCreateView.
     */
    public static SetRepeatingAlarmFragment newInstance(ReminderItem reminderItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_REMINDER_ITEM, reminderItem);

        SetRepeatingAlarmFragment repeatingAlarmFragment = new SetRepeatingAlarmFragment();

        /*
            Store reminderItem into repeating alarm fragment and set it as an argument since
            it is used to store information about the current reminder the user is currently
            trying to set a time/repeat value on.
         */
        repeatingAlarmFragment.setArguments(bundle);

        return repeatingAlarmFragment;
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void setRepeatText(String repeatText) {
        mRepeatText.setText(repeatText);
    }

    @Override
    public void setTimeText(String timeText) {
        mAlarmTimeText.setText(timeText);
    }

    @Override
    public void showRecurrencePicker(Bundle bundle) {
        RecurrencePickerDialog recurrencePickerDialog = new RecurrencePickerDialog();
        // The presenter supplies the bundle that configures the picker; the chosen rule comes back
        // through onRecurrenceSet because this fragment is registered as the listener.
        recurrencePickerDialog.setArguments(bundle);
        recurrencePickerDialog.setOnRecurrenceSetListener(this);
        recurrencePickerDialog.show(getFragmentManager(), RECURRENCE_PICKER_TAG);
    }

    @Override
    public void showTimePicker(int hourOfDay, int minute) {
        // This fragment is the OnTimeSetListener, so the picked time returns through onTimeSet.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hourOfDay, minute, /* 12-hour format */false);
        timePickerDialog.show();
    }

    @Override
    public void setReminderTitle(String title) {
        // The title view may not exist yet if this is called before onCreateView has run.
        if (mReminderTitle != null) {
            mReminderTitle.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the time and repeat layouts register this listener, so any other id falls through
        // and does nothing.
        switch (view.getId()) {
            case R.id.alarm_time_btn:
                mSetRepeatingAlarmPresenter.onAlarmTimeButtonClicked();
                break;

            case R.id.repeat_btn:
                mSetRepeatingAlarmPresenter.onRepeatButtonClicked();
                break;
        }

    }

    /**
     * Notifies presenter that a time has been selected for the alarm
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // The platform picker always reports hourOfDay from 0 to 23, even when it shows a 12-hour
        // clock; for example, 2:30 PM arrives as 14 and 30.
        mSetRepeatingAlarmPresenter.onTimeSet(hourOfDay, minute);
    }

    @Override
    public void onRecurrenceSet(String rrule) {
        // The rule string from the picker is passed on unparsed.
        mSetRepeatingAlarmPresenter.onRecurrenceRuleSet(rrule);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a clearer
            // message rather than later when the callback is used.
            mRepeatingAlarmChangedListener = (RepeatingAlarmChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling activity Must implement RepeatingAlarmChangedListener");
        }
    }
}
