/*
 * Empty ListFragment subclass; it adds no behavior to the androidx class.
 */
package com.drarinex.tracker.fragments;

import androidx.fragment.app.ListFragment;

public class BaseListFragment extends ListFragment {
}
