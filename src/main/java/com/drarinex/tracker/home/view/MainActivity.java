/*
 * Hosts the main screen and starts the work it needs on creation. For a logged-in user it asks the
 * store service to resend pending receipts and refresh the store. When opened from a community
 * push, it fetches the pushed post and opens it. The community Gold card and the store's purchase
 * callback lead to the Gold dialog and to LSStoreManager. The toolbar holds a single action, which
 * opens the account screen.
 */
package com.drarinex.tracker.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.drarinex.community.activity.PostActivity;
import com.drarinex.community.fragment.DareFragment;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.community.model.Post;
import com.drarinex.lsstore.managers.LSStoreManager;
import com.drarinex.lsstore.service.LSStoreService;
import com.drarinex.tracker.R;
import com.drarinex.tracker.activities.AccountActivity;
import com.drarinex.tracker.activities.BaseSyncActivity;
import com.drarinex.tracker.fragments.GoldMarketingDialogFragment;
import com.drarinex.tracker.utils.Utils;

public class MainActivity extends BaseSyncActivity implements DareFragment.CommunityGoldCardListener,
        LSStoreManager.InitiatePurchaseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The user's store (Gold among it), and the receipts that did not reach the server yet.
        if (Utils.isUserLoggedIn()) {
            // Runs only when a user is logged in; otherwise the store is not contacted at all.
            LSStoreService.sendAllPendingReceipts(this);
            LSStoreService.fetch(this);
        }
        // Opened from a community push (see WelcomeActivity): show the pushed post.
        if (getIntent().getBooleanExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION", false)) {
            // The post is built from its pushed id and filled in the background. The callback
            // decides whether anything is shown.
            new Post(getIntent().getStringExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION_POST_ID"))
                    .fetchInBackground(new OnCompleteListener<Post>() {
                        @Override
                        public void onComplete(Post post, Exception error) {
                            // On a fetch error nothing is shown. The isFinishing check keeps a
                            // post from opening over an activity that is already closing.
                            if (error == null && !isFinishing()) {
                                startActivity(new Intent(MainActivity.this, PostActivity.class).putExtra("post", post));
                            }
                        }
                    });
        }
    }

    @Override
    public void onGoldCommunityCardClicked() {
        showGoldMarketing();
    }

    // Store and Gold: purchases for GoldMarketingDialogFragment, which checks the connection first
    // and hears the outcome itself as LSStoreManager's transaction listener.

    @Override
    public void onInitiatePurchase(final String productId, final int quantity) {
        // Hands this activity and the product id to the store manager; the outcome reaches the
        // dialog rather than this method.
        LSStoreManager.getInstance().purchase(this, productId);
    }

    /** Opens the Gold page (the gold card of a dare). */
    private void showGoldMarketing() {
        // Shown under the dialog's TAG on the support fragment manager.
        GoldMarketingDialogFragment.newInstance().show(getSupportFragmentManager(), GoldMarketingDialogFragment.TAG);
    }

    // The toolbar's one action: the account screen.

    private static final int REQUEST_ACCOUNT = 100;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_account) {
            // Started for a result under REQUEST_ACCOUNT, and the click counts as handled.
            startActivityForResult(new Intent(this, AccountActivity.class), REQUEST_ACCOUNT);
            return true;
        }
        // Every other item goes to the base activity.
        return super.onOptionsItemSelected(item);
    }
}
