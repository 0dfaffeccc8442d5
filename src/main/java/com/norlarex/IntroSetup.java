/*
 * Runs a three-page setup walkthrough in a tabbed ViewPager: a welcome page, a page that checks
 * for an installed Google Voice package and offers a store link, and a CallModeFragment page. The
 * intent extra "starting-tab" picks the first page shown. Done and Skip both return to that page;
 * if it is 0 the flow goes on to PermissionsChecker, otherwise the activity finishes.
 */
package com.norlarex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.v;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.List;

public class IntroSetup extends android.support.v7.app.c
{
	SectionsPagerAdapter pagerAdapter;
	ViewPager viewPager;

	SharedPreferences prefs;

	public void onClickDone(View view)
	{
		// A missing extra gives 0, so a launch without it leads into the permissions check rather
		// than finishing.
		int startingTab = getIntent().getIntExtra("starting-tab", 0);

		viewPager.setCurrentItem(startingTab);

		if (startingTab == 0)
		{
			Intent intent = new Intent(this, PermissionsChecker.class);
			startActivity(intent);
		} else
			finish();
	}

	/**
	 * On the last page this asks for index 3, past the three pages; ViewPager clamps it, so the
	 * view stays on the last page.
	 */
	public void onClickNext(View view)
	{
		// Next tab when next button clicked
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	/**
	 * The null view is harmless because onClickDone never uses its parameter.
	 */
	public void onClickSkip(View view)
	{
		// skip to permission checker
		onClickDone(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("prefs", MODE_PRIVATE);

		setContentView(R.layout.activity_main);
		f();

		// Create the adapter that will return a fragment for each of the three
		// primary sections of the activity.
		pagerAdapter = new SectionsPagerAdapter(e());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		// Give the TabLayout the ViewPager(Must be called after view pager
		// adapter set)
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);

		// start at the tab requested by the intent
		int startingTab = getIntent().getIntExtra("starting-tab", 0);

		viewPager.setCurrentItem(startingTab);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (prefs == null)
			prefs = getSharedPreferences("prefs", MODE_PRIVATE);
	}

	/**
	 * A {@link v} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends v
	{

		public SectionsPagerAdapter(r fm)
		{
			super(fm);
		}

		@Override
		public m a(int position)
		{
			Log.d("MainActivity", "getItem, position is: " + position);
			// CallModeFragment is the fallback, so any position outside 0 to 2 also gets that
			// page.
			m fragment = new CallModeFragment();
			if (position == 0)
			{
				fragment = new WelcomeFragment();
			} else if (position == 1)
			{
				fragment = new GoogleVoiceSetupFragment();
			}
			else if (position == 2)
			{
				fragment = new CallModeFragment();
			}

			return fragment;
		}

		/**
		 * The count must agree with the three cases in a(int) and c(int); raising it alone would
		 * give extra CallModeFragment pages with empty tab titles.
		 */
		@Override
		public int b()
		{
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence c(int position)
		{
			String tabName = "";

			switch (position)
			{
			case 0:
				tabName = "Welcome";
				break;
			case 1:
				tabName = "Google Voice";
				break;
			case 2:
				tabName = "Voice Choice";
				break;
			}
			return tabName;
		}
	}

	public static class GoogleVoiceSetupFragment extends m
	{
		private View rootView;
		private Button installButton;

		@Override
		public void a(Bundle savedInstanceState)
		{
			super.a(savedInstanceState);

		}

		private void updateInstalledState()
		{
			CheckBox installed = (CheckBox) rootView.findViewById(R.id.googleVoiceInstalled);

			if (this.rootView != null)
			{
				boolean isInstalled = isGoogleVoiceInstalled();
				installed.setChecked(isInstalled);

				if (!isInstalled)
					installButton.setVisibility(View.VISIBLE);
				else
					installButton.setVisibility(View.GONE);
			}
		}

		private boolean isGoogleVoiceInstalled()
		{
			boolean contains = false;
			PackageManager pm = i().getPackageManager();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++)
			{
				PackageInfo p = packs.get(i);
				// matches() must cover the whole package name, so it has to start with
				// "com.google" and end in "googlevoice"; "com.google.android.apps.googlevoice"
				// matches. On a match, true is also stored as "hasGoogleVoice", and this code
				// never writes false there.
				if (p.applicationInfo.packageName.matches("com\\.google.*googlevoice"))
				{
					contains = true;
					SharedPreferences prefs = i().getSharedPreferences("prefs", Context.MODE_PRIVATE);
					prefs.edit().putBoolean("hasGoogleVoice", true).commit();
					break;
				}
			}

			return contains;
		}

		@Override
		public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// create the view from the layout
			rootView = inflater.inflate(R.layout.google_voice_setup, container, false);

			// set a listener for the install link
			installButton = (Button) rootView.findViewById(R.id.buttonGetGoogleVoice);
			installButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The button is visible only when no matching package was found, and it opens
					// the store listing for the Google Voice package.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.googlevoice"));
					a(intent);
				}
			});

			// Runs only after rootView and installButton are both assigned, since
			// updateInstalledState uses both.
			updateInstalledState();

			return rootView;
		}

		@Override
		public void r()
		{
			super.r();

			// The check runs again here, so the checkbox and button follow the package list each
			// time r() is called, not just when the view is built.
			updateInstalledState();
		}
	}

	/**
	 * Only inflates the welcome layout; it has no logic or state of its own.
	 */
	public static class WelcomeFragment extends m
	{
		@Override
		public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// create the view from the layout
			View rootView = inflater.inflate(R.layout.welcome, container, false);

			return rootView;
		}

		@Override
		public void a(Bundle savedInstanceState)
		{
			super.a(savedInstanceState);
		}
	}

}
