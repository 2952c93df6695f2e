/*
 * Edits a stored food item passed in through the launching Intent and writes the changes back to
 * the database. onCreate runs setContent, extractBundleExtras and initViews in that order, because
 * initViews fills the fields from the Food that extractBundleExtras deserialised. initViews
 * records each value as an original baseline. Text watchers track the current name and calories,
 * while the nutrient fields are re-read from the views whenever they are compared. A save runs
 * only when validation passes and some value differs from its baseline: the menu's accept action
 * saves and then closes the screen, onStop saves and leaves it as it is, and the background task
 * writes the Food, moves the baselines and broadcasts a data-changed event.
 */
package com.drarinex.tracker.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.drarinex.tracker.R;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Food;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.interfaces.ListItem;
import com.drarinex.tracker.utils.OSUtil;
import com.drarinex.tracker.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tracker.commons.Logger;

public class EditCustomFoodActivity extends BaseSyncActivity {

    private static final String TAG = EditCustomFoodActivity.class.getSimpleName();
    public static String EXTRA_SOURCE = "EXTRA_SOURCE";
    private View mAccept;
    private EditText mEditTextFoodName;
    private EditText mEditTextServingSize;
    private EditText mEditTextCalories;
    private EditText mEditTextFat;
    private EditText mEditTextCarbs;
    private EditText mEditTextProtein;
    private EditText mEditTextSodium;
    private EditText mEditTextSugar;
    private EditText mEditTextFiber;
    private EditText mEditTextCholesterol;
    /**
     * Trimmed name kept current by the name field's watcher and compared with mOriginalName in
     * isNameChanged.
     */
    private String mCurrentName;
    /**
     * Boxed so isCaloriesChanged compares the two values with equals; both start from
     * mFood.getCalories().
     */
    private Integer mOriginalCalories;
    private Integer mCurrentCalories;
    /**
     * Nutrient baselines compared with the parsed field text by isNutrientsChanged and reset after
     * every save; a nutrient missing from the Food starts at 0.
     */
    private float mOriginalFat;
    private float mOriginalCarbs;
    private float mOriginalProtein;
    private float mOriginalSodium;
    private float mOriginalSugar;
    private float mOriginalFiber;
    private float mOriginalCholesterol;
    private String mOriginalName;
    private Date mDate;
    /**
     * Defaults to -1 when the extra is absent, and is handed back to TrackFoodActivity in
     * showFoodSearchActivity.
     */
    private int mCurrentPage;
    private int mTimeOfDay;
    private TextInputLayout mFoodNameLayout;
    private EditText mServingInput;
    private EditText mServingSizeInput;
    private Food mFood;
    private ListItem.TYPE mFoodType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initViews looks up views, and mFood must be
        // read before initViews uses it.
        setContent();
        extractBundleExtras();
        initViews();
    }

    @Override
    public void onStop() {
        // Saves without finishing. saveToDB does nothing when the input is invalid or unchanged,
        // so leaving with an empty name writes nothing.
        saveToDB(false);
        OSUtil.hideKeyboard(this);
        super.onStop();
    }

    protected void setContent() {
        setContentView(R.layout.activity_add_custom_food);
    }

    protected void initViews() {

        mFoodNameLayout = (TextInputLayout) findViewById(R.id.name_of_food_layout);
        mEditTextFoodName = (EditText) findViewById(R.id.editTextFoodName);
        mEditTextServingSize = (EditText) findViewById(R.id.edit_text_serving_size);
        mEditTextCalories = (EditText) findViewById(R.id.edit_text_calories);
        mEditTextFat = (EditText) findViewById(R.id.editTextFat);
        mEditTextCarbs = (EditText) findViewById(R.id.edit_text_carbs);
        mEditTextProtein = (EditText) findViewById(R.id.edit_text_protein);
        mEditTextSodium = (EditText) findViewById(R.id.edit_text_sodium);
        mEditTextSugar = (EditText) findViewById(R.id.edit_text_sugar);
        mEditTextFiber = (EditText) findViewById(R.id.edit_text_fiber);
        mEditTextCholesterol = (EditText) findViewById(R.id.edit_text_cholesterol);

        mEditTextFoodName.append(mFood.getName());
        // The name listener is attached after this append, so loading the stored name does not
        // fire it, and mCurrentName equals mOriginalName until the user types.
        mCurrentName = mFood.getName();
        mOriginalName = mCurrentName;

        mEditTextFoodName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means that adding only trailing spaces to "Apple" still yields "Apple",
                // which counts as no change.
                mCurrentName = s.toString().trim();
            }
        });

        // The baseline is read before the text is appended and the watcher attached, so the
        // initial text does not alter mCurrentCalories.
        mOriginalCalories = mFood.getCalories();
        mCurrentCalories = mOriginalCalories;
        mEditTextCalories.append(mFood.getCalories().toString());
        mEditTextCalories.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String caloriesText = s.toString();
                // calculateCaloriesFromUI already assigns mCurrentCalories itself, so this
                // assignment stores the same value.
                mCurrentCalories = calculateCaloriesFromUI(caloriesText);
            }
        });


        // The suffix is stripped for editing and re-added in doInBackground; "2 Serving" shows as
        // "2" and saves back as "2 Serving".
        mEditTextServingSize.setText(mFood.getServingSize().replace(" Serving", ""));

        // Each nutrient follows the same pattern: a null value shows "0" and gets a baseline of 0,
        // so a missing value and a stored zero start from the same baseline.
        if (mFood.getFat() != null)  {
            mEditTextFat.setText(mFood.getFat().toString());
            mOriginalFat = mFood.getFat().floatValue();
        } else {
            mEditTextFat.setText("0");
            mOriginalFat = 0;
        }

        if (mFood.getCarbs() != null) {
            mOriginalCarbs = mFood.getCarbs().floatValue();
            mEditTextCarbs.setText(mFood.getCarbs().toString());
        } else {
            mEditTextCarbs.setText("0");
            mOriginalCarbs = 0;
        }

        if (mFood.getProtein() != null) {
            mEditTextProtein.setText(mFood.getProtein().toString());
            mOriginalProtein = mFood.getProtein().floatValue();
        } else {
            mEditTextProtein.setText("0");
            mOriginalProtein = 0;
        }

        if (mFood.getSodium() != null) {
            mEditTextSodium.setText(mFood.getSodium().toString());
            mOriginalSodium = mFood.getSodium().floatValue();
        } else {
            mEditTextSodium.setText("0");
            mOriginalSodium = 0;
        }

        if (mFood.getSugars() != null) {
            mEditTextSugar.setText(mFood.getSugars().toString());
            mOriginalSugar = mFood.getSugars().floatValue();
        } else {
            mEditTextSugar.setText("0");
            mOriginalSugar = 0;
        }

        if (mFood.getDietaryFiber() != null) {
            mEditTextFiber.setText(mFood.getDietaryFiber().toString());
            mOriginalFiber = mFood.getDietaryFiber().floatValue();
        } else {
            mEditTextFiber.setText("0");
            mOriginalFiber = 0;
        }

        if (mFood.getCholesterol() != null) {
            mEditTextCholesterol.setText(mFood.getCholesterol().toString());
            mOriginalCholesterol = mFood.getCholesterol().floatValue();
        } else {
            mEditTextCholesterol.setText("0");
            mOriginalCholesterol = 0;
        }
    }

    protected void extractBundleExtras() {
        if (getIntent().getExtras() != null) {
            mCurrentPage = getIntent().getIntExtra("EXTRA_CURRENT_PAGE", -1);
            mDate = Utils.getDateForPage(mCurrentPage);
            // The Food is read under the key equal to its class's simple name.
            mFood = (Food) getIntent().getSerializableExtra(Food.class.getSimpleName());
        }
    }

    /**
     * The return value reports that a save task was started, not that the write finished; the
     * database update happens later on a background thread.
     */
    protected boolean saveToDB(boolean finishActivity) {
        boolean dataSaved = false;

        if (validate() && isAnyDataChanged()) {
            dataSaved = true;
            new SaveCustomFoodTask(finishActivity).execute();
        }

        return dataSaved;
    }

    /**
     * The name is checked first and returns early, so when it fails the serving-size field's error
     * is not refreshed.
     */
    private boolean validate() {
        //noinspection SimplifiableIfStatement
        if (mEditTextFoodName.getText().toString().trim().equals("")) {
            mFoodNameLayout.setErrorEnabled(true);
            mFoodNameLayout.setError(getString(R.string.error_not_valid));
            return false;
        } else {
            mFoodNameLayout.setErrorEnabled(false);
            mFoodNameLayout.setError(null);
        }
        return (isValid(mEditTextServingSize));
    }

    /**
     * Copies the field values into mFood and updates it in the database off the main thread, then
     * on the main thread moves the baselines, confirms with a toast and broadcasts the change.
     */
    private class SaveCustomFoodTask extends AsyncTask<Void, Void, Void> {
        boolean mFinishActivity;

        public SaveCustomFoodTask(boolean finishActivity) {
            mFinishActivity = finishActivity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mFood.setName(mEditTextFoodName.getText().toString());
            mFood.setServingSize(mEditTextServingSize.getText().toString() + " Serving");
            mFood.setIsSynchronized(false);
            // Calories are rounded the same way as in calculateCaloriesFromUI, so "120.6" saves as
            // 121 and matches mCurrentCalories.
            mFood.setCalories(Math.round(Utils.getFloatValueFromText(mEditTextCalories)));

            // Change metrics are reported only for fat, carbs and protein; sugar, sodium,
            // cholesterol and fiber are saved without one.
            float fat = Utils.getFloatValueFromText(mEditTextFat);
            if (fat != mOriginalFat) {
                MetricHelper.getInstance().macroNutrientsChanged("FAT");
            }
            float carbs = Utils.getFloatValueFromText(mEditTextCarbs);
            if (carbs != mOriginalCarbs) {
                MetricHelper.getInstance().macroNutrientsChanged("CARBS");
            }
            float protein = Utils.getFloatValueFromText(mEditTextProtein);
            if (protein != mOriginalProtein) {
                MetricHelper.getInstance().macroNutrientsChanged("PROTEIN");
            }
            float sugar = Utils.getFloatValueFromText(mEditTextSugar);
            float sodium = Utils.getFloatValueFromText(mEditTextSodium);
            float cholesterol = Utils.getFloatValueFromText(mEditTextCholesterol);
            float fiber = Utils.getFloatValueFromText(mEditTextFiber);

            mFood.setSodium(sodium);
            mFood.setFat(fat);
            mFood.setCarbs(carbs);
            mFood.setProtein(protein);
            mFood.setSugars(sugar);
            mFood.setCholesterol(cholesterol);
            mFood.setDietaryFiber(fiber);

            // Calories from fat are reset to 0 on every save.
            mFood.setCaloriesFromFat(0);
            Date lastModifiedDate = Calendar.getInstance(Locale.US).getTime();
            mFood.setDateModified(lastModifiedDate);
            mFood.setFullyPopulated(true);
            mFood.setIsSynchronized(false);
            // Runs after all setters, so the stored row carries every edited value together with
            // the new modified date.
            DatabaseManager.getInstance().updateFood(mFood);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The baselines move to the saved values. This happens before finish(), so the
            // onStop that follows does not save the same edit a second time.
            mOriginalCalories = mCurrentCalories;
            mOriginalName = mCurrentName;
            mOriginalFat = mFood.getFat();
            mOriginalCarbs = mFood.getCarbs();
            mOriginalProtein = mFood.getProtein();
            mOriginalSodium = mFood.getSodium();
            mOriginalSugar = mFood.getSugars();
            mOriginalFiber = mFood.getDietaryFiber();
            mOriginalCholesterol = mFood.getCholesterol();
            // Uses the application context.
            Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getString(R.string.toast_changes_saved), Toast.LENGTH_SHORT).show();
            notifyDataChanged();

            // Only the accept-menu path passes true; the save from onStop leaves the activity as
            // it is.
            if (mFinishActivity) {
                finish();
            }
        }
    }

    /**
     * Blank text or a lone "." gives 0. Any other text goes to Float.parseFloat, which throws
     * NumberFormatException if it is not a number. For example, "99.5" rounds to 100.
     */
    private Integer calculateCaloriesFromUI(String caloriesText) {
        caloriesText = caloriesText.trim();
        if (caloriesText.equals("") || caloriesText.equals(".")) {
            mCurrentCalories = 0;
        }else {
            mCurrentCalories = Math.round(Float.parseFloat(caloriesText));
        }
        return mCurrentCalories;
    }

    private boolean isNameChanged() {
        return !mOriginalName.equals(mCurrentName);
    }

    private boolean isCaloriesChanged() {
        // Integer.equals compares values, so two separately boxed 300s count as equal.
        return !mOriginalCalories.equals(mCurrentCalories);
    }

    /**
     * Returns at the first field whose parsed value differs exactly, as a float, from its
     * baseline.
     */
    private boolean isNutrientsChanged() {
        if (Utils.getFloatValueFromText(mEditTextFat) != mOriginalFat) {
            return true;
        }

        if (Utils.getFloatValueFromText(mEditTextCarbs) != mOriginalCarbs) {
            return true;
        }

        if (Utils.getFloatValueFromText(mEditTextProtein) != mOriginalProtein) {
            return true;
        }

        if (Utils.getFloatValueFromText(mEditTextSodium) != mOriginalSodium) {
            return true;
        }

        if (Utils.getFloatValueFromText(mEditTextCholesterol) != mOriginalCholesterol) {
            return true;
        }

        if (Utils.getFloatValueFromText(mEditTextSugar) != mOriginalSugar) {
            return true;
        }

        return (Utils.getFloatValueFromText(mEditTextFiber) != mOriginalFiber);
    }

    private boolean isAnyDataChanged() {
        // Short-circuits, so the nutrient fields are parsed only when the name and calories are
        // unchanged.
        return (isNameChanged() || isCaloriesChanged() || isNutrientsChanged());
    }

    /**
     * The check is on the text itself: blank or exactly "0" is rejected, while "0.0" or "00"
     * passes.
     */
    private boolean isValid(EditText editText) {

        //noinspection SimplifiableIfStatement
        if (editText.getText().toString().trim().equals("")) {
            editText.setError(getString(R.string.error_not_valid));
            return false;
        } else if (editText.getText().toString().trim().equals("0")) {
            editText.setError(getString(R.string.error_not_valid));
            return false;
        } else {
            editText.setError(null);
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_food, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_create_food:
                // Invalid input keeps the screen open with the errors shown.
                if (!validate()) {
                    return true;
                }
                OSUtil.hideKeyboard(this);
                // Nothing changed, so the screen closes without a write.
                if (!isAnyDataChanged()) {
                    finish();
                    return true;
                }
                // finish() happens in onPostExecute after the write completes.
                saveToDB(true);
                return true;
            case android.R.id.home:
                // When the input is valid and changed, finish() leads to onStop, whose
                // saveToDB(false) performs the write. Otherwise TrackFoodActivity is opened
                // instead.
                if (validate() && isAnyDataChanged()) {
                    finish();
                } else {
                    showFoodSearchActivity();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFoodSearchActivity() {
        Intent foodIntent = new Intent(this, TrackFoodActivity.class);
        // If TrackFoodActivity is already in the task, the activities above it are cleared and it
        // is brought forward.
        foodIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        foodIntent.putExtra("EXTRA_CURRENT_PAGE", mCurrentPage);
        foodIntent.putExtra("EXTRA_SHOW_MYFOOD_TAB", "EXTRA_SHOW_MYFOOD_TAB");
        startActivity(foodIntent);
        finish();
    }


    private void notifyDataChanged() {
        // Sent through LocalBroadcastManager, so only receivers registered within this app process
        // get it.
        Intent broadcastIntent = new Intent("ACTION_DATA_CHANGED");
        Logger.d(TAG, "sending event to notify data changed");
        LocalBroadcastManager.getInstance(EditCustomFoodActivity.this).sendBroadcast(broadcastIntent);
    }
}
