package com.drarinex.community.activity;

import static com.drarinex.community.CommunityTestSupport.signIn;
import static com.drarinex.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mPost = new Post(mServer.community.addPost("1", "ann", "Drank 2 litres", true).id);
        boolean[] done = new boolean[1];
        mPost.fetchInBackground((post, error) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private ActivityController<PostActivity> controller() {
        Intent intent = new Intent(MyApplication.getContext(), PostActivity.class).putExtra("post", mPost);
        return Robolectric.buildActivity(PostActivity.class, intent).setup();
    }

    private PostActivity start() {
        return controller().get();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPagedCommentsRefreshesTogglesFavoriteAndOpensTheImage() throws Exception {
        for (int i = 1; i <= 25; i++) mServer.community.addComment(mPost.getPostId(), "bob", "comment " + i);
        PostActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.discussion);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("Drank 2 litres", text(list, 0, R.id.row_text));
        assertEquals("comment 1", text(list, 1, R.id.row_text));
        waitFor(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() == 26;
        });

        mServer.community.addComment(mPost.getPostId(), "cy", "comment 26");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        list.scrollToPosition(0);
        waitFor(() -> list.getAdapter().getItemCount() == 21 && list.findViewHolderForAdapterPosition(0) != null
                && text(list, 0, R.id.row_info).equals("26 comments"));

        View favorite = ((Toolbar) activity.findViewById(R.id.post_toolbar)).getMenu().findItem(R.id.action_favorite).getActionView();
        favorite.performClick();
        assertEquals("♥", ((TextView) favorite.findViewById(R.id.favorite_icon)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_image).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(mPost.getImageUrl(), image.getStringExtra("image_url"));
    }

    @Test
    public void createsACommentThatTurnsFromPendingToPosted() throws Exception {
        signIn(mServer, "ann");
        ActivityController<PostActivity> controller = controller();
        PostActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.discussion);
        activity.findViewById(R.id.add_comment_fab).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();

        CreateCommentActivity createActivity = Robolectric.buildActivity(CreateCommentActivity.class, create).setup().get();
        ((EditText) createActivity.findViewById(R.id.comment_text)).setText("Well done");
        shadowOf(createActivity).clickMenuItem(R.id.action_send);
        assertEquals(23, shadowOf(createActivity).getResultCode());
        Post updated = shadowOf(createActivity).getResultIntent().getParcelableExtra("post");
        assertEquals(1, updated.getCommentCount());
        assertEquals(1, PendingCommentsManager.getInstance().getAllPendingComments(mPost.getPostId()).size());

        shadowOf(activity).receiveResult(create, 23, shadowOf(createActivity).getResultIntent());
        controller.restart().resume();  // back in front: the pending comment joins the list
        waitFor(() -> mServer.community.comments.size() == 1
                && PendingCommentsManager.getInstance().getAllPendingComments(mPost.getPostId()).isEmpty()
                && list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_info).getVisibility() == View.GONE);
        assertEquals("Well done", text(list, 1, R.id.row_text));
        assertEquals("ann", mServer.community.comments.get(0).author);
    }

    @Test
    public void failedCommentsOfferRetryAndDelete() throws Exception {
        PostActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.discussion);
        new Comment(mPost.getPostId(), "second try").saveInBackground();  // nobody signed in: refused
        View[] retry = new View[1];
        waitFor(() -> (retry[0] = activity.findViewById(com.google.android.material.R.id.snackbar_action)) != null);
        signIn(mServer, "ann");
        retry[0].performClick();
        waitFor(() -> mServer.community.comments.size() == 1);
        assertEquals("second try", mServer.community.comments.get(0).text);

        mServer.tokens.clear();
        new Comment(mPost.getPostId(), "lost").saveInBackground();  // token revoked: refused
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("lost", text(list, 1, R.id.row_text));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(PendingCommentsManager.getInstance().getAllPendingComments(mPost.getPostId()).isEmpty());
    }
}
