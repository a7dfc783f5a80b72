/*
 * Shows the installed non-system packages in a searchable list under a banner ad, and opens the
 * system uninstall prompt for a tapped entry. onCreate loads the ad, builds the list and adapter,
 * then wires the search box to the adapter's filter and list clicks to an ACTION_DELETE intent.
 * Each time the screen returns, onResume builds a fresh list and adapter and reapplies the text
 * left in the search box. The rows then match both the installed set and the current query.
 */
package com.lanrorex.appremover;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
ListView listView;


	    private List<PackageInfo> applist = null;
	    private ApplicationAdapter listadaptor = null;
	    private PackageManager packageManager;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.activity_main);
	      AdRequest adRequest = new AdRequest.Builder().build();
	      
	      // [START create_adview]
	      setContentView(R.layout.activity_main);
	      // The ad view is part of the activity_main layout, so it can be looked up only after
	      // setContentView.
	      AdView adView = findViewById(R.id.adView);
	      // [END create_adview]

	      // [START load_ad]
	      adView.loadAd(adRequest);
	      // [END load_ad]
	      
	        packageManager = getPackageManager();
	        applist = new ArrayList<PackageInfo>();
	        applist = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
	        List <PackageInfo> userApps = new ArrayList<PackageInfo>();

	        
	        // Only packages without the system flag reach the adapter; if none qualify, the list
	        // is simply empty.
	        for ( PackageInfo pi : applist ) {
	            if ( !isSystemPackage(pi) ) {
	                userApps.add(pi);
	            }
	        }
	        
	        // The adapter keeps userApps as its live list, so filtering changes this list in
	        // place.
	        listadaptor = new ApplicationAdapter(MainActivity.this,userApps,packageManager);
	        listView = findViewById(R.id.listview);
	        listView.setAdapter(listadaptor);

	        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                // This runs on every text change, and each call scans the labels of all kept
	                // packages.
	                listadaptor.filter(s.toString());
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }
	        });


	        listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                	  // The tag is the package name that getView stored on this row; a tag of
                	  // "com.example.app" gives the URI "package:com.example.app".
                	  String s = view.getTag().toString();
                      Uri packageURI = Uri.parse("package:" + s);
                      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                      // The system shows its own uninstall screen; when that closes, this activity
                      // resumes and onResume drops a removed package.
                      startActivity(uninstallIntent);
                }

            });
	        
	    }
	 
	 private boolean isSystemPackage(PackageInfo pkgInfo) {
	        // True when the FLAG_SYSTEM bit is set in the application's flags.
	        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? true : false;
	    }

	 

	 @Override
	 protected void onResume() {
	     super.onResume();

	     // Rebuilds the list: an app that the uninstaller removed leaves it.
	     List <PackageInfo> userApps = new ArrayList<>();
	     // onResume also runs right after onCreate on first start, so on launch the list is built
	     // twice.
	     for ( PackageInfo pi : packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS) ) {
	         if ( !isSystemPackage(pi) ) {
	             userApps.add(pi);
	         }
	     }
	     // A new adapter is needed because the old adapter's full copy would still hold packages
	     // that have since been removed.
	     listadaptor = new ApplicationAdapter(this,userApps,packageManager);
	     listView.setAdapter(listadaptor);
	     // Reapplying the search text keeps the list narrowed to whatever query is still typed in
	     // the box.
	     listadaptor.filter(((EditText) findViewById(R.id.search)).getText().toString());
	     listadaptor.notifyDataSetChanged();
	 }
	 

	 @Override
	    public void onBackPressed() 
	    {
	        // Defers to the default back behaviour, which finishes the activity.
	        super.onBackPressed();
	    }

}
