/*
 * Shows the About screen: it inflates the layout, binds the top bar views, makes the menu button
 * open the menu, and titles the bar with the app name plus version text. The menu is locked while
 * the screen is paused or hidden and unlocked when it resumes or is shown again, and each resume
 * is reported to the tracker.
 */
package com.bralerex.picstagrab.about;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.signals.MenuControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;

public class AboutFragment extends Fragment {
	private ViewGroup root;
	/**
	 * Holds the binding returned by ButterKnife, whose unbind clears the bound view fields.
	 */
	private Unbinder unbinder;
	
	@BindView(R.id.topbar_menu_button) View menuButton;
	@BindView(R.id.topbar_title) TextView topbarTitle;

	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		root = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);

		unbinder = ButterKnife.bind(this, root);

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MenuControl", "clicked");
				MenuControlSignal.open();
			}
		});

		// The two values fill the placeholders of the version string resource.
		final String version = getContext().getString(R.string.menu_version_text,
				"1.4.6", 258);
		topbarTitle.setText(String.format("%s %s", getString(R.string.app_name), version));

		return root;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			MenuControlSignal.lock();
		} else {
			MenuControlSignal.unlock();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TrackerSignal.trackScreen("About");
		// A fragment hidden through a transaction still resumes, so the menu is unlocked only when
		// it is visible.
		if (!isHidden()) {
			MenuControlSignal.unlock();
		}
	}

	@Override
	public void onPause() {
		MenuControlSignal.lock();
		super.onPause();
	}
}
