/*
 * Lists the user's community activity on the account list base, but loads it through a
 * NotificationPresenter that calls this fragment's view methods, not through fetchData. The
 * presenter is built in onActivityCreated, after the base class has set the list adapter, from a
 * Firebase auth for the community's Firebase app and helpers over the shared preferences, and it
 * is released in onDestroy. Results arrive in setData, which gives the adapter its content and
 * never re-enables the loader row, so the list holds a single page.
 */
package com.drarinex.community.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.demandmedia.errorutility.NetworkErrorMessageInline;
import com.demandmedia.errorutility.OnNetworkErrorActionClickListener;
import com.google.firebase.auth.FirebaseAuth;
import com.drarinex.community.R;
import com.drarinex.community.adapter.MyCommunityActivityAdapter;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.FirebasePushBadgeHelper;
import com.drarinex.community.interfaces.NotificationViewInterface;
import com.drarinex.community.model.CommunityActivity;
import com.drarinex.community.presenter.NotificationPresenter;
import com.drarinex.community.services.NotificationService;
import com.drarinex.utils.NoInternetConnection;

import java.util.List;

public class MyActivityFragment extends MyAccountAbstractFragment implements OnNetworkErrorActionClickListener, NotificationViewInterface {

    private MyCommunityActivityAdapter mAdapter;
    private NotificationPresenter mNotificationPresenter;

    private final String TAG = MyActivityFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run first, because the base class sets up the endless adapter that the presenter's
        // callbacks use to stop pagination.
        super.onActivityCreated(savedInstanceState);

        FirebaseAuth auth = FirebaseAuth.getInstance(CommunityManager.getInstance().getFirebaseApp());
        FirebasePushBadgeHelper firebasePushBadgeHelper = new FirebasePushBadgeHelper(CommunityManager.getInstance().getSharedPreferences());
        NotificationService notificationService = new NotificationService(auth, firebasePushBadgeHelper, CommunityManager.getInstance().getSharedPreferences());
        mNotificationPresenter = new NotificationPresenter(notificationService, this);
        // Starts the load; results and errors come back through the view methods below.
        mNotificationPresenter.fetchData();
    }

    @Override
    public void onDestroy() {
        // Relies on onActivityCreated having created the presenter, and releases it before the
        // base class is destroyed.
        mNotificationPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Created once and reused, so the adapter wrapped by the base class is the same one that
        // setData fills.
        if (mAdapter == null) {
            mAdapter = new MyCommunityActivityAdapter();
        }
        return mAdapter;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onRequestTimeoutActionClick() {
        // Retries from the inline error go through the base class's refreshData.
        refreshData();
    }

    @Override
    public void onServerErrorActionClick() {
        refreshData();
    }

    @Override
    public void onAuthErrorActionClick() {

    }

    @Override
    public void onGenericErrorActionClick() {
        refreshData();
    }

    @Override
    public void showProgress() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(getString(R.string.empty_activity));
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkErrorView() {
        // Skipped when the fragment has no context, because the colors below are resolved from it.
        if (getContext() != null && isAdded()) {
            // disable pagination
            mEndlessRecyclerViewAdapter.onDataReady(false);
            // hide loading
            hideProgress();
            // hide empty view
            hideEmptyView();
            // The inline error is built from a NoInternetConnection exception and placed in the
            // error container; its action buttons call the handlers above.
            NetworkErrorMessageInline.make(new NoInternetConnection("not connected"), mErrorContainer, true,
                    ContextCompat.getColor(getContext(), R.color.sputnik),
                    ContextCompat.getColor(getContext(), R.color.theme_default_primary), this).show();
        }
    }

    @Override
    public void hideNetworkErrorView() {
        mErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        // hide loading
        hideProgress();
        // hide empty view
        hideEmptyView();
        // disable pagination
        mEndlessRecyclerViewAdapter.onDataReady(false);
    }

    @Override
    public void setData(List<CommunityActivity> myActivities) {
        // Callbacks that arrive after the fragment has left its host are dropped.
        if (!isAdded()) return;
        // hide empty view first
        hideEmptyView();
        // hide progress
        hideProgress();
        // hide network error
        hideNetworkErrorView();
        // An empty result stops pagination and shows the empty text; the adapter still receives
        // the list below.
        if (myActivities.isEmpty()) {
            // stop ListAdapter to load more items
            mEndlessRecyclerViewAdapter.onDataReady(false);
            // show empty view
            showEmptyView();
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.setData(myActivities);
    }

}
