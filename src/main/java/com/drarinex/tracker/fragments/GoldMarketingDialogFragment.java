/*
 * Shows a frameless Gold marketing dialog whose upgrade button opens a second dialog listing
 * one-year, six-month and one-month plans; tapping a plan passes that plan's product id to the
 * hosting activity. The host must implement LSStoreManager.InitiatePurchaseListener, which
 * onAttach enforces. From onAttach until onDetach the fragment is also registered as a transaction
 * listener with the LSStoreManager singleton. Its callbacks close the plan dialog, and a completed
 * or failed transaction closes this fragment too. With no network at tap time, a snackbar is shown
 * and both dialogs are dismissed.
 */
package com.drarinex.tracker.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.demandmedia.ui.util.TypefaceUtil;
import com.drarinex.lsstore.helper.LSStoreMetricHelper;
import com.drarinex.lsstore.interfaces.TransactionListener;
import com.drarinex.lsstore.managers.LSStoreManager;
import com.drarinex.lsstore.model.Receipt;
import com.drarinex.tracker.R;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.utils.SnackBarUtil;
import com.drarinex.tracker.utils.Utils;
import com.drarinex.tracker.view.IconTextButtonView;
import com.drarinex.utils.NetworkUtils;

import java.util.Locale;

/**
 * Fragment for showing Gold purchase options.
 */
