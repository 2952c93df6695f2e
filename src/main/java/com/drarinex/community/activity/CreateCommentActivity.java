/*
 * Screen for writing one comment on a post passed in by the caller. A non-blank text is saved in
 * the background, the post's count is raised locally, and the updated post goes back to the caller
 * with the result.
 */
package com.drarinex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.drarinex.community.R;
import com.drarinex.community.model.Comment;
import com.drarinex.community.model.Post;

/**
 * Writes a comment on the "post" extra. Send saves it in the background and returns result 23
 * with the post, its comment count raised; the comment shows as pending until the server answers.
 */
public class CreateCommentActivity extends BaseActivity {

    private Post mPost;
    private EditText mCommentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_comment);
        setupToolbar(R.id.create_comment_toolbar);
        mCommentText = (EditText) findViewById(R.id.comment_text);
        mPost = getIntent().getParcelableExtra("post");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes without setResult, so the caller receives RESULT_CANCELED and an
        // unchanged post.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_send) {
            String text = mCommentText.getText().toString().trim();
            // Blank or whitespace-only text leaves the screen open; the send item still counts as
            // handled.
            if (!text.isEmpty()) {
                new Comment(mPost.getPostId(), text).saveInBackground();
                // The count is raised before the server confirms the save, so the caller can show
                // the new number at once.
                mPost.setCommentCount(mPost.getCommentCount() + 1);
                // Callers must match result code 23 and read the updated post from the "post"
                // extra.
                setResult(23, new Intent().putExtra("post", mPost));
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
