/*
 * Robolectric tests that open SetWeightDialogFragment from a ShowProfileActivity whose profile
 * holds a weight of 70. They check the unit conversion as the spinner changes, that the
 * weight-unit preference is written only on save, and that the discard prompt appears only after
 * an edit. The profile fragment hosts the dialog in its child fragment manager, and the helpers
 * find the dialog there and drain the main looper after each click.
 */
package com.drarinex.tracker.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;
import com.drarinex.tracker.activities.ShowProfileActivity;
import com.drarinex.tracker.database.*;
import com.drarinex.tracker.shared_preference.UserPreferences;
import com.drarinex.tracker.utils.MeasurementUtil.WeightUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SetWeightDialogFragmentTest {

    private ShowProfileActivity mActivity;
    private ProfileFragment mProfile;
    private SetWeightDialogFragment mDialog;

    @Before
    public void setUp() {
        // Running AsyncTasks inline on the calling thread makes the profile load and save finish
        // within setup and each idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Profile profile = new Profile();
        // The dialog first shows 154.32 lb, which means the stored 70 is in kilograms: 70 ×
        // 2.20462 ≈ 154.32.
        profile.setWeight(70);
        DatabaseManager.getInstance().addOrUpdateProfile(profile);
        mActivity = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("source", "SOURCE_ACCOUNT")).setup().get();
        idle();
        // The profile fragment is the fragment placed in android.R.id.content.
        mProfile = (ProfileFragment) mActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        mActivity.findViewById(R.id.profile_weight).performClick();
        idle();
        // The dialog belongs to the profile fragment, so it is found in that fragment's child
        // manager and not in the activity's.
        mDialog = (SetWeightDialogFragment) mProfile.getChildFragmentManager().findFragmentByTag(SetWeightDialogFragment.TAG);
    }

    private TextView view(int id) {
        return mDialog.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private String weightText() {
        return ((TextView) mActivity.findViewById(R.id.profile_weight)).getText().toString();
    }

    private boolean isOpen() {
        return mProfile.getChildFragmentManager().findFragmentByTag(SetWeightDialogFragment.TAG) != null;
    }

    @Test
    public void convertsAndSavesTheUnitOnlyOnSave() {
        open();
        assertEquals("154.32", text(R.id.set_weight_edittext));
        ((Spinner) mDialog.getView().findViewById(R.id.set_weight_spinner_options)).setSelection(1); // kilograms
        idle();
        // Switching the spinner converts the shown value back, from 154.32 lb to 70.0 kg, but the
        // stored unit preference stays POUNDS until save.
        assertEquals("70.0", text(R.id.set_weight_edittext));
        assertEquals("kg", text(R.id.set_weight_abbrev_textview));
        assertEquals(WeightUnit.POUNDS, UserPreferences.getPrefWeightUnits());

        view(R.id.set_weight_edittext).setText("80");
        // Saving writes both the kilogram unit and the typed 80, and the profile row then shows
        // the new value in kg.
        click(R.id.save_text);
        assertEquals(WeightUnit.KILOGRAMS, UserPreferences.getPrefWeightUnits());
        assertEquals("Weight: 80.0 kg", weightText());
        assertFalse(isOpen());
    }

    @Test
    public void asksBeforeDiscardingOnlyAfterAnEdit() {
        open();
        click(R.id.close_icon);
        assertFalse(isOpen());
        // Closing without an edit shows no discard prompt, so the latest dialog is not a
        // MaterialDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        open();
        // Any edit counts as a change, even a lone ".".
        view(R.id.set_weight_edittext).setText(".");
        click(R.id.close_icon);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(isOpen());
        // Discarding leaves the profile weight unchanged, at 154.32 lb.
        assertEquals("Weight: 154.32 lb", weightText());

        // a non-numeric entry saves as 0
        open();
        view(R.id.set_weight_edittext).setText(".");
        click(R.id.save_text);
        // The preference stays in pounds here because the discarded session never saved a unit.
        assertEquals("Weight: 0.0 lb", weightText());
    }
}