public final class GoldMarketingDialogFragment extends BaseDialogFragment
        implements TransactionListener {

    public static final String TAG = GoldMarketingDialogFragment.class.getSimpleName();

    private Toolbar mToolbar;
    private IconTextButtonView mSubscribeButton;
    /**
     * Built afresh on every upgrade tap and still null before the first tap, which is why each
     * dismiss path checks it first.
     */
    private MaterialDialog mPurchaseOptionsDialog;
    /**
     * The hosting activity, set in onAttach and cleared in onDetach; it receives the chosen
     * product id.
     */
    private LSStoreManager.InitiatePurchaseListener mInitiatePurchaseListener;

    public static GoldMarketingDialogFragment newInstance() {
        return new GoldMarketingDialogFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // A host without the listener fails at attach time with ClassCastException, rather than
        // later when a plan is tapped.
        if (context instanceof LSStoreManager.InitiatePurchaseListener) {
            mInitiatePurchaseListener = (LSStoreManager.InitiatePurchaseListener) context;
        } else {
            throw new ClassCastException("Must implement LSStoreManager.InitiatePurchaseListener");
        }

        // listen for transaction events
        LSStoreManager.getInstance().addTransactionListener(this);
        // The seen flag is written on every attach, before any view has been created.
        Utils.setSeenGoldMarketingPage(); // mark Gold marketing as seen
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog's default frame, leaving the layout's own toolbar and
        // the fade theme to define the look.
        setStyle(STYLE_NO_FRAME, R.style.FadeInOutDialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_gold_marketing_dialog, container, false);
        mToolbar = (Toolbar) layout.findViewById(R.id.gold_marketing_toolbar);
        mToolbar.setTitle(MyApplication.getContext()
                .getString(R.string.myplate_gold));
        // The toolbar's navigation button closes only this fragment; no plan dialog is open at
        // that point.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSubscribeButton = (IconTextButtonView) layout.findViewById(R.id.gold_marketing_subscribe_btn);
        // Locale.US keeps the upper-casing independent of the device locale; in Turkish, for
        // example, the letter i would otherwise become a dotted capital.
        mSubscribeButton.setButtonText(getString(R.string.upgrade).toUpperCase(Locale.US));
        mSubscribeButton.setButtonTextSize(16);
        // Only the text is shown; the button's icon view is hidden.
        mSubscribeButton.getButtonIconView().setVisibility(View.GONE);
        mSubscribeButton.logicalSlideIn();

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The shown metric is logged each time the activity is created for this fragment, so it
        // also fires again after a recreation.
        LSStoreMetricHelper.getInstance().goldMarketingPageShown();
        com.drarinex.community.util.Utils.setToolbarHomeAsUpWithTextIcon(mToolbar,
                getActivity(), getString(R.string.close_icon),
                ContextCompat.getColor(getContext(), android.R.color.white),
                30,
                TypefaceUtil.getTypeface("MaterialIcons-Regular.ttf",
                        getActivity()));

        MetricHelper.getInstance().shouldShowExtraInfoInPricing();
        // Each tap builds a new plan dialog through setupAndShowPurchaseOptions, using whichever
        // activity the fragment is attached to at that moment.
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setupAndShowPurchaseOptions(getActivity());
            }
        });

    }

    @Override
    public void onDetach() {
        mInitiatePurchaseListener = null;
        LSStoreManager.getInstance().removeTransactionListener(this);
        super.onDetach();
    }

    /**
     * Each call replaces mPurchaseOptionsDialog with a newly built dialog, so the dismiss paths
     * can reach only the most recent one.
     */
    private void setupAndShowPurchaseOptions(@NonNull final Activity activity) {
        // @NonNull is only a hint; getActivity can return null once the fragment is detached, so
        // this check returns before any dialog is built.
        if (activity == null) {
            return;
        }

        mPurchaseOptionsDialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_gold_purchase_options, false)
                .build();

        final View customView = mPurchaseOptionsDialog.getCustomView();
        // Without a custom view the dialog still opens, but with no plan rows filled in and no
        // click listeners set.
        if (customView != null) {
            // All three plan rows use the same child ids for title, price and info, so each lookup
            // is scoped to its row container rather than the whole dialog.
            final View oneYearPlanContainer = customView.findViewById(R.id.one_year_plan);
            oneYearPlanContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The product id is read from a string resource when the row is tapped; the
                    // three rows differ only in their resource ids.
                    startPurchaseFlow(getString(R.string.product_id_gold_one_year));
                }
            });
            ((TextView) oneYearPlanContainer.findViewById(R.id.gold_purchase_option_title))
                    .setText(R.string.gold_one_year_title);
            ((TextView) oneYearPlanContainer.findViewById(R.id.gold_purchase_option_price))
                    .setText(R.string.gold_one_year_price);
            ((TextView) oneYearPlanContainer.findViewById(R.id.gold_purchase_option_info))
                    .setText(R.string.gold_one_year_info);

            final View sixMonthPlanContainer = customView.findViewById(R.id.six_month_plan);
            sixMonthPlanContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startPurchaseFlow(getString(R.string.product_id_gold_six_months));
                }
            });
            ((TextView) sixMonthPlanContainer.findViewById(R.id.gold_purchase_option_title))
                    .setText(R.string.gold_six_month_title);
            ((TextView) sixMonthPlanContainer.findViewById(R.id.gold_purchase_option_price))
                    .setText(R.string.gold_six_month_price);
            ((TextView) sixMonthPlanContainer.findViewById(R.id.gold_purchase_option_info))
                    .setText(R.string.gold_six_month_info);

            final View oneMonthPlanContainer = customView.findViewById(R.id.one_month_plan);
            oneMonthPlanContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startPurchaseFlow(getString(R.string.product_id_gold_one_months));
                }
            });
            ((TextView) oneMonthPlanContainer.findViewById(R.id.gold_purchase_option_title))
                    .setText(R.string.gold_one_month_title);
            ((TextView) oneMonthPlanContainer.findViewById(R.id.gold_purchase_option_price))
                    .setText(R.string.gold_one_month_price);
            ((TextView) oneMonthPlanContainer.findViewById(R.id.gold_purchase_option_info))
                    .setText(R.string.gold_one_month_info);

            // show the extra pricing info only when enabled
            if (MetricHelper.getInstance().shouldShowExtraInfoInPricing()) {
                // One flag read sets all three info views, so the rows always agree on whether the
                // extra info is shown.
                oneYearPlanContainer.findViewById(R.id.gold_purchase_option_info)
                        .setVisibility(View.VISIBLE);
                sixMonthPlanContainer.findViewById(R.id.gold_purchase_option_info)
                        .setVisibility(View.VISIBLE);
                oneMonthPlanContainer.findViewById(R.id.gold_purchase_option_info)
                        .setVisibility(View.VISIBLE);
            } else {
                oneYearPlanContainer.findViewById(R.id.gold_purchase_option_info)
                        .setVisibility(View.GONE);
                sixMonthPlanContainer.findViewById(R.id.gold_purchase_option_info)
                        .setVisibility(View.GONE);
                oneMonthPlanContainer.findViewById(R.id.gold_purchase_option_info)
                        .setVisibility(View.GONE);
            }
        }
        // The dialog is shown even when the custom view was null.
        mPurchaseOptionsDialog.show();
    }

    /**
     * Begins purchase flow for the corresponding product id.
     *
     * @param productId the product id for the plan to purchase
     */
    private void startPurchaseFlow(final String productId) {

        // Connectivity is checked when a plan is tapped, not when the plan dialog opens.
        if (NetworkUtils.isConnectedToInternet(MyApplication.getContext())) {
            // call callback with item being purchased
            mInitiatePurchaseListener.onInitiatePurchase(productId, 1);
        } else {
            SnackBarUtil.showNoInternetSnackBar(getActivity());
            dismissAll(); // dismiss fragment if no internet
        }
    }

    /**
     * Dismisses both the purchase options dialog and this one.
     */
    private void dismissAll() {
        // The null check covers dismissals that happen before the upgrade button was ever tapped.
        if (mPurchaseOptionsDialog != null) {
            mPurchaseOptionsDialog.dismiss();
        }
        // Closing this fragment as well returns the user to the screen beneath the marketing page.
        dismiss();
    }

    // TransactionListener callbacks

    @Override
    public void onTransactionPending(final Receipt receipt) {
        // dismiss only the purchase options dialog
        if (mPurchaseOptionsDialog != null) {
            // A pending transaction keeps the marketing page open, so the user is not sent away
            // before a final result arrives.
            mPurchaseOptionsDialog.dismiss();
        }
    }

    @Override
    public void onTransactionCompleted(final Receipt receipt) {
        // A completed purchase closes both the plan dialog and the marketing page.
        dismissAll();
    }

    @Override
    public void onTransactionError(final Receipt receipt, final Exception exception) {
        // A transaction error closes both dialogs as well, unlike a billing error, which leaves
        // the marketing page up.
        dismissAll();
    }

    @Override
    public void onInAppBillingError(final int errorCode, final Throwable error) {
        // Only the plan dialog closes here, so the user can choose a plan again from the marketing
        // page.
        if (mPurchaseOptionsDialog != null) {
            mPurchaseOptionsDialog.dismiss();
        }
        // stay in Gold marketing page
    }
}
