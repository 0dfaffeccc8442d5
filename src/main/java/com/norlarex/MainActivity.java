/*
 * Hosts a three-tab pager and runs startup checks before building it. runStartupChecks reads the
 * private "prefs" file, marks the first run, launches DataMigration, and offers a retry dialog
 * while a migration is flagged as started but not successful and a legacy data file still exists.
 * onCreate then wires TabsPagerAdapter, the page listener and the TabLayout, and picks the
 * starting tab from the launching Intent. onResume picks one of two labels from directListMode,
 * the same flag OutgoingCall reads.
 */
package com.norlarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.r;
import android.support.v4.b.v;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public class MainActivity extends android.support.v7.app.c {

	/**
	 * Pins the screen to its current orientation while still letting the sensor flip it 180
	 * degrees. Any orientation other than landscape, including undefined, is treated as portrait.
	 * setSensorOrientation releases the pin.
	 */
	public static void lockCurrentOrientation(Activity context)
	{		
		if(context.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
		} else {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	public static void setSensorOrientation(Activity context) {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
    SharedPreferences prefs;
    TabsPagerAdapter pagerAdapter;
    ViewPager pager;
    /**
     * Only the b(int) override does work. If a view with id add_entry is in the current layout, it
     * asks the InputMethodManager to hide the soft keyboard on that view's window. The two a
     * overrides are empty.
     */
    ViewPager.f pageChangeListener = new ViewPager.f() {

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void b(int position) {
            EditText et = (EditText) findViewById(R.id.add_entry);
            if (et != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        }

        @Override
        public void a(int state) {
        }
    };

    /**
     * A missing first_run key reads as true, so fresh prefs count as a first run. The version
     * stored under current_version is the value already in prefs, else the installed versionName,
     * else the literal "2.0" when the package lookup fails.
     */
    private void runStartupChecks() {
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        Boolean firstRun = prefs.getBoolean("first_run", true);
        Context context = this;

        Log.i("MainActivity", "In onStartOfApp()");

        String oldVersion = "2.0";
        try {
            oldVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("Voice Choice 2.0", e.getMessage());
        }
        String current_version = prefs.getString("current_version", oldVersion);

        // Both flags are committed synchronously before DataMigration starts, so a later onCreate
        // does not reach this branch again.
        if (firstRun) {
            // Set our variables and put them in a lock up for future use...
            editor.putBoolean("first_run", false);
            editor.putString("current_version", current_version);
            editor.commit();

            // This is the first time we're running...
            Intent dataMigration = new Intent(this, DataMigration.class);
            startActivityForResult(dataMigration, 1);
        }

        Boolean migrationStart = prefs.getBoolean("migration_start", false);
        Boolean migrationSuccess = prefs.getBoolean("migration_success", false);
        // The retry prompt needs three things: migration_start true, migration_success false, and
        // at least one of the two legacy files present. With neither file there is nothing to
        // import, and no prompt is shown.
        if (migrationStart && !migrationSuccess) {
            //First check to see if the files exist
            String phoneFileName = "/data/data/com.norlarex/files/numbers.dat";
            File phoneFile = new File(phoneFileName);

            String nameFileName = "/data/data/com.norlarex/files/reverse.dat";
            File nameFile = new File(nameFileName);

            if (phoneFile.exists() || nameFile.exists()) {
                //ask the user if we should attempt to migrate data
                AlertDialog.Builder dataMigrationDialog =
                        new AlertDialog.Builder(context);
                // The dialog is not cancelable, so a button must be chosen. "Yes" relaunches
                // DataMigration with request code 1. "Ask later" leaves the flags as they are, so
                // the prompt returns on the next start. "No" commits migration_success true, which
                // stops all later prompts.
                dataMigrationDialog.setMessage("Voice Choice has attempted to import " +
                        "your data, but may have not been successful. Would you like to do it again?")
                        .setCancelable(false)
                        .setPositiveButton("Yes, try now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent dataMigration = new Intent(MainActivity.this, DataMigration.class);
                                startActivityForResult(dataMigration, 1);
                            }
                        })
                        .setNeutralButton("Ask later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                editor.putBoolean("migration_success", true);
                                editor.commit();
                                dialog.cancel();
                            }
                        });
                AlertDialog dataMigrationAlert = dataMigrationDialog.create();
                dataMigrationAlert.show();
            }

        }
    }
    /**
     * Sends the whole task to the background instead of finishing, so the activity and its
     * selected tab survive a Back press.
     */
    @Override
    public void onBackPressed() {
        this.moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        //Run version/migration checker
        runStartupChecks();

        setContentView(R.layout.activity_main);
     
        // Initilization
        pagerAdapter = new TabsPagerAdapter(e());
        pager = (ViewPager) findViewById(R.id.pager);
        
        pager.setAdapter(pagerAdapter);
        pager.a(pageChangeListener);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);

        Intent intent = getIntent();
        // Without a "starting-tab" extra the pager opens on index 1, which TabsPagerAdapter maps
        // to PhoneListFragment, titled "Numbers".
        int defaultTab = intent.getIntExtra("starting-tab", 1);
        pager.setCurrentItem(defaultTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MainActivity", "onResume");
        if (prefs == null) {
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        }
        // Defaults to true, the same default OutgoingCall uses for this key, so both agree until
        // the user changes it.
        boolean directListMode = prefs.getBoolean("directListMode", true);
        if (directListMode) {
            f().a("Direct Call Filters");
        } else {
            f().a("GV Call Filters");
        }
    }

    /**
     * a(int) builds a new fragment on every call. Index 0 gives GroupsFragment, 1 gives
     * PhoneListFragment, and every other index gives PatternMatchingFragment. c(int) returns the
     * matching title, or null outside 0 to 2.
     */
    public class TabsPagerAdapter extends v {

        public TabsPagerAdapter(r fm) {
            super(fm);
        }

        @Override
        public android.support.v4.b.m a(int index) {
            Log.d("MainActivity", "getItem, position is: " + index);
            switch (index) {
                case 0:
                    return new GroupsFragment();
                case 1:
                    return new PhoneListFragment();
                default:
                    return new PatternMatchingFragment();
            }
        }

        /**
         * Keep this count in step with the cases in a(int) and c(int). Raising it alone would add
         * pages that are all PatternMatchingFragment with null titles.
         */
        @Override
        public int b() {
            // get item count - equal to number of tabs
            return 3;
        }

        @Override
        public CharSequence c(int position) {

            switch (position) {
                case 0:
                    return "Groups";
                case 1:
                    return "Numbers";
                case 2:
                    return "Patterns";
            }
            return null;
        }
    }

}
