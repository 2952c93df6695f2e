/*
 * Shows one dare's posts as a pull-to-refresh, paged list inside a parent CommunityFragment, whose
 * app bar and coordinator layout it borrows. onCreate starts the first page load before any view
 * exists, so the fetch callback checks that the views and adapter are present before touching
 * them. Paging runs as a loop: the scroll listener re-enables the endless adapter's loader row,
 * the adapter calls onLoadMoreRequested, which advances mCurrentDarePage and fetches, and each
 * result hides the loader again with onDataReady(false). Locally saved pending posts are merged in
 * on start and after each first-page load, and a local broadcast keyed by the dare id reloads page
 * 1.
 */
package com.drarinex.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.demandmedia.errorutility.NetworkErrorMessageSnackbar;
import com.demandmedia.errorutility.OnNetworkErrorActionClickListener;
import com.google.android.material.appbar.AppBarLayout;
import com.drarinex.community.R;
import com.drarinex.community.activity.PostActivity;
import com.drarinex.community.adapter.DarePostAdapter;
import com.drarinex.community.adapter.EndlessRecyclerOnScrollListener;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.CommunityMetricHelper;
import com.drarinex.community.helper.CommunityQuery;
import com.drarinex.community.helper.PendingPostManager;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.community.model.Dare;
import com.drarinex.community.model.Post;
import com.drarinex.community.util.DialogUtil;
import com.drarinex.community.view.CommunitySwipeToRefreshLayout;
import com.rockerhieu.rvadapter.endless.EndlessRecyclerViewAdapter;

import java.util.List;

