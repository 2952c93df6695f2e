/*
 * Holds a reminder's id, title, time of day, RRULE text and enabled flag, and passes them between
 * components as a Parcelable. getRepeatDays turns the rule's BYDAY part into Calendar day numbers
 * for the editing presenter and the alarm receiver. writeToParcel and the Parcel constructor must
 * read and write the fields in the same order.
 */
package com.drarinex.tracker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A repeating reminder: a title, a time of day and a recurrence rule (RRULE).
 */
public class ReminderItem implements Parcelable {

    /** RRULE day codes in Calendar.DAY_OF_WEEK order (SUNDAY = 1). */
    private static final List<String> DAY_CODES = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

    /**
     * Also used as the alarm's request code and the notification id.
     */
    private int mId;
    private String mTitle;
    private int mHour;
    private int mMinute;
    /**
     * Null or lacking BYDAY means the reminder repeats every day.
     */
    private String mRrule;
    private boolean mEnabled;

    public ReminderItem(int id, String title, int hour, int minute, String rrule, boolean enabled) {
        mId = id;
        mTitle = title;
        mHour = hour;
        mMinute = minute;
        mRrule = rrule;
        mEnabled = enabled;
    }

    protected ReminderItem(Parcel in) {
        // Reads in the exact order writeToParcel writes. The last byte is any nonzero value for
        // enabled.
        this(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readByte() != 0);
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public void setTime(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
    }

    public String getRrule() {
        return mRrule;
    }

    public void setRrule(String rrule) {
        mRrule = rrule;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Calendar.DAY_OF_WEEK values of the rule's BYDAY list; empty when the reminder repeats every day.
     */
    public List<Integer> getRepeatDays() {
        List<Integer> days = new ArrayList<>();
        // A null rule gives an empty list, which callers treat as every day.
        if (mRrule != null) {
            for (String part : mRrule.split(";")) {
                // Only BYDAY parts are read; FREQ and other parts are skipped.
                if (part.startsWith("BYDAY=")) {
                    for (String code : part.substring(6).split(",")) {
                        // Index plus one gives the Calendar number. "FREQ=WEEKLY;BYDAY=MO,WE"
                        // gives [2, 4]. A code not in DAY_CODES yields 0, which matches no day.
                        days.add(DAY_CODES.indexOf(code) + 1);
                    }
                }
            }
        }
        return days;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeInt(mHour);
        dest.writeInt(mMinute);
        dest.writeString(mRrule);
        // Written as 1 or 0 and read back as nonzero or zero.
        dest.writeByte((byte) (mEnabled ? 1 : 0));
    }

    public static final Creator<ReminderItem> CREATOR = new Creator<ReminderItem>() {
        @Override
        public ReminderItem createFromParcel(Parcel in) {
            return new ReminderItem(in);
        }

        @Override
        public ReminderItem[] newArray(int size) {
            return new ReminderItem[size];
        }
    };
}
