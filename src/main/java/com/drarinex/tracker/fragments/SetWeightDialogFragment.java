/*
 * A dialog fragment for editing a body weight in pounds or kilograms. newInstance places the
 * weight in the arguments; onCreateView reads it into mWeight, keeps mOriginalWeight as a
 * baseline, sets up the unit spinner and then the edit text. A TextWatcher parses each edit into
 * mWeight using the unit selected in the spinner, and switching units rewrites the text from
 * mWeight in the new unit with the watcher detached. Save stores a changed unit preference and
 * passes mWeight to the parent fragment, which must implement WeightChangedListener. Close and
 * back go through showDiscardDialog, which asks for confirmation only when the weight or unit has
 * changed.
 */
package com.drarinex.tracker.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.demandmedia.ui.util.TypefaceUtil;
import com.demandmedia.ui.view.TypefaceEditText;
import com.demandmedia.ui.view.TypefaceTextView;
import com.drarinex.tracker.R;
import com.drarinex.tracker.model.Weight;
import com.drarinex.tracker.shared_preference.UserPreferences;
import com.drarinex.tracker.utils.DialogUtil;
import com.drarinex.tracker.utils.MeasurementUtil.WeightUnit;
import com.drarinex.tracker.utils.Utils;

import java.math.BigDecimal;

public class SetWeightDialogFragment extends BaseDialogFragment {
    public final static String TAG = SetWeightDialogFragment.class.getSimpleName();
    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String ARG_WEIGHT = "weight";

    /**
     * Baseline that showDiscardDialog compares against mWeight to decide whether there is anything
     * to discard.
     */
    private Weight mOriginalWeight;
    private Weight mWeight;
    /**
     * Unit currently chosen in the spinner; it may differ from the stored preference until
     * saveChanges writes it.
     */
    private WeightUnit mCurrentWeightUnit;
    private TypefaceEditText mWeightEditText;
    private TextView mCloseButton;
    private TextView mSaveButton;
    private TypefaceTextView mWeightAbbrevTextView;
    private Spinner mWeightOptionsSpinner;
    /**
     * Set to true in onCreateView after the spinner and unit label are prepared; while it is
     * false, onItemSelected ignores selection events.
     */
    private boolean initializedView = false;
    private TextWatcher mTextWatcher;
    private WeightChangedListener mWeightChangedListener;

    public static interface WeightChangedListener {
        public void updateWeight(Weight weight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FadeInOutDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_weight_dialog, container, false);

