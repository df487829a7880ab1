package com.jaltavan.notevault.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltavan.notevault.R;

/**
 * View binding of fragment_home, written by hand: no Gradle build generates it here.
 */
public final class FragmentHomeBinding {
    private final View rootView;

    private FragmentHomeBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent));
    }
}
