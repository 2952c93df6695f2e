/*
 * Shows one post with a paged list of its comments, and lets the user add, retry or delete
 * comments and refresh everything. The post arrives as an intent extra and feeds a
 * PostWithCommentsAdapter, which is wrapped in an EndlessRecyclerViewAdapter that shows a loading
 * row and asks this activity for the next page. Each fetched page either replaces the list (page
 * 1) or is appended, and comments still waiting to be sent are merged in from
 * PendingCommentsManager. Two local broadcast receivers, registered in onCreate and unregistered
 * in onDestroy, react to failed comment sends and to comments that have finished sending.
 */
package com.drarinex.community.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.demandmedia.errorutility.NetworkErrorMessageSnackbar;
import com.demandmedia.errorutility.OnNetworkErrorActionClickListener;
import com.demandmedia.ui.view.TypefaceTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.drarinex.community.R;
import com.drarinex.community.adapter.EndlessRecyclerOnScrollListener;
import com.drarinex.community.adapter.PostWithCommentsAdapter;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.CommunityMetricHelper;
import com.drarinex.community.helper.CommunityQuery;
import com.drarinex.community.helper.PendingCommentsManager;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.community.model.Comment;
import com.drarinex.community.model.CommentList;
import com.drarinex.community.model.Post;
import com.drarinex.community.util.DialogUtil;
import com.drarinex.community.util.SnackbarUtil;
import com.drarinex.community.util.Utils;
import com.rockerhieu.rvadapter.endless.EndlessRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Show a post with its list of comments
 */
