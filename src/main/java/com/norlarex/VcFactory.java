package com.norlarex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Launch screen. After a short delay it starts the setup flow or the permissions check.
 */
public class VcFactory extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_launcher);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		launchNextScreen();
	}
	
	protected void launchNextScreen(){
	    final ViewGroup contentView=(ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
	    // Posting on the content view's first child delays the switch by 750 ms. It is posted again on
	    // every onResume; the first to run finishes the launcher and the others do nothing.
	    contentView.postDelayed(new Runnable(){
            public void run(){
                if (isFinishing()) return;
                SharedPreferences prefs = getSharedPreferences("prefs",
                        MODE_PRIVATE);

                Boolean firstRun = prefs.getBoolean("first_run", true);

                // Debuggable builds always go to IntroSetup. Other builds go there only while
                // "first_run" is true or unset.
                boolean debuggable=0 != ( VcFactory.this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE );
                Intent intent;

                if(debuggable || firstRun){
                    intent = new Intent(VcFactory.this, IntroSetup.class);
                }else{
                    intent = new Intent(VcFactory.this, PermissionsChecker.class);
                }

                startActivity(intent);
                finish();
            }
        },750);
    }
    
}
