package com.drarinex.tracker.home.view;

import com.drarinex.lsstore.managers.LSStoreManager;
import com.drarinex.tracker.activities.BaseSyncActivity;
import com.drarinex.tracker.fragments.GoldMarketingDialogFragment;
import com.drarinex.tracker.utils.SnackBarUtil;
import com.drarinex.utils.NetworkUtils;

public class MainActivity extends BaseSyncActivity implements LSStoreManager.InitiatePurchaseListener {

    // Store and Gold (issue 8): purchases for GoldMarketingDialogFragment; it hears the outcome
    // itself as LSStoreManager's transaction listener.

    @Override
    public void onInitiatePurchase(final String productId, final int quantity) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            SnackBarUtil.showNoInternetSnackBar(this);
        } else {
            LSStoreManager.getInstance().purchase(this, productId);
        }
    }

    /** Opens the Gold page (the gold card of a dare). */
    private void showGoldMarketing() {
        GoldMarketingDialogFragment.newInstance().show(getSupportFragmentManager(), GoldMarketingDialogFragment.TAG);
    }
}
