/*
 * Runs Robolectric tests of the post screen against a test server that is started for each test.
 * They cover comment paging, refresh, favourite and image opening, then the pending-comment flow
 * from the comment editor, and finally retry and delete of comments the server refused. Each test
 * adds data to the server first, then starts the activity with the fetched post as its extra.
 */
package com.drarinex.community.activity;

import static com.drarinex.community.CommunityTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.community.R;
import com.drarinex.community.helper.PendingCommentsManager;
import com.drarinex.community.model.Comment;
import com.drarinex.community.model.Post;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    private StubServer mServer;
    private Post mPost;
    private ActivityController<PostActivity> mController;
    private PostActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        // A post with text and an 8 by 6 image is added to the server, then fetched so the Post
        // object carries its server fields before it is passed to the activity.
        mPost = new Post(mServer.community.addPost("1", "ann", "Drank 2 litres", png(8, 6)).id);
        boolean[] done = new boolean[1];
        mPost.fetchInBackground((post, error) -> done[0] = true);
        // waitFor keeps idling the looper until the fetch callback has set the flag.
        waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void start() {
        mController = Robolectric.buildActivity(PostActivity.class,
                new Intent(MyApplication.getContext(), PostActivity.class).putExtra("post", mPost)).setup();
        mActivity = mController.get();
        mList = mActivity.findViewById(R.id.discussion);
    }

    @Test
    public void pagedCommentsRefreshFavoriteAndImage() throws Exception {
        for (int i = 1; i <= 25; i++) mServer.community.addComment(mPost.getPostId(), "bob", "comment " + i);
        start();
        // The first page has 21 rows: the post itself at row 0 plus the first 20 comments, with
        // comment 1 at row 1.
        waitFor(() -> mList.getAdapter().getItemCount() == 21 && "comment 1".equals(text(mList, 1, R.id.row_text)));
        assertEquals("Drank 2 litres", text(mList, 0, R.id.row_text));
        scrollUntil(mList, 26);

        mServer.community.addComment(mPost.getPostId(), "cy", "comment 26");
        shadowOf(mActivity).clickMenuItem(R.id.action_refresh);
        mList.scrollToPosition(0);
        // Refresh goes back to the first page, so there are 21 rows again, while the post row's
        // info now counts 26 comments.
        waitFor(() -> mList.getAdapter().getItemCount() == 21 && "Comments: 26".equals(text(mList, 0, R.id.row_info)));

        View favorite = ((Toolbar) mActivity.findViewById(R.id.post_toolbar)).getMenu().findItem(R.id.action_favorite).getActionView();
        favorite.performClick();
        // Tapping favourite turns the icon into a filled heart.
        assertEquals("♥", ((TextView) favorite.findViewById(R.id.favorite_icon)).getText().toString());

        row(mList, 0).findViewById(R.id.row_image).performClick();
        Intent image = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        // Tapping the post image opens the image activity with the post's image URL as its extra.
        assertEquals(mPost.getImageUrl(), image.getStringExtra("image_url"));
    }

    @Test
    public void newCommentIsPendingUntilTheServerTakesIt() throws Exception {
        TestSupport.logIn(mServer, "ann");
        start();
        mActivity.findViewById(R.id.add_comment_fab).performClick();
        Intent create = shadowOf(mActivity).getNextStartedActivity();
        // The post screen is paused and stopped, as it would be while the editor activity is in
        // front.
        mController.pause().stop();

        CreateCommentActivity creator = Robolectric.buildActivity(CreateCommentActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.comment_text)).setText("Well done");
        shadowOf(creator).clickMenuItem(R.id.action_send);
        // The test expects result code 23 from a send. The returned post already counts the
        // comment, which stays pending until the server accepts it.
        assertEquals(23, shadowOf(creator).getResultCode());
        Intent result = shadowOf(creator).getResultIntent();
        assertEquals(1, ((Post) result.getParcelableExtra("post")).getCommentCount());
        assertEquals(1, PendingCommentsManager.getInstance().getAllPendingComments(mPost.getPostId()).size());

        shadowOf(mActivity).receiveResult(create, 23, result);
        mController.restart().resume();  // the pending comment joins the list, then turns posted
        // Row 1 shows the text and its info view is hidden, which the test takes to mean the
        // comment is posted rather than pending.
        waitFor(() -> "Well done".equals(text(mList, 1, R.id.row_text))
                && row(mList, 1).findViewById(R.id.row_info).getVisibility() == View.GONE);
        assertEquals("ann", mServer.community.comments.get(0).author);
        assertEquals("ann", text(mList, 1, R.id.row_author));
        assertTrue(PendingCommentsManager.getInstance().getAllPendingComments(mPost.getPostId()).isEmpty());
    }

    @Test
    public void failedCommentsOfferRetryAndDelete() throws Exception {
        start();
        new Comment(mPost.getPostId(), "second try").saveInBackground();  // nobody signed in: refused
        View[] retry = new View[1];
        // The screen then shows a Snackbar with an action, found by the Material library's action
        // id.
        waitFor(() -> (retry[0] = mActivity.findViewById(com.google.android.material.R.id.snackbar_action)) != null);
        TestSupport.logIn(mServer, "ann");
        // Retrying after login makes the same comment reach the server.
        retry[0].performClick();
        waitFor(() -> mServer.community.comments.size() == 1);

        // Clearing the server's tokens makes the next save fail even though the app still holds a
        // token.
        mServer.tokens.clear();
        new Comment(mPost.getPostId(), "lost").saveInBackground();  // token revoked: refused
        shadowOf(mActivity).clickMenuItem(R.id.action_refresh);
        // Three rows are expected: the post, the failed comment at row 1 and the posted one.
        waitFor(() -> mList.getAdapter().getItemCount() == 3 && "lost".equals(text(mList, 1, R.id.row_text)));
        // Tapping the failed row opens a dialog whose negative button deletes the comment,
        // removing both the row and the pending copy.
        row(mList, 1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(2, mList.getAdapter().getItemCount());
        assertTrue(PendingCommentsManager.getInstance().getAllPendingComments(mPost.getPostId()).isEmpty());
    }
}
