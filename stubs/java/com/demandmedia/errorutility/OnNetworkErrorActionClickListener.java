/*
 * Stand-in for the maker's error utility library: the actions of a network error message.
 */
package com.demandmedia.errorutility;

public interface OnNetworkErrorActionClickListener {
    void onRequestTimeoutActionClick();

    void onServerErrorActionClick();

    void onAuthErrorActionClick();

    /** Also used for "no connection" and any other error. */
    void onGenericErrorActionClick();
}
