package com.fentaro.airquality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutDialog {
    
    private Activity callingActivity;

    public AboutDialog(Activity a) {
        callingActivity = a;
    }
    
    public void show() {
        View about;
        
        try {
            LayoutInflater li = callingActivity.getLayoutInflater();
            about = li.inflate(R.layout.about_dialog, (ViewGroup) callingActivity.findViewById(R.id.about_view));
        } catch (InflateException e) {
            // If the layout cannot be inflated, the method returns and no dialog appears.
            return;
        }
        
        Resources res = callingActivity.getResources(); 
        TextView tv = (TextView)about.findViewById(R.id.app_version);
        // If the package lookup fails, the version field keeps whatever the layout gave it, and
        // the dialog still shows.
        try {
            
            String version = callingActivity.getPackageManager().getPackageInfo(callingActivity.getPackageName(), 0).versionName;
            tv.setText(res.getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        
        tv =  (TextView)about.findViewById(R.id.link);
        tv.setText("http://aqi-app.example");
        
        tv =  (TextView)about.findViewById(R.id.copyright);
        String copyright = res.getString(R.string.copyright);
        tv.setText(copyright);
        
        // A null listener on the positive button means OK just dismisses the dialog.
        new AlertDialog.Builder(callingActivity)
        .setTitle(callingActivity.getString(R.string.app_name))
        .setCancelable(true)
        .setIcon(R.drawable.ic_logo)
        .setPositiveButton("OK", null)
        .setView(about)
        .show();

    }

}
