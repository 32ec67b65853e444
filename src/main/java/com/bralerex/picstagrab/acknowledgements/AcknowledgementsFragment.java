/*
 * Shows the acknowledgements screen: a top bar like the About screen's plus one row per
 * third-party license. Rows come from two JSON asset reports, merged into one set so entries equal
 * under LicenseDO's equality appear once, then each is inflated into the licenses container with
 * alternate rows tinted. Menu locking and screen tracking follow the same pause, resume and hide
 * rules as the About screen.
 */
package com.bralerex.picstagrab.acknowledgements;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralerex.igservice.JsonHelper;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.signals.MenuControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class AcknowledgementsFragment extends Fragment {
	private ViewGroup root;

	@BindView(R.id.topbar_menu_button) View menuButton;
	@BindView(R.id.topbar_title) TextView topbarTitle;
	@BindView(R.id.heading) TextView myHeading;
	@BindView(R.id.about_licenses) ViewGroup licensesView;

	public static AcknowledgementsFragment newInstance() {
		AcknowledgementsFragment fragment = new AcknowledgementsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		root = (ViewGroup) inflater.inflate(R.layout.fragment_acknowledgements, container, false);

		ButterKnife.bind(this, root);

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MenuControl", "clicked");
				MenuControlSignal.open();
			}
		});

		final String version = getContext().getString(R.string.menu_version_text,
				"1.4.6", 258);
		// Unlike the About screen, the title prefix is a fixed literal rather than the app_name
		// resource.
		topbarTitle.setText("Picstagrab " + version);

		setupLicensesText();

		return root;
	}

	private void setupLicensesText() {
		// light translucent shade for every second row
		final int color = Color.argb(25, 0, 0, 0);

		LicenseDO[] appDependencies = JsonHelper.parse(
			PicstagrabUtil.readStringFromAssetsFile("appLicenseReport.json", getContext()),
			LicenseDO[].class);
		LicenseDO[] servDependencies = JsonHelper.parse(
			PicstagrabUtil.readStringFromAssetsFile("serviceLicenseReport.json", getContext()),
			LicenseDO[].class);

		// A LinkedHashSet keeps first-seen order and drops later equal entries, so app report rows
		// come first and a service entry equal to an app entry, even with a different year, is
		// skipped.
		Set<LicenseDO> allLicenses = new LinkedHashSet<>();

		allLicenses.addAll(Arrays.asList(appDependencies));
		allLicenses.addAll(Arrays.asList(servDependencies));

		for (LicenseDO ldo : allLicenses) {
			View licenseView = LayoutInflater.from(getContext()).
				inflate(R.layout.one_license, licensesView, false);

			((TextView)licenseView.findViewById(R.id.about_license_title)).
				setText(ldo.getProject());
			((TextView)licenseView.findViewById(R.id.about_license_license_name)).
				setText(ldo.getLicense());
			TextView tv = licenseView.findViewById(R.id.made_by);
			// Getters turn missing JSON fields into empty strings, so an absent developer or
			// project URL hides its line instead of showing a blank one.
			if (ldo.getDevelopers().isEmpty()) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(ldo.getDevelopers());
			}

			tv = licenseView.findViewById(R.id.project_url);
			if (ldo.getUrl().isEmpty()) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(ldo.getUrl());
			}
			((TextView)licenseView.findViewById(R.id.about_license_license_url)).
				setText(ldo.getLicenseUrl());

			// Checked before addView, so the parity is of rows already present: with an empty
			// container the first row stays plain, the second (count 1) is tinted, and so on.
			if (licensesView.getChildCount() % 2 == 1) {
				licenseView.setBackgroundColor(color);
			}

			licensesView.addView(licenseView);
		}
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
		if (!isHidden()) {
			MenuControlSignal.unlock();
		}
		TrackerSignal.trackScreen("Acknowledgements");
	}

	@Override
	public void onPause() {
		MenuControlSignal.lock();
		super.onPause();
	}
}
