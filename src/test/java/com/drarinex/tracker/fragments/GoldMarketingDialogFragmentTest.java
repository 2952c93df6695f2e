/*
 * Opens the gold marketing page from the community dare card and walks through the plan choice
 * under three billing outcomes: unpaid, offline and approved. setUp builds the main screen,
 * triggers the first dare's gold card click and keeps the dialog fragment it finds by TAG.
 * choosePlan opens the plans, checks their order and taps the one-year plan. pageShown tells
 * whether a fragment is still registered under that tag.
 */
package com.drarinex.tracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.drarinex.tracker.utils.Utils.PREF_SEEN_GOLD_MARKETING_PAGE;
import static com.drarinex.tracker.utils.Utils.getPref;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.drarinex.community.fragment.DareFragment;
import com.drarinex.lsstore.model.Receipt;
import com.drarinex.lsstore.service.LSStoreServiceTest;
import com.drarinex.lsstore.utils.Utils;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.R;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.home.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoldMarketingDialogFragmentTest {

    private MainActivity mActivity;
    private GoldMarketingDialogFragment mFragment;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling first lets the community fragment and its child dares exist before the lookup.
        idle();
        // the gold card's click in the first dare, as CommunityFragment wires it
        Fragment community = mActivity.getSupportFragmentManager().findFragmentById(R.id.community_fragment);
        ((DareFragment) community.getChildFragmentManager().getFragments().get(0)).onGoldUpgradeCardClicked();
        // The test idles again so that the page the click added can be found by its tag.
        idle();
        mFragment = (GoldMarketingDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(GoldMarketingDialogFragment.TAG);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Upgrade shows the three plans; a tap on the one year plan. Returns the plans dialog. */
    private Dialog choosePlan() {
        mFragment.getView().findViewById(R.id.gold_marketing_subscribe_btn).performClick();
        Dialog plans = ShadowDialog.getLatestDialog();
        StringBuilder titles = new StringBuilder();
        for (int row : new int[] {R.id.one_year_plan, R.id.six_month_plan, R.id.one_month_plan}) {
            titles.append(((TextView) plans.findViewById(row).findViewById(R.id.gold_purchase_option_title)).getText());
        }
        // The titles are appended with no separator, so the rows in year, six-month, month order
        // read as one string.
        assertEquals("1 year6 months1 month", titles.toString());
        plans.findViewById(R.id.one_year_plan).performClick();
        idle();
        return plans;
    }

    private boolean pageShown() {
        return mActivity.getSupportFragmentManager().findFragmentByTag(GoldMarketingDialogFragment.TAG) != null;
    }

    @Test
    public void unpaidPurchaseClosesOnlyThePlans() {
        // Opening the page already set the seen flag.
        assertTrue(getPref(PREF_SEEN_GOLD_MARKETING_PAGE, false));
        // a full page: the toolbar on top, UPGRADE below it
        View page = mFragment.getView();
        // Checked after layout: the page is as wide as the display, and the toolbar ends at or
        // above the subscribe button.
        assertEquals(mActivity.getResources().getDisplayMetrics().widthPixels, page.getWidth());
        assertTrue(page.findViewById(R.id.gold_marketing_toolbar).getBottom()
                <= page.findViewById(R.id.gold_marketing_subscribe_btn).getTop());
        Dialog plans = choosePlan();
        // the billing stand-in answers unpaid: onInAppBillingError
        assertFalse(plans.isShowing());
        assertTrue(pageShown());
        // No receipt is left pending, since nothing was paid.
        assertTrue(Utils.getPendingReceiptsFromPref(mActivity).isEmpty());
    }

    @Test
    public void offlinePlanShowsNoInternetSnackbarAndCloses() {
        // A null active network means no connection. Choosing a plan then closes both the plans
        // and the page and shows auth_no_internet.
        shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Dialog plans = choosePlan();
        assertFalse(plans.isShowing());
        assertFalse(pageShown());
        TextView snackbar = mActivity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(mActivity.getString(R.string.auth_no_internet), snackbar.getText().toString());
    }

    @Test
    public void paidPurchaseSendsTheReceiptThenClosesThePage() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.logIn(server, "bob");
        // The next purchase is approved, so its receipt stays pending in prefs and the page waits
        // for the server to take it.
        BillingProcessor.testHookApproveNextPurchase();
        Dialog plans = choosePlan();
        // pending: the plans close, the page stays until the server has the receipt
        assertFalse(plans.isShowing());
        assertTrue(pageShown());
        Receipt receipt = Utils.getPendingReceiptsFromPref(mActivity).iterator().next();
        // The first pending receipt goes through the store service's handler, as a send-receipt
        // intent would deliver it. Once the server has it, the page closes, bob's purchase is
        // recorded as gold_one_year, and the pending list is empty.
        LSStoreServiceTest.handle(new Intent("ACTION_STORE_SEND_RECEIPT").putExtra("PARAM_EXTRA_RECEIPT", receipt));
        assertFalse(pageShown());
        assertEquals("gold_one_year", server.store.purchases.get("bob").get(0).product.sku);
        assertTrue(Utils.getPendingReceiptsFromPref(mActivity).isEmpty());
        server.stop();
    }
}
