/*
 * Stand-in for the maker's error utility library: a network error message with a RETRY button
 * shown inside a container view; the button calls the listener method of the error's kind.
 */
package com.demandmedia.errorutility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class NetworkErrorMessageInline {

    private final ViewGroup mContainer;

    private NetworkErrorMessageInline(ViewGroup container) {
        mContainer = container;
    }

    /** dismissOnAction hides the container when the button is clicked. */
    public static NetworkErrorMessageInline make(Throwable error, final ViewGroup container, final boolean dismissOnAction,
                                                 int textColor, int actionColor, OnNetworkErrorActionClickListener listener) {
        container.removeAllViews();
        TextView message = new TextView(container.getContext());
        message.setText(NetworkErrorMessageSnackbar.message(error));
        message.setTextColor(textColor);
        Button button = new Button(container.getContext());
        button.setText(NetworkErrorMessageSnackbar.ACTION);
        button.setTextColor(actionColor);
        final View.OnClickListener action = NetworkErrorMessageSnackbar.action(error, listener);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnAction) {
                    container.setVisibility(View.GONE);
                }
                action.onClick(v);
            }
        });
        container.addView(message);
        container.addView(button);
        return new NetworkErrorMessageInline(container);
    }

    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }
}
