/*
 * Renders the About screen by loading the about.html asset into a WebView and filling its {{...}}
 * markers. The version name, the current year and the user role from MainActivity.mUserRole fill
 * their markers, and fixed text fills the rest. onCreateView keeps the inflated layout in
 * mainView, and onResume calls refreshView, so the page is rebuilt each time the fragment comes
 * back to the foreground. Helper methods show a register button for one role, format a database
 * date string and compute a display scale percentage.
 */
package com.zalralix.mfr.ui.about;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class AboutFragment extends Fragment {

    /**
     * Set in onCreateView and used by refreshView and setUpButtton for view lookups, so neither
     * may run before the view exists.
     */
    View mainView = null;
    private WebView webView;

    public AboutFragment(){
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so no layout parameters from the container are applied to the
        // root view.
        mainView = inflater.inflate(R.layout.fragment_about,null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the role and year shown pick up any change made while the
        // fragment was paused.
        refreshView();
    }

    /**
     * Shows the register button only when the static role equals kRoleNotActivated. INVISIBLE
     * still keeps the button's space in the layout.
     */
    public void setUpButtton(){
        Button button = (Button) mainView.findViewById(R.id.register_btn);
        if(MainActivity.mUserRole== ConstantsMFR.kRoleNotActivated){
            button.setVisibility(View.VISIBLE);
        }else{
            button.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshView() {
        Log.w("AF", "refreshView() MainActivity.mUserRole = "+ MainActivity.mUserRole);
        webView = mainView.findViewById(R.id.webView1);
        // Lets the WebView darken the page automatically, but only where the installed WebView
        // supports forced dark.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_AUTO);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        String dphtml = getStringFromHTML();
        Display display = ((WindowManager) getActivity().getSystemService(getActivity().getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        String licence = "License #" + MainActivity.mUserRole;
        String numberOfDevices =  numberOfDevicesString();
        String  numberOfSites =  numberOfSitesString();
        // String.replace swaps every occurrence of each marker. A marker absent from the asset
        // leaves the text unchanged.
        dphtml = dphtml.replace("{{VERSION}}", appVersion());
        dphtml = dphtml.replace("{{DATABASE}}",  "DatabaseDate");
        dphtml = dphtml.replace("{{LICENSE}}", licence);
        dphtml = dphtml.replace("{{YEAR}}",  currentYear());
        dphtml = dphtml.replace("{{DEVICES}}",  numberOfDevices);
        dphtml = dphtml.replace("{{SITES}}",  numberOfSites);
        String html = dphtml;
        String mimeType = "text/html";
        String encoding = "UTF-8";
        String base = "file:///android_asset/";
        // The asset base URL lets relative links and images in the page resolve to files under the
        // app's assets folder.
        webView.loadDataWithBaseURL(base, html, mimeType, encoding, "about:blank");
        webView.setPadding(5, 5, 5, 5);
    }

    private String numberOfDevicesString() {
        String licence = "numberOfDevices";
        return licence;
    }

    private String numberOfSitesString() {
        String licence = "numberOfSites";
        return licence;
    }

    private String licenceType(){
        String licence = "demo";
        return licence;
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    private String appVersion(){
        String versionName = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private String currentYear(){
        Calendar calendar = Calendar.getInstance();
        int yearInt = calendar.get(Calendar.YEAR);
        String year = ""+yearInt;
        return year;
    }

    /**
     * Expects a two-digit day, a space, a two-digit month, a space and then the year. Month is the
     * two characters after the first space, day is the first two characters, and year is
     * everything from index 6. A month outside 1 to 12 gives an empty name, and non-digit month
     * text makes parseInt throw.
     */
    private String formattedDatabaseDate(String databaseDate){
        String day = ""; String month = ""; String year = "";
        int monthStartLocation = databaseDate.indexOf(" ");
        String monthString = databaseDate.substring(monthStartLocation+1, monthStartLocation+3);
        int monthInt = Integer.parseInt(monthString);
        switch (monthInt) {
            case 1:  month = "JAN";break;
            case 2:  month = "FEB";break;
            case 3:  month = "MAR";break;
            case 4:  month = "APR";break;
            case 5:  month = "MAY";break;
            case 6:  month = "JUN";break;
            case 7:  month = "JUL";break;
            case 8:  month = "AUG";break;
            case 9:  month = "SEP";break;
            case 10: month = "OCT";break;
            case 11: month = "NOV";break;
            case 12: month = "DEC";break;
            default: month = "";
        }
        day = databaseDate.substring(0,2);
        year = databaseDate.substring(6);
        String formatted = day + " "+ month + " "+year;
        return formatted;
    }

    /**
     * readLine strips line terminators and lines are appended directly, so lines "a" and "b"
     * become "ab". On an IOException the text read so far is returned, which may be empty.
     */
    public String getStringFromHTML() {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            AssetManager assetManager = getActivity().getAssets();
            json = assetManager.open("about.html");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Turns screen density into a percentage of a 210-unit width. For example, density 1.5 gives
     * (int)315, and 315 / 210 = 1.5, so the method returns 150. If density is not above zero the
     * width stays 210 and the result is 100.
     */
    private int getScale(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double widthS = new Double(210);
        if (metrics.density > 0.0) {
            widthS = (int) (210 * metrics.density);
            float x = metrics.density;
        }
        double widthA = new Double(210);
        double widthDouble = widthS/widthA;
        int percent = (Double.valueOf(widthDouble*100).intValue());

        return percent;
    }


}
