/*
 * Tests the account screen's three lists (replies, own posts and activity) against a StubServer
 * with a signed-in user. The cases are an error followed by a retry, an empty first page, opening
 * a post, and badge clearing followed by an offline error. host adds each fragment to a bare
 * AppCompatActivity with a "myposts" dare id argument. shown and list read the fragment's view, so
 * they only work after commitNow in host has created that view.
 */
package com.drarinex.community.fragment;

import static com.drarinex.community.CommunityTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarinex.community.R;
import com.drarinex.community.activity.PostActivity;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.FirebasePushBadgeHelper;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account screen's lists, each in a plain host activity. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentsTest {

    private StubServer mServer;
    private AppCompatActivity mHost;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        TestSupport.logIn(mServer, "ann");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Every fragment gets the same arguments. commitNow runs the add at once so getView() is
     * ready, and mHost is replaced on each call, so the activity checked is always the one hosting
     * the last fragment.
     */
    private <F extends Fragment> F host(F fragment) {
        Bundle args = new Bundle();
        args.putString(DareFragment.PARAM_DARE_ID, "myposts");
        fragment.setArguments(args);
        mHost = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    private static boolean shown(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myRepliesPageByTwentyAfterARetriedError() throws Exception {
        String post = mServer.community.addPost("1", "bob", "run", null).id;
        // Twenty-five replies by the signed-in user plus one by another user: only the 25 own
        // replies should page in, twenty and then five.
        for (int i = 1; i <= 25; i++) mServer.community.addComment(post, "ann", "reply " + i);
        mServer.community.addComment(post, "bob", "not mine");
        // The first load fails, so the error container is shown instead of the list.
        mServer.community.failing = true;
        MyRepliesFragment replies = host(new MyRepliesFragment());
        waitFor(() -> shown(replies, R.id.account_error_container));

        mServer.community.failing = false;
        ((ViewGroup) replies.getView().findViewById(R.id.account_error_container)).getChildAt(1).performClick();
        scrollUntil(list(replies), 25);
    }

    @Test
    public void emptyFirstPageShowsTheMessageAndStopsPaging() throws Exception {
        MyRepliesFragment replies = host(new MyRepliesFragment());
        // The server holds nothing, so the first page is empty: the empty view shows empty_replies
        // and the adapter holds no items.
        waitFor(() -> shown(replies, R.id.empty_view));
        assertEquals(mHost.getString(R.string.empty_replies), ((TextView) replies.getView().findViewById(R.id.empty_view)).getText());
        assertEquals(0, list(replies).getAdapter().getItemCount());
    }

    @Test
    public void myPostsListsTheUsersPostsAndOpensOne() throws Exception {
        // Only the post by the signed-in user should be listed.
        mServer.community.addPost("1", "ann", "mine", null);
        mServer.community.addPost("2", "bob", "not mine", null);
        CommunityMyPostsFragment posts = host(new CommunityMyPostsFragment());
        waitFor(() -> list(posts).getAdapter().getItemCount() == 1 && row(list(posts), 0) != null);
        row(list(posts), 0).performClick();
        // Tapping the row starts PostActivity from the host.
        assertEquals(PostActivity.class.getName(), shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myActivityListsOthersCommentsClearsTheBadgeAndTellsNoConnection() throws Exception {
        // A badge count of 3 is stored first, so its reset to 0 can be seen after the list loads.
        CommunityManager.getInstance().getSharedPreferences().edit().putInt(FirebasePushBadgeHelper.PREF_BADGE_COUNT, 3).apply();
        String post = mServer.community.addPost("1", "ann", "run", null).id;
        // A comment by the post's own author does not count as activity, so the first fragment
        // shows the empty view.
        mServer.community.addComment(post, "ann", "own comment");
        MyActivityFragment empty = host(new MyActivityFragment());
        waitFor(() -> shown(empty, R.id.empty_view));

        // A comment by another user makes one row. The -1 default in the badge check tells a
        // missing key apart from a reset to 0.
        mServer.community.addComment(post, "bob", "well done");
        MyActivityFragment myActivity = host(new MyActivityFragment());
        waitFor(() -> list(myActivity).getAdapter().getItemCount() == 1);
        assertEquals(0, CommunityManager.getInstance().getSharedPreferences().getInt(FirebasePushBadgeHelper.PREF_BADGE_COUNT, -1));

        // Stopping the server makes the next load fail to connect, which shows the error
        // container.
        mServer.stop();
        MyActivityFragment offline = host(new MyActivityFragment());
        waitFor(() -> shown(offline, R.id.account_error_container));
    }
}
