/*
 * A bottom-sheet dialog whose whole view is one TextView showing the string passed to newInstance.
 */
package com.zenrevo.miracast;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The bottom sheet opened by the floating action button; it shows the text it was created with.
 */
public class MyBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private static final String ARG_TEXT = "text";

    /**
     * The text travels in the arguments bundle, which the framework restores when it recreates the
     * fragment. A fragment built with the constructor directly has null arguments, and
     * onCreateView would then throw.
     */
    public static MyBottomSheetDialogFragment newInstance(String text) {
        MyBottomSheetDialogFragment fragment = new MyBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of bottom_sheet must be a TextView, or this cast fails.
        TextView text = (TextView) inflater.inflate(R.layout.bottom_sheet, container, false);
        text.setText(getArguments().getString(ARG_TEXT));
        return text;
    }
}