public class PostActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, EndlessRecyclerViewAdapter.RequestToLoadMoreListener,
        PostWithCommentsAdapter.OnInteractionListener, OnNetworkErrorActionClickListener {
    private static final String TAG = PostActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult when opening the comment editor, and checked
     * again in onActivityResult.
     */
    private static final int REQUEST_NEW_COMMENT = 34;
    /**
     * Last comment page requested: 0 after a reset, and incremented before each fetch, so the
     * first request is for page 1.
     */
    private int mCurrentPostPage = 0;
    /**
     * The completion listeners are held only through WeakReferences; onDetachedFromWindow clears
     * all three fields.
     */
    private WeakReference<OnCompleteListener<Post>> mRefreshListener;
    private WeakReference<OnCompleteListener<Post>> mFetchAllCommentsListener;
    private WeakReference<OnCompleteListener<Post>> mPostRefreshListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Post mPost;
    private RecyclerView mCommentListView;
    private PostWithCommentsAdapter mPostCommentAdapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private EndlessRecyclerViewAdapter mEndlessRecyclerViewAdapter;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Lets only the first onStart trigger the initial comment fetch; later starts only re-merge
     * pending comments.
     */
    private boolean mFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        setupToolbar(R.id.post_toolbar);
        registerReceivers();
        // The post must be passed as a Parcelable extra under the key "post"; without it the
        // activity fails immediately instead of showing an empty screen.
        Bundle args = getIntent().getExtras();
        if(args != null){
            mPost = args.getParcelable("post");
        }
        if(mPost == null){
            // Call this if the Post Object is not been passed
            throw new IllegalAccessError("This Activity shouldn't be accessed without being passed a Post object");
        }
        // Views are built before swipe-to-refresh is set up, but onRefresh can only be triggered
        // after initSwipeToRefresh has stored mSwipeRefreshLayout.
        initViews(mPost);
        initSwipeToRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so comments queued while the activity was stopped show up when the
        // user comes back.
        addPendingComment();
        if(mFirstTime){
            mFirstTime = false;
            // Passing true clears the list and leaves the request for page 1 to the endless
            // adapter rather than fetching it here.
            refreshCommentList(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        setupFavoriteIcon(menu.findItem(R.id.action_favorite));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.action_refresh) {
            // The refresh action shows the swipe spinner itself and then runs the same path as a
            // swipe, so both entry points behave the same.
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 23 from the comment editor is handled; the returned post replaces
        // mPost, which later fetches and the FAB intent use.
        if(resultCode == 23 && requestCode == REQUEST_NEW_COMMENT){
            if(data.hasExtra("post")){
                mPost = data.getParcelableExtra("post");
            }
        }
    }

    private void refreshPost(Post post) {
        if(mPostCommentAdapter != null){
            // Hands the newly fetched post to the adapter so the post's own content is redrawn;
            // does nothing once the adapter has been released in onDetachedFromWindow.
            mPostCommentAdapter.setPost(post);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops the listeners and releases the post and adapter through their cleanUp methods,
        // then nulls them so callbacks that still arrive skip the adapter through their null
        // checks.
        mRefreshListener = null;
        mFetchAllCommentsListener = null;
        mPostRefreshListener = null;
        if(mPost != null){
            mPost.cleanUp();
            mPost = null;
        }
        if(mPostCommentAdapter != null){
            mPostCommentAdapter.cleanUp();
            mPostCommentAdapter = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    private void registerReceivers() {
        // Both receivers use the LocalBroadcastManager bound to the community library's context,
        // so they hear only in-process broadcasts with these exact action strings.
        LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).registerReceiver(mCreateCommentReceiver,
                new IntentFilter("ACTION_COMMENT_CREATE"));

        LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).registerReceiver(mCommentRefreshReceiver,
                new IntentFilter("ACTION_COMMENT_REFRESH"));
    }

    private void unregisterReceivers() {
        // Must use the same LocalBroadcastManager instance and receiver objects as
        // registerReceivers, or the receivers stay registered after the activity is destroyed.
        LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).unregisterReceiver(mCreateCommentReceiver);
        LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).unregisterReceiver(mCommentRefreshReceiver);
    }

    /**
     * Find Views and assign them corresponding listener
     * @param post The post whose comments is to be displayed
     */
    private void initViews(Post post) {
        mCoordinatorLayout = (CoordinatorLayout)findViewById(R.id.post_coordinator_layout);
        FloatingActionButton createCommentFab =  (FloatingActionButton)findViewById(R.id.add_comment_fab);
        mCommentListView =  (RecyclerView)findViewById(R.id.discussion);

        setupCommentListView(mCommentListView, post);
        setupFab(createCommentFab);
    }

    /**
     * Setup the FAB to handle Comment creation
     */
    private void setupFab(FloatingActionButton commentFab) {
        commentFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent before the editor opens, so it counts taps on the
                // FAB, not comments actually posted.
                sendCreateCommentEvent();
                Intent createCommentIntent = new Intent(PostActivity.this, CreateCommentActivity.class);
                // Passes the current mPost, which may already have been replaced by a post
                // returned from an earlier onActivityResult.
                createCommentIntent.putExtra("post", mPost);
                startActivityForResult(createCommentIntent, REQUEST_NEW_COMMENT);
            }
        });
    }

    /**
     * Send an analytics event for creating a new comment
     */
    private void sendCreateCommentEvent() {
        if(mPost == null){
            return;
        }
        // The metric is keyed by a title looked up from the post's dare ID; when no title is
        // found, no event is sent.
        String dareTitle = Utils.getTitleForDareID(mPost.getDareID());
        if(dareTitle != null){
            CommunityMetricHelper.getInstance().createComment(dareTitle);
        }
    }

    /**
     * Set the Adapter to RecyclerView
     * @param discussion The RecyclerView to set the Adapter on
     * @param post The Post Object
     */
    private void setupCommentListView(RecyclerView discussion, Post post) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        discussion.setLayoutManager(layoutManager);
        discussion.setHasFixedSize(true);
        mPostCommentAdapter = new PostWithCommentsAdapter(post);
        mPostCommentAdapter.setOnInteractionListener(this);
        // The endless wrapper adds a pagination_loader row after the comments and calls back
        // onLoadMoreRequested on this activity; the final false is passed to the wrapper's
        // constructor.
        mEndlessRecyclerViewAdapter = new EndlessRecyclerViewAdapter(this, mPostCommentAdapter, this, R.layout.pagination_loader, false);
        discussion.setAdapter(mEndlessRecyclerViewAdapter);
        // Pagination
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                mEndlessRecyclerViewAdapter.restartAppending();
            }
        };
        discussion.addOnScrollListener(mEndlessRecyclerOnScrollListener);

    }

    /**
     * Reset the comment list and fetch comments again
     * @param fromAdapter Set True to let the Adapter request the first page. Pass False to fetch it directly, as on swipe to refresh
     */
    private void refreshCommentList(boolean fromAdapter) {
        // Resets the scroll listener first, so the next scroll toward the end can trigger loading
        // again after the list shrinks to empty.
        mEndlessRecyclerOnScrollListener.resetEndlessLogic();
        if(mEndlessRecyclerViewAdapter != null && mPostCommentAdapter != null){
            mCurrentPostPage = 0;
            mPostCommentAdapter.setComments(null);
            if(fromAdapter){
                // Re-enabling appending lets the wrapper show its loader row and request the page
                // itself, which calls fetchComments(1) through onLoadMoreRequested.
                mEndlessRecyclerViewAdapter.restartAppending();
            }else {
                // Pre-increment makes the direct request for page 1, because mCurrentPostPage was
                // just set to 0.
                fetchComments(++mCurrentPostPage);
            }

        }
    }

    /**
     * Fetch comments from server
     * @param thePostPage The page to get comments on
     */
    private void fetchComments(final int thePostPage) {
        CommunityQuery communityQuery = new CommunityQuery();
        // Pages are 20 comments long; setPageNum takes the 1-based page counter from this
        // activity.
        communityQuery.setNoOfItems(20);
        communityQuery.setPageNum(thePostPage);
        mFetchAllCommentsListener = new WeakReference<OnCompleteListener<Post>>(new OnCompleteListener<Post>() {
            @Override
            public void onComplete(Post post, Exception error) {
                // The swipe spinner is stopped on success and on error alike, so a failed refresh
                // does not leave it spinning.
                mSwipeRefreshLayout.setRefreshing(false);
                if(error == null){
                    if(mPostCommentAdapter != null){
                        CommentList commentList = post.getCommentList();
                        // A page number of 1 means the list was just reset. For example, after a
                        // refresh, page 1 replaces the list and pending comments are merged back
                        // in, and the next scroll requests page 2, which is appended.
                        if(thePostPage > 1){
                            // add new comments to the end of the current list
                            mPostCommentAdapter.addNewComments(commentList.getComments());
                        }else{
                            // we only need to set the list once
                            mPostCommentAdapter.setComments(commentList.getComments());
                            addPendingComment();
                        }
                    }
                    // onDataReady(false) stops the wrapper from appending until the scroll
                    // listener re-enables it; it is skipped while the RecyclerView is in a layout
                    // pass, when adapter changes would be rejected.
                    if(mEndlessRecyclerViewAdapter != null && !mCommentListView.isComputingLayout()) {
                        mEndlessRecyclerViewAdapter.onDataReady(false);
                    }
                }else {
                    // The snackbar gets this activity as its action listener, so its retry action
                    // comes back through the on...ActionClick methods at the end of this class.
                    NetworkErrorMessageSnackbar.make(error, mCoordinatorLayout, getResources().getColor(R.color.theme_default_primary), PostActivity.this).show();
                }
            }
        });

        // The listener passed here is taken from the WeakReference just created; the field keeps
        // only a weak link to it.
        mPost.fetchAllCommentsInBackground(communityQuery, mFetchAllCommentsListener.get());
    }

    private void setupFavoriteIcon(MenuItem menuItem) {
        if(menuItem != null){
            final View menuLayout = menuItem.getActionView();
            // The menu item uses a custom action view, so it is given long-press toast behaviour
            // explicitly, and its clicks are handled on that view rather than in
            // onOptionsItemSelected.
            Utils.setToastLongClickOnCustomActionItem(menuItem, menuLayout);

            // Set click listener for menu item specified in your xml
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TypefaceTextView favoriteIcon = (TypefaceTextView) view.findViewById(R.id.favorite_icon);
                    if(favoriteIcon != null){
                        String currentIcon = favoriteIcon.getText().toString();
                        String filledFavoriteIcon = getString(R.string.filled_favorite_icon);
                        String favoriteIconString = getString(R.string.favorite_icon);

                        // The current state is read from the icon text itself. If it equals the
                        // outline icon string, the icon switches to filled and a toast is shown;
                        // any other text switches it back to the outline icon, with no toast.
                        if(currentIcon.equals(favoriteIconString)){
                            favoriteIcon.setText(filledFavoriteIcon);
                            Toast.makeText(PostActivity.this, "Favorited", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            favoriteIcon.setText(favoriteIconString);
                        }
                    }
                }
            });
        }
    }
    private void initSwipeToRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.post_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner cycles through the theme's primary and primary-dark colours.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_default_primary, R.color.theme_default_primary_dark);
    }

    /**
     * Add the pending comments to the comments list
     */
    private void addPendingComment() {
        // Pending comments are looked up by the post's ID, and the adapter merges them into
        // whatever comments it is showing; this needs mPost and mPostCommentAdapter to be
        // non-null.
        List<Comment> pendingCommentList = PendingCommentsManager.getInstance().getAllPendingComments(mPost.getPostId());
        mPostCommentAdapter.addPendingComments(pendingCommentList);
    }

    private final BroadcastReceiver mCreateCommentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                Log.d(TAG, "mCreateCommentReceiver onReceive");
                // Only broadcasts that carry the STATUS_COMMENT_CREATE_FAILED extra show the retry
                // snackbar; others are ignored here.
                if(intent.hasExtra("STATUS_COMMENT_CREATE_FAILED")){
                    // The network key and post ID are captured as final values so the retry action
                    // can find the same pending comment after the snackbar has been shown.
                    final String uniqueKey = intent.getStringExtra("PARAM_EXTRA_NETWORK_ID");
                    final String postID = intent.getStringExtra("PARAM_EXTRA_POST_ID");
                    SnackbarUtil.showAppSnackbar(getString(R.string.comment_create_error),
                            "RETRY", Snackbar.LENGTH_LONG,
                            mCoordinatorLayout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<Comment> commentList = PendingCommentsManager.getInstance().getAllPendingComments(postID);
                                    // Matches the failed comment by its unique network key,
                                    // ignoring case, and resends only the first match; if the
                                    // comment is no longer pending, nothing is sent.
                                    for(Comment comment : commentList){
                                        if(comment.getUniqueNetworkKey().equalsIgnoreCase(uniqueKey)){
                                            comment.saveInBackground();
                                            break;
                                        }
                                    }
                                }
                            });
                }
            }
        }
    };

    private void showImageFullScreen(String imageUrl){
        ShowImageActivity.startActivity(this, imageUrl);
    }

    private final BroadcastReceiver mCommentRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                Log.d(TAG, "mCreateCommentReceiver onReceive");
                // The network key identifies the pending entry in the adapter, and the comment ID
                // is passed with it to togglePendingComment.
                String uniqueKey = intent.getStringExtra("PARAM_EXTRA_NETWORK_ID");
                String commentId = intent.getStringExtra("PARAM_EXTRA_COMMENT_ID");
                mPostCommentAdapter.togglePendingComment(uniqueKey, commentId);
                // After a comment is sent, the post is fetched again so that its own data is
                // redrawn through refreshPost.
                mPostRefreshListener = new WeakReference<OnCompleteListener<Post>>(new OnCompleteListener<Post>() {
                    @Override
                    public void onComplete(Post post, Exception error) {
                        refreshPost(post);
                    }
                });
                if(mPost != null){
                    mPost.fetchInBackground(mPostRefreshListener.get());
                }
            }
        }
    };

    // OnRefreshListener
    @Override
    public void onRefresh() {
        if(mPost != null){
            mRefreshListener = new WeakReference<OnCompleteListener<Post>>(new OnCompleteListener<Post>() {
                @Override
                public void onComplete(Post post, Exception error) {
                    refreshPost(post);
                }
            });
            mPost.fetchInBackground(mRefreshListener.get());
            // mCurrentPostPage is also reset inside refreshCommentList, which then requests page 1
            // directly so the swipe spinner, already showing, is cleared when that page arrives.
            mCurrentPostPage = 0;
            refreshCommentList(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Every load request from the endless adapter moves to the next page; refreshCommentList
        // resets the counter to 0 so that this call then asks for page 1.
        fetchComments(++mCurrentPostPage);
    }

    @Override
    public void onPendingCommentClicked(final Comment comment, final int position) {
        // A pending (failed) comment opens a dialog where retry resends it and delete removes it.
        DialogUtil. createGenericDialog(this, getString(R.string.title_failed_comment), null,
                getString(R.string.button_retry), getString(R.string.button_delete),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        comment.saveInBackground();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Delete removes the comment both from the pending store, by network key,
                        // and from the adapter at the clicked position, so it does not come back
                        // when pending comments are merged again.
                        PendingCommentsManager.getInstance().removeComment(comment.getUniqueNetworkKey());
                        mPostCommentAdapter.removeItem(position);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onImageClicked(String imageUrl) {
        showImageFullScreen(imageUrl);
    }

    @Override
    public void onRequestTimeoutActionClick() {
        // Timeout, server and generic error actions all reload the list from page 1 through the
        // endless adapter.
        refreshCommentList(true);
    }

    @Override
    public void onServerErrorActionClick() {
        refreshCommentList(true);
    }

    @Override
    public void onAuthErrorActionClick() {
        // Nothing to do for auth errors here
    }

    @Override
    public void onGenericErrorActionClick() {
        refreshCommentList(true);
    }
}