public class DareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		EndlessRecyclerViewAdapter.RequestToLoadMoreListener,
		AppBarLayout.OnOffsetChangedListener, DarePostAdapter.OnInteractionListener, OnNetworkErrorActionClickListener {

	/*** needed parameter keys ***/
	public static final String PARAM_DARE_ID = "PARAM_DARE_ID";
	public static final String PARAM_IS_GOLD_DARE = "PARAM_IS_GOLD_DARE";

	/*** CONSTANTS ***/
	private static final String TAG = DareFragment.class.getSimpleName();

	/* needed fields */
	private AppBarLayout mAppBarLayout;
	private LinearLayoutManager mLinearLayoutManager;
	private RecyclerView mRecyclerView;
	private DarePostAdapter mDarePostAdapter;
	private CommunitySwipeToRefreshLayout mSwipeRefreshLayout;
	private EndlessRecyclerViewAdapter mEndlessRecyclerViewAdapter;
	private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
	private Dare mDare;
	/**
	 * Replaced on every fetchPosts call and cleared in onDetach.
	 */
	private OnCompleteListener<Dare> mFetchPostListener;
	private CommunityGoldCardListener mCommunityGoldCardListener;
	/**
	 * For a gold dare seen by a non-gold user, the page size drops to 5, swipe refresh starts
	 * disabled and the scroll listener never restarts appending, so only the first page is shown.
	 */
	private boolean mIsGoldDare;
	private int mDareId;
	/**
	 * Page number for relative requests: onLoadMoreRequested increments it before fetching, and
	 * restartPostList resets it to 0 so that the next increment asks for page 1.
	 */
	private int mCurrentDarePage = 1;

	public interface CommunityGoldCardListener {
		void onGoldCommunityCardClicked();
	}

	public DareFragment() {

	}

	/*** FACTORY METHOD TO CREATE FRAGMENT INSTANCE WHILE PASSING SOME ARGUMENTS ***/
	public static DareFragment newInstance(int dareId, boolean isGoldDare) {
		final Bundle args = new Bundle();
		args.putInt(PARAM_DARE_ID, dareId);
		args.putBoolean(PARAM_IS_GOLD_DARE, isGoldDare);
		final DareFragment fragment = new DareFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* reading supplied argument */
		final Bundle args = getArguments();
		// A missing id yields -1, which passes the check below; only an explicit 0 is rejected.
		mDareId = args.getInt(PARAM_DARE_ID, -1);
		mIsGoldDare = args.getBoolean(PARAM_IS_GOLD_DARE, false);
		if (mDareId == 0) throw new IllegalStateException("Invalid dareId");

		/* create a new dare object to work with */
		mDare = new Dare();
		mDare.setDareId(String.valueOf(mDareId));

		setHasOptionsMenu(true);

		// The receiver's action string equals this dare's id, so broadcasts for other dares never
		// reach it; the registration made here in onCreate is undone in onDestroy.
		LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).registerReceiver(mRefreshReceiver, new IntentFilter(String.valueOf(mDareId)));

		// Runs before onCreateView, so the result can arrive before the list exists; the callback
		// guards for that.
		fetchPosts(1);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so pending posts saved while the fragment was stopped appear at the
		// top on return.
		addPendingPosts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dare, container, false);

		mRecyclerView = view.findViewById(R.id.recycler_view);

		// Must follow the assignment of mRecyclerView, which the swipe layout is given, and
		// precede setupPostListView, which may disable the swipe layout.
		initSwipeToRefresh(view);

		setupPostListView(mRecyclerView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAppBarLayout = ((CommunityFragment) getParentFragment()).getAppBarLayout();
		mAppBarLayout.addOnOffsetChangedListener(this);

		// Clears the list and restarts the loader row instead of fetching directly; the endless
		// adapter then requests a page through onLoadMoreRequested, which turns page 0 into page
		// 1.
		restartPostList(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The app bar belongs to the parent fragment, so the listener is removed here or the
		// parent's view would keep calling into this fragment.
		if (mAppBarLayout != null) mAppBarLayout.removeOnOffsetChangedListener(this);

		mFetchPostListener = null;
		// With mDare null, onRefresh no longer reloads after detach.
		mDare = null;

		if (mDarePostAdapter != null) {
			mDarePostAdapter.cleanUp();
		}
		mDarePostAdapter = null;
		mLinearLayoutManager = null;

	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).unregisterReceiver(mRefreshReceiver);
		mCommunityGoldCardListener = null;
		Log.d(TAG, "DareFragment are getting destroyed");
		super.onDestroy();
	}

	public void setCommunityGoldCardListener(CommunityGoldCardListener communityGoldCardListener) {
		mCommunityGoldCardListener = communityGoldCardListener;
	}

	private void addPendingPosts() {
		// Pending posts are looked up by the dare id string set in onCreate; when there are none,
		// the list and scroll position are left as they are.
		final List<Post> pendingPosts = PendingPostManager.getInstance().getAllPendingPosts(mDare.getDareId());
		if (!pendingPosts.isEmpty()) {
			mDarePostAdapter.addPendingPosts(pendingPosts);
			mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
		}
	}

	/**
	 * onCreateView passes mRecyclerView. Without an activity nothing is set up, leaving the
	 * adapter, layout manager and scroll listener null.
	 */
	private void setupPostListView(RecyclerView recyclerView) {

		if (getActivity() != null) {
			mLinearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
			mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

			recyclerView.setLayoutManager(mLinearLayoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.setItemAnimator(new DefaultItemAnimator());

			/* init recycler view adapter */
			mDarePostAdapter = new DarePostAdapter(mIsGoldDare);
			mDarePostAdapter.setOnInteractionListener(this);

			// Non-gold users on a gold dare start with pull to refresh disabled.
			if (mIsGoldDare && !CommunityManager.getInstance().isGoldUser()) {
				mSwipeRefreshLayout.setEnabled(false);
			}

			/* wrapping it up with EndlessRecyclerViewAdapter */
			mEndlessRecyclerViewAdapter = new EndlessRecyclerViewAdapter(getActivity(), mDarePostAdapter, this, R.layout.pagination_loader, false);
			recyclerView.setAdapter(mEndlessRecyclerViewAdapter);
			mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLinearLayoutManager) {
				@Override
				public void onLoadMore(int currentPage) {
					// Restarting appending only re-shows the loader row; the fetch itself follows
					// through onLoadMoreRequested. Gold dares keep paging off for non-gold users.
					if (!mIsGoldDare) {
						mEndlessRecyclerViewAdapter.restartAppending();
					} else {
						// check for gold user
						if (CommunityManager.getInstance().isGoldUser()) {
							mEndlessRecyclerViewAdapter.restartAppending();
						}
					}
				}
			};
			recyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
		}
	}

	private void initSwipeToRefresh(View view) {
		mSwipeRefreshLayout = view.findViewById(R.id.dare_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_default_accent, R.color.theme_default_accent_dark);
		mSwipeRefreshLayout.setRecyclerView(mRecyclerView);
	}

	private void restartPostList(boolean flush) {
		// reset endless scroll listener
		mEndlessRecyclerOnScrollListener.resetEndlessLogic();
		if (mEndlessRecyclerViewAdapter != null && mDarePostAdapter != null) {
			// reset current dare page
			mCurrentDarePage = 0;
			// reset data
			mDarePostAdapter.setPosts(null);
			if (flush) {
				mEndlessRecyclerViewAdapter.restartAppending();
			} else {
				mCurrentDarePage++;
				fetchPosts(mCurrentDarePage);
			}
		}

	}

	public void fetchPosts(final int theDarePage) {

		CommunityQuery query = new CommunityQuery();
		// Example: a non-gold user on a gold dare asks for 5 items per page; every other case asks
		// for 20.
		query.setNoOfItems((mIsGoldDare && !CommunityManager.getInstance().isGoldUser()) ? 5 : 20);
		query.setPageNum(theDarePage);
		/* defining listener to listen result */
		mFetchPostListener = new OnCompleteListener<Dare>() {
			@Override
			public void onComplete(Dare dare, Exception e) {

				// Drops the result when the fragment is no longer added or its views were never
				// created, as when the onCreate fetch finishes before onCreateView.
				if (isAdded() && mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
					if (e == null) {
						List<Post> posts = dare.getPostList().getPosts();
						/* after detach mDarePostAdapter could be null */
						if (mDarePostAdapter == null) return;
						// Page 1 replaces the list, which drops pending posts, so they are added
						// back and the view returns to the top; later pages are appended.
						if (theDarePage > 1) {
							mDarePostAdapter.addNewPosts(posts);
						} else {
							mDarePostAdapter.setPosts(posts);
							addPendingPosts();
							mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
						}

						if (mEndlessRecyclerViewAdapter != null) {
							// Hides the loader row after every successful page, even a full one;
							// the scroll listener must call restartAppending before the next page
							// is requested.
							mEndlessRecyclerViewAdapter.onDataReady(false);
						}
					} else {
						// Errors show a snackbar in the parent's coordinator layout; its action
						// buttons call back into the retry handlers below.
						NetworkErrorMessageSnackbar.make(e, ((CommunityFragment) getParentFragment()).getCoordinatorLayout(),
								getResources().getColor(R.color.theme_default_primary), DareFragment.this).show();
					}
				}

			}
		};

		mDare.fetchAllPostsInBackground(query, mFetchPostListener);
	}

	@Override
	public void onRefresh() {
		if (mDare != null) {
			restartPostList(false);
		}
		/* track event */
		CommunityMetricHelper.getInstance().refreshEvent(true);
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		if (verticalOffset == 0) {
			// Pull to refresh works only while the app bar is fully expanded, where the offset is
			// 0; any collapse disables it.
			mSwipeRefreshLayout.enabled();
		} else {
			mSwipeRefreshLayout.disabled();
		}
	}

	@Override
	public void onPendingPostClicked(final Post post, final int position) {
		if (getActivity() != null) {
			DialogUtil.createGenericDialog(getActivity(),
					getString(R.string.title_failed_post),
					null,
					getString(R.string.button_retry),
					getString(R.string.button_delete),
					new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							// Retry keeps the item in the list and saves the post again in the
							// background.
							post.saveInBackground();
							dialog.dismiss();
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							super.onNegative(dialog);
							// Delete removes the post from the pending store by its network key,
							// then removes it from the adapter at the clicked position, keeping
							// the two in step.
							PendingPostManager.getInstance().removePost(post.getUniqueNetworkKey());
							mDarePostAdapter.removeItem(position);
							dialog.dismiss();
						}
					}
			).show();
		}
	}

	@Override
	public void onPostClicked(Post post) {
		if (getActivity() != null) {
			final Intent intent = new Intent(getActivity().getApplicationContext(), PostActivity.class);
			// The whole post is passed under the key "post" for PostActivity to read.
			intent.putExtra("post", post);
			startActivity(intent);
		}
	}

	@Override
	public void onGoldUpgradeCardClicked() {
		if (mCommunityGoldCardListener != null) {
			mCommunityGoldCardListener.onGoldCommunityCardClicked();
		}
	}

	private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored while detached or before the adapter exists, because the adapter must update
			// the pending entry.
			if (!isAdded() || intent == null || mDarePostAdapter == null) return;
			Log.d(TAG, "mRefreshReceiver onReceive");
			String networkKey = intent.getStringExtra("PARAM_EXTRA_NETWORK_ID");
			String postId = intent.getStringExtra("PARAM_EXTRA_POST_ID");
			// The two extras identify the entry by network key and by post id; the adapter updates
			// it before page 1 is fetched again.
			mDarePostAdapter.togglePendingPosts(networkKey, postId);
			// Page 1 replaces the list, so paging starts again after it.
			mEndlessRecyclerOnScrollListener.resetEndlessLogic();
			mCurrentDarePage = 1;
			fetchPosts(mCurrentDarePage);
		}
	};

	@Override
	public void onRequestTimeoutActionClick() {
		// Timeout, server and generic errors all retry with a full refresh from page 1; auth
		// errors do nothing.
		onRefresh();
	}

	@Override
	public void onServerErrorActionClick() {
		onRefresh();
	}

	@Override
	public void onAuthErrorActionClick() {

	}

	@Override
	public void onGenericErrorActionClick() {
		onRefresh();
	}

	@Override
	public void onLoadMoreRequested() {
		// Increments before fetching, so after restartPostList(true) has left the page at 0 this
		// requests page 1, and each later call requests the page after it.
		mCurrentDarePage++;
		fetchPosts(mCurrentDarePage);
	}
}
