/*
 * Lists the display operations of the activity screen: a progress indicator, the empty,
 * network-error and generic-error states, and the activity list itself.
 */
package com.drarinex.community.interfaces;

import com.drarinex.community.model.CommunityActivity;

import java.util.List;

/** The screen NotificationPresenter drives. */
public interface NotificationViewInterface {
    void showProgress();

    void hideProgress();

    void showEmptyView();

    void hideEmptyView();

    void showNetworkErrorView();

    void hideNetworkErrorView();

    void showErrorView();

    void setData(List<CommunityActivity> myActivities);
}
