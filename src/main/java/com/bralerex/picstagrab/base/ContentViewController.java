/*
 * Contract for a swappable content view that builds its view into a given container and follows
 * the host's pause and resume.
 */
package com.bralerex.picstagrab.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ContentViewController {
    View createView(LayoutInflater inflater, ViewGroup container);
    void onPause();
    void onResume();
}