        Bundle bundle = getArguments();
        // Edits are written straight into this object by the watcher and by saveChanges.
        mWeight = bundle.getParcelable(ARG_WEIGHT);
        // Built from mWeight through the Weight constructor when the view is created, so it
        // records the starting value for the change check.
        mOriginalWeight = new Weight(mWeight);
        // The starting unit comes from the saved preference, so the label, spinner and text all
        // begin in that unit.
        mCurrentWeightUnit = UserPreferences.getPrefWeightUnits();
        mWeightEditText = (TypefaceEditText) view.findViewById(R.id.set_weight_edittext);
        mWeightAbbrevTextView = (TypefaceTextView) view.findViewById(R.id.set_weight_abbrev_textview);
        mWeightOptionsSpinner = (Spinner) view.findViewById(R.id.set_weight_spinner_options);
        mCloseButton = (TextView) view.findViewById(R.id.close_icon);
        mCloseButton.setTypeface(TypefaceUtil.getTypeface("MaterialIcons-Regular.ttf", getActivity()));
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDiscardDialog();
            }
        });

        mSaveButton = (TextView) view.findViewById(R.id.save_text);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });

        if (mCurrentWeightUnit.equals(WeightUnit.POUNDS)) {
            mWeightAbbrevTextView.setText(WeightUnit.POUNDS.getUnitsAbbrvSingular());
        } else {
            mWeightAbbrevTextView.setText(WeightUnit.KILOGRAMS.getUnitsAbbrvSingular());
        }

        // Order matters: the spinner is set up while initializedView is false, and initEditText
        // runs afterwards, where it needs getDialog(), which DialogFragment has already created by
        // the time onCreateView runs.
        initWeightOptionsSpinner();
        initializedView = true;

        initEditText();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is the parent fragment, not the activity, so this dialog has to be shown
        // from that fragment's child fragment manager or attach fails.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof WeightChangedListener) {
            mWeightChangedListener = (WeightChangedListener) parentFragment;
        } else {
            throw new ClassCastException("Must implement SetWeightDialog.WeightChangedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                // The back key goes through the same change check as the close control.
                showDiscardDialog();
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mWeightChangedListener = null;
    }

    //fills in the current weight and keeps mWeight in sync with the typed value
    private void initEditText() {
        // The text is filled in before the watcher is added, so this initial value is not parsed
        // back into mWeight.
        mWeightEditText.setText(mWeight.toString());

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                BigDecimal bigDecimal;
                try {
                    // Trimmed text such as "72.5 " parses to 72.5; input BigDecimal rejects, such
                    // as "." or letters, becomes 0.
                    bigDecimal = new BigDecimal(editable.toString().trim());
                } catch (NumberFormatException e) {
                    // Fall back to zero on unparseable input
                    bigDecimal = new BigDecimal(0);
                }

                // Spinner position 0 means pounds and 1 means kilograms, matching the switch in
                // initWeightOptionsSpinner; the order of R.array.weight_options must agree with
                // this.
                if (mWeightOptionsSpinner.getSelectedItemPosition() == 0) {
                    mWeight.setPounds(bigDecimal.doubleValue());
                } else {
                    mWeight.setKilograms(bigDecimal.doubleValue());
                }
            }
        };
        mWeightEditText.addTextChangedListener(mTextWatcher);

        // The soft keyboard is shown as soon as the dialog appears.
        getDialog().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Clearing and then requesting focus gives a fresh focus gain, so select-all-on-focus
        // selects the whole value and typing replaces it.
        mWeightEditText.clearFocus();
        mWeightEditText.setSelectAllOnFocus(true);
        mWeightEditText.requestFocus();
    }

    public static SetWeightDialogFragment newInstance(Weight weight) {
        SetWeightDialogFragment fragment = new SetWeightDialogFragment();
        Bundle args = new Bundle();
        // The weight is wrapped in a new Weight before it is stored as a parcelable argument.
        args.putParcelable(ARG_WEIGHT, new Weight(weight));
        fragment.setArguments(args);
        return fragment;
    }

    private void initWeightOptionsSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.weight_options, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        mWeightOptionsSpinner.setAdapter(adapter);
        mWeightOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (initializedView) {
                    switch (position) {
                        case 0:
                            mCurrentWeightUnit = WeightUnit.POUNDS;
                            // The watcher is detached while the converted value is written, so the
                            // rounded display value is not parsed back into mWeight; otherwise a
                            // stored value of 154.3236 would be cut to 154.32.
                            mWeightEditText.removeTextChangedListener(mTextWatcher);
                            // Rounds to two decimals, half up; for example, 68.045 is shown as
                            // 68.05.
                            mWeightEditText.setText(Double.toString(Utils.round(mWeight.getPounds(), 2, BigDecimal.ROUND_HALF_UP)));
                            // The delegate adds the unit string to the announced text, so screen
                            // readers speak the value together with its unit.
                            View.AccessibilityDelegate poundsDelegate = new View.AccessibilityDelegate() {
                                @Override
                                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                                    super.onInitializeAccessibilityNodeInfo(host, info);
                                    info.setText(mWeightEditText.getText().toString() + getString(R.string.in_pound));
                                    info.setContentDescription(mWeightEditText.getText().toString() + getString(R.string.in_pound));
                                }
                            };
                            mWeightEditText.setAccessibilityDelegate(poundsDelegate);
                            // Focus is cleared and requested again so the newly written text is
                            // selected in full.
                            mWeightEditText.clearFocus();
                            mWeightEditText.requestFocus();
                            mWeightAbbrevTextView.setText(mCurrentWeightUnit.getUnitsAbbrvSingular());
                            // The watcher is reattached only after the text has been replaced.
                            mWeightEditText.addTextChangedListener(mTextWatcher);
                            break;

                        case 1:
                            // The same steps as the pounds case, applied to kilograms.
                            mCurrentWeightUnit = WeightUnit.KILOGRAMS;
                            mWeightEditText.removeTextChangedListener(mTextWatcher);
                            mWeightEditText.setText(Double.toString(Utils.round(mWeight.getKilograms(), 2, BigDecimal.ROUND_HALF_UP)));
                            View.AccessibilityDelegate kilogramsDelegate = new View.AccessibilityDelegate() {
                                @Override
                                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                                    super.onInitializeAccessibilityNodeInfo(host, info);
                                    info.setText(mWeightEditText.getText().toString() + getString(R.string.in_kilogram));
                                    info.setContentDescription(mWeightEditText.getText().toString() + getString(R.string.in_kilogram));
                                }
                            };
                            mWeightEditText.setAccessibilityDelegate(kilogramsDelegate);
                            mWeightAbbrevTextView.setText(mCurrentWeightUnit.getUnitsAbbrvSingular());
                            mWeightEditText.addTextChangedListener(mTextWatcher);
                            mWeightEditText.clearFocus();
                            mWeightEditText.requestFocus();
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // The initial selection follows the unit preference, using the same mapping of 0 to pounds
        // and 1 to kilograms.
        int pos = UserPreferences.getPrefWeightUnits().equals(WeightUnit.POUNDS) ? 0 : 1;
        mWeightOptionsSpinner.setSelection(pos);
    }

    private void showDiscardDialog() {
        //if neither weight nor unit has changed, don't show dialog, just exit
        if (mWeight.compareTo(mOriginalWeight) == 0 &&
                UserPreferences.getPrefWeightUnits().equals(mCurrentWeightUnit)) {
            dismiss();
        } else {
            // Confirming discards the edits: the dialog closes and the listener is never called.
            DialogUtil.createDiscardChangesDialog(getContext(), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    dismiss();
                }
            }).show();
        }
    }

    private void saveChanges() {
        // The unit preference is written only when the user switched units.
        if (!mCurrentWeightUnit.equals(UserPreferences.getPrefWeightUnits())) {
            UserPreferences.setPrefWeightUnits(mCurrentWeightUnit);
        }

        BigDecimal bigDecimal;
        try {
            // The value sent is parsed again from the text as it stands, with the same fallback to
            // 0 that the watcher uses.
            bigDecimal = new BigDecimal(mWeightEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Fall back to zero on unparseable input
            bigDecimal = new BigDecimal(0);
        }

        if (mWeightOptionsSpinner.getSelectedItemPosition() == 0) {
            mWeight.setPounds(bigDecimal.doubleValue());
        } else {
            mWeight.setKilograms(bigDecimal.doubleValue());
        }

        // Depends on the fragment still being attached, because onDetach clears this listener.
        mWeightChangedListener.updateWeight(mWeight);
        dismiss();
    }
}
