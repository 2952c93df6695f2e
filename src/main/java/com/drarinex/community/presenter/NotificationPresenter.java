/*
 * Connects NotificationService to a NotificationViewInterface. fetchData shows progress, asks the
 * service for activities, and sends the result to the list, the network error view or the generic
 * error view. onDestroy drops the view so that a reply arriving later is ignored.
 */
package com.drarinex.community.presenter;

import com.drarinex.community.interfaces.NotificationViewInterface;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.community.model.CommunityActivity;
import com.drarinex.community.services.NotificationService;
import com.drarinex.utils.NoInternetConnection;

import java.util.List;

/** Feeds the activity screen from NotificationService. */
public class NotificationPresenter {

    private final NotificationService mService;
    /**
     * Not final because onDestroy clears it, and the callback checks it for null before each use.
     */
    private NotificationViewInterface mView;

    public NotificationPresenter(NotificationService service, NotificationViewInterface view) {
        mService = service;
        mView = view;
    }

    public void fetchData() {
        mView.showProgress();
        mService.fetchActivities(new OnCompleteListener<List<CommunityActivity>>() {
            @Override
            public void onComplete(List<CommunityActivity> activities, Exception error) {
                if (mView == null) {
                    return;
                }
                if (error == null) {
                    // An empty list still goes to setData, and this method never calls
                    // showEmptyView or hideProgress itself.
                    mView.setData(activities);
                } else if (error instanceof NoInternetConnection) {
                    mView.showNetworkErrorView();
                } else {
                    mView.showErrorView();
                }
            }
        });
    }

    /** Later results are dropped. */
    public void onDestroy() {
        mView = null;
    }
}
