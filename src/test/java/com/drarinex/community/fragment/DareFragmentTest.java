package com.drarinex.community.fragment;

import static com.drarinex.community.CommunityTestSupport.signIn;
import static com.drarinex.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.community.R;
import com.drarinex.community.activity.PostActivity;
import com.drarinex.community.helper.PendingPostManager;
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

    private DareFragment open(int tab) throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) mActivity.findViewById(R.id.community_pager)).setCurrentItem(tab);
        CommunityFragment community = (CommunityFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.community_fragment);
        DareFragment[] dare = new DareFragment[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : community.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt(DareFragment.PARAM_DARE_ID) == tab + 1 && f.getView() != null) dare[0] = (DareFragment) f;
            }
            return dare[0] != null;
        });
        return dare[0];
    }

    private static RecyclerView list(DareFragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_text)).getText().toString();
    }

    /** Keeps scrolling to the last row, as a user would, until the list holds count rows. */
    private static void scrollToEndUntil(RecyclerView list, int count) throws Exception {
        waitFor(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() == count;
        });
    }

    @Test
    public void pagesRefreshesAndOpensAPost() throws Exception {
        for (int i = 1; i <= 25; i++) mServer.community.addPost("1", "ann", "post " + i, false);
        DareFragment dare = open(0);
        RecyclerView list = list(dare);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("post 25", rowText(list, 0));

        scrollToEndUntil(list, 25);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("post 25", rowText(list, 0));

        mServer.community.addPost("1", "bob", "post 26", false);
        dare.onRefresh();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && rowText(list, 0).equals("post 26"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("post 26", ((Post) started.getParcelableExtra("post")).getText());
    }

    @Test
    public void goldDareShowsFivePostsAndTheGoldCardToANonGoldUser() throws Exception {
        for (int i = 1; i <= 12; i++) mServer.community.addPost("4", "ann", "gold " + i, false);
        DareFragment dare = open(3);
        boolean[] clicked = new boolean[1];
        dare.setCommunityGoldCardListener(() -> clicked[0] = true);
        RecyclerView list = list(dare);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertFalse(dare.getView().findViewById(R.id.dare_swipe_refresh_layout).isEnabled());

        list.scrollBy(0, 5000);
        for (int i = 0; i < 20; i++) waitFor(() -> true);
        assertEquals(6, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.primary_action_btn).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void failedPendingPostIsRetriedFromItsDialog() throws Exception {
        RecyclerView list = list(open(0));
        Post post = new Post("1", "my pending post");
        post.saveInBackground();  // no user signed in: the server refuses it
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && rowText(list, 0).equals("my pending post"));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_info).getVisibility());

        signIn(mServer, "ann");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> !mServer.community.posts.isEmpty() && PendingPostManager.getInstance().getAllPendingPosts("1").isEmpty());
        assertEquals("my pending post", mServer.community.posts.get(0).text);
        assertEquals("ann", mServer.community.posts.get(0).author);
    }

    @Test
    public void serverErrorSnackbarRefreshes() throws Exception {
        mServer.community.addPost("1", "ann", "hello", false);
        DareFragment dare = open(0);
        RecyclerView list = list(dare);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        mServer.community.failing = true;
        dare.onRefresh();
        View[] action = new View[1];
        waitFor(() -> (action[0] = mActivity.findViewById(com.google.android.material.R.id.snackbar_action)) != null);
        mServer.community.failing = false;
        mServer.community.addPost("1", "bob", "again", false);
        action[0].performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
