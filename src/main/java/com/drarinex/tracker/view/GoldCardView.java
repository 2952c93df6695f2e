/*
 * Builds a card from feature_introduction_card_layout showing the Gold badge icon, a title, a
 * message, a learn-more button and a not-now button. Each constructor ends in init, which inflates
 * the layout into this FrameLayout and reads optional title and message attributes. If either
 * attribute is missing, init falls back to the upgrade_gold strings. Afterward, callers wire the
 * buttons through the listener setters and can replace the texts.
 */
package com.drarinex.tracker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinex.tracker.R;

public class GoldCardView extends FrameLayout {

    private Button mLearnMoreButton;
    private Button mNotNowButton;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mMessage;

    public GoldCardView(final Context context) {
        this(context, null);
    }

    public GoldCardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldCardView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoldCardView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Using this as the root attaches the inflated children directly under the card.
        inflater.inflate(R.layout.feature_introduction_card_layout, this);

        // Both default-style arguments are 0, so values come only from the XML attributes and the
        // theme, not from the constructor's defStyleAttr.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GoldCardView, 0, 0);
        String title = null;
        String message = null;
        try {
            // Indexes 0 and 1 follow the attribute order in the GoldCardView styleable; reordering
            // that declaration would swap title and message.
            title = a.getString(0);
            message = a.getString(1);
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        mLearnMoreButton = (Button) findViewById(R.id.primary_action_btn);
        mNotNowButton = (Button) findViewById(R.id.not_now_btn);

        mTitle = (TextView) findViewById(R.id.card_title);
        mMessage = (TextView) findViewById(R.id.card_message);
        mIcon = (ImageView) findViewById(R.id.card_icon);

        // The primary button is always labeled with the explore string, whatever the XML sets.
        mLearnMoreButton.setText(getResources().getString(R.string.explore));
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(getResources().getString(R.string.upgrade_gold));
        }

        if (message != null) {
            setDescription(message);
        } else {
            setDescription(getResources().getString(com.drarinex.tracker.R.string.upgrade_gold_extra));
        }

        mIcon.setImageResource(R.drawable.ic_gold_badge);
    }

    public void setLearnMoreButtonListener(final OnClickListener onClickListener) {
        if (mLearnMoreButton != null) {
            mLearnMoreButton.setOnClickListener(onClickListener);
        }
    }

    public void setNotNowButtonListener(final OnClickListener onClickListener) {
        if (mNotNowButton != null) {
            mNotNowButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the other views do not shift as they
     * would with GONE.
     */
    public void hideNotNowButton() {
        if (mNotNowButton != null) {
            mNotNowButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Replaces either the attribute title or the default title set in init.
     */
    public void setTitle(final String title) {
        mTitle.setText(title);
    }

    public void setDescription(final String description) {
        if (mMessage != null) {
            mMessage.setText(description);
        }
    }
}
