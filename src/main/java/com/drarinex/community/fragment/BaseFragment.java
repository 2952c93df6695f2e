package com.drarinex.community.fragment;

import androidx.fragment.app.Fragment;

/** Base of the community fragments. */
public class BaseFragment extends Fragment {
}
