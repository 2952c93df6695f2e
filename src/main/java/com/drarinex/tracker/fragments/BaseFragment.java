package com.drarinex.tracker.fragments;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/** Base of the tracker's screens in a fragment. */
public class BaseFragment extends Fragment {

    /** Makes the fragment's toolbar the host's action bar (the host has none of its own). */
    protected void setupToolbar(Toolbar toolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }
}
