/*
 * Drives DareFragment inside a fully set-up MainActivity against a StubServer that is started
 * fresh for each test. The tests cover paging by twenty, pull-to-refresh, opening a post,
 * reloading after a post is saved, the limited gold dare, retrying a pending post and the error
 * snackbar. Each test seeds posts on the server, opens a pager tab with open, then polls with
 * waitFor until the list reaches the expected state. The server must be started before the
 * activity is built, because startServer is what points the app's server setting at it.
 */
package com.drarinex.community.fragment;

import static com.drarinex.community.CommunityTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.community.R;
import com.drarinex.community.model.Post;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.home.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DareFragmentTest {

    private StubServer mServer;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** MainActivity on the tab of a dare (id = tab + 1). */
    private DareFragment open(int tab) throws Exception {
        // setup() takes the activity through create, start and resume, so the pager and the
        // community fragment exist before the tab is switched.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) mActivity.findViewById(R.id.community_pager)).setCurrentItem(tab);
        CommunityFragment community = (CommunityFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.community_fragment);
        DareFragment[] dare = new DareFragment[1];
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
        // The one-element array lets the lambda hand the found fragment out, and also waiting for
        // its view means list() can call getView() without getting null.
        waitFor(() -> (dare[0] = (DareFragment) community.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.community_pager + ":" + tab)) != null && dare[0].getView() != null);
        return dare[0];
    }

    private static RecyclerView list(DareFragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void pagesAppendRefreshAndATapOpensThePost() throws Exception {
        // Twenty-five posts make one full page of twenty plus a second page of five; the newest
        // comes first, so post 25 is the top row.
        for (int i = 1; i <= 25; i++) mServer.community.addPost("1", "ann", "post " + i, null);
        DareFragment dare = open(0);
        RecyclerView list = list(dare);
        waitFor(() -> list.getAdapter().getItemCount() == 20 && "post 25".equals(text(list, 0, R.id.row_text)));
        // The second page of five must be appended after the first twenty, for 25 rows in all.
        scrollUntil(list, 25);
        list.scrollToPosition(0);
        // Scrolling back checks that appending kept the newest post at the top.
        waitFor(() -> "post 25".equals(text(list, 0, R.id.row_text)));

        // A post added after loading shows only after onRefresh, which must reload page one so
        // that post 26 comes first.
        mServer.community.addPost("1", "bob", "post 26", null);
        dare.onRefresh();
        waitFor(() -> "post 26".equals(text(list, 0, R.id.row_text)));
        row(list, 0).performClick();
        // getNextStartedActivity returns the intent the row click started; its "post" extra
        // carries the tapped Post.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("post 26", ((Post) started.getParcelableExtra("post")).getText());
    }

    @Test
    public void savedPostReloadsPageOneAndPagingStartsAgain() throws Exception {
        // Forty-five posts fill three pages of 20, 20 and 5.
        for (int i = 1; i <= 45; i++) mServer.community.addPost("1", "ann", "post " + i, null);
        RecyclerView list = list(open(0));
        scrollUntil(list, 45);
        TestSupport.logIn(mServer, "bob");
        // Saving a post while signed in must drop the list back to page one (20 rows). Scrolling
        // must then page through all 46 posts again.
        new Post("1", "mine").saveInBackground();
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        scrollUntil(list, 46);
    }

    @Test
    public void goldDareShowsANonGoldUserFivePostsAndTheGoldCardWithoutPaging() throws Exception {
        // The posts go to dare "4", which is tab 3, because the id is one more than the tab.
        for (int i = 1; i <= 12; i++) mServer.community.addPost("4", "ann", "gold " + i, null);
        DareFragment dare = open(3);
        boolean[] clicked = new boolean[1];
        dare.setCommunityGoldCardListener(() -> clicked[0] = true);
        RecyclerView list = list(dare);
        // Six rows means five posts plus the gold card, although twelve posts exist; refresh is
        // also disabled for this user.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertFalse(dare.getView().findViewById(R.id.dare_swipe_refresh_layout).isEnabled());
        list.scrollBy(0, 5000);
        // Twenty waits that end at once let any load the scroll triggered settle, so the repeated
        // count shows that no further page was fetched.
        for (int i = 0; i < 20; i++) waitFor(() -> true);
        assertEquals(6, list.getAdapter().getItemCount());
        // The gold card at position 5 may not be bound until it scrolls into view, so each wait
        // scrolls again until row 5 exists.
        waitFor(() -> { list.scrollBy(0, 5000); return row(list, 5) != null; });
        row(list, 5).findViewById(R.id.primary_action_btn).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void failedPendingPostIsRetriedFromItsDialog() throws Exception {
        RecyclerView list = list(open(0));
        new Post("1", "my pending post").saveInBackground();  // nobody signed in: refused
        // The refused save stays in the list as a pending row whose info text is pending_info.
        waitFor(() -> "my pending post".equals(text(list, 0, R.id.row_text)));
        assertEquals(mActivity.getString(R.string.pending_info), text(list, 0, R.id.row_info));
        // Signing in before the retry lets the second save succeed. The dialog's positive button
        // retries, after which the row shows a comment count and the server records the author.
        TestSupport.logIn(mServer, "ann");
        row(list, 0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Comments: 0".equals(text(list, 0, R.id.row_info)));
        assertEquals("ann", mServer.community.posts.get(0).author);
    }

    @Test
    public void serverErrorSnackbarActionRefreshes() throws Exception {
        mServer.community.addPost("1", "ann", "hello", null);
        DareFragment dare = open(0);
        RecyclerView list = list(dare);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // With failing set, the refresh errors and a snackbar with an action appears; the array
        // catches the action view once it exists.
        mServer.community.failing = true;
        dare.onRefresh();
        View[] action = new View[1];
        waitFor(() -> (action[0] = mActivity.findViewById(com.google.android.material.R.id.snackbar_action)) != null);
        // Clearing failing and adding a post before the click shows that the action reloads from
        // the server, giving two rows.
        mServer.community.failing = false;
        mServer.community.addPost("1", "bob", "again", null);
        action[0].performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
