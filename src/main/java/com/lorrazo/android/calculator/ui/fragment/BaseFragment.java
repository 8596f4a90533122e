/*
 * Fragment base whose isAlive reports, with a debug log tagged by the runtime class name, whether
 * getActivity returns an activity.
 */
package com.lorrazo.android.calculator.ui.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected boolean isAlive() {
        boolean isAlive = getActivity() != null;
        Log.d(getClass().getName(), "isAlive: " + isAlive);
        return isAlive;
    }
}
