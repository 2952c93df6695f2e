/*
 * Empty DialogFragment subclass; it adds no behavior to the androidx class.
 */
package com.drarinex.tracker.fragments;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
