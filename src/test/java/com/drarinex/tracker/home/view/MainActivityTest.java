/*
 * Robolectric tests that launch MainActivity against the stub server that TestSupport starts and
 * stops around each test. The first test opens the activity from a community push intent and waits
 * until the activity has loaded the pushed post from the server and started PostActivity with it.
 * The second test primes a purchase on the server and a pending receipt in preferences. It then
 * collects the LSStoreService work that starting the activity enqueues, via the AuthWork scheduler
 * shadow, and runs that work by hand in a chosen order.
 */
package com.drarinex.tracker.home.view;

import static com.drarinex.community.CommunityTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.drarinex.community.activity.PostActivity;
import com.drarinex.community.model.Post;
import com.drarinex.lsstore.service.LSStoreService;
import com.drarinex.lsstore.service.LSStoreServiceTest;
import com.drarinex.stubserver.StoreRoutes;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.R;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.network.AuthWork;
import com.drarinex.tracker.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsTheDareTabsAndOpensThePushedPost() throws Exception {
        // The post is added on the stub server, and its id is what the push intent carries.
        String postId = mServer.community.addPost("2", "ann", "Ten thousand steps", null).id;
        Intent intent = new Intent().putExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION", true)
                .putExtra("EXTRA_COMMUNITY_PUSH_NOTIFICATION_POST_ID", postId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.community_pager);
        // The pager has four pages, and the second is titled "Steps".
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Steps", pager.getAdapter().getPageTitle(1));

        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        // Loading the post takes network time, so the test polls; the one-slot array lets the
        // lambda keep the intent it found.
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(PostActivity.class.getName(), started[0].getComponent().getClassName());
        Post post = started[0].getParcelableExtra("post");
        assertEquals("Ten thousand steps", post.getText());
    }

    @Test
    @Config(shadows = AuthWork.class)
    public void startFetchesTheStoreAndSendsPendingReceipts() throws Exception {
        TestSupport.forgetJobEnqueuers();
        // Removes any LSStoreService work left in the shared list, so only work from this activity
        // start is counted.
        AuthWork.take(LSStoreService.class);
        TestSupport.logIn(mServer, "bob");
        StoreRoutes.Product gold = mServer.store.product("gold_six_months");
        List<StoreRoutes.Purchase> bought = mServer.store.purchases.computeIfAbsent("bob", k -> new ArrayList<>());
        // The expiry is now plus the product's months, so the purchase is current and makes bob a
        // gold user.
        bought.add(new StoreRoutes.Purchase(gold, StoreRoutes.expiry(System.currentTimeMillis(), gold.months)));
        com.drarinex.lsstore.utils.Utils.saveReceiptsIntoPref(
                Collections.singleton(LSStoreServiceTest.receipt("GPA.7")), MyApplication.getContext());

        Robolectric.buildActivity(MainActivity.class).setup();
        List<Intent> work = AuthWork.take(LSStoreService.class);
        // Two items are expected, as the comments below show: the pending receipt at index 0 and
        // the fetch at index 1.
        assertEquals(2, work.size());
        // The fetch runs first, so gold status comes from the server's existing purchase before
        // the receipt is sent.
        LSStoreServiceTest.handle(work.get(1));  // the fetch
        assertTrue(Utils.isGoldUser());
        LSStoreServiceTest.handle(work.get(0));  // the pending receipt
        // Sending the receipt adds a second purchase on the server and removes it from the pending
        // receipts in preferences.
        assertEquals(2, bought.size());
        assertTrue(com.drarinex.lsstore.utils.Utils.getPendingReceiptsFromPref(MyApplication.getContext()).isEmpty());
    }
}
