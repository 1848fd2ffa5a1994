/*
 * Shows an HTML page from the app's assets in a WebView. The layout is inflated once in
 * onCreateView, and every onResume rebuilds the WebView content by reading what.html into a string
 * and loading it, so mainView must already exist when refreshView runs.
 */
package com.zalralix.mfr.ui.about;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WhatFragment extends Fragment {
    public WhatFragment() {
        // Required empty public constructor
    }

    View mainView = null;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_about, null);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    private WebView webView = null;
    public void refreshView() {

        Log.w("AF", "refreshView() MainActivity.mUserRole = " + MainActivity.mUserRole);
        webView = (WebView) mainView.findViewById(R.id.webView1);
        // Dark rendering is requested only on WebView builds that report the force-dark feature;
        // on other builds the page keeps its own colors.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_AUTO);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        String homeHTML = getStringFromHTML();
        // The asset base URL lets relative links and images in the page resolve against the assets
        // folder; the last argument is the history URL, not a fallback for failed loads.
        webView.loadDataWithBaseURL("file:///android_asset/", homeHTML, "text/html", "UTF-8", "about:blank");

        webView.setPadding(5,5,5,5);
    }


    public String getStringFromHTML() {
        StringBuilder buf = new StringBuilder();
        InputStream htmlHelp = null;
        try {
            htmlHelp = getActivity().getAssets().open("what.html");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(htmlHelp, "UTF-8"));
            String str;

            // readLine strips line terminators and they are not appended back, so the page's lines
            // are joined end to end.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            // On an open or read failure the trace is printed, and whatever was read so far,
            // possibly nothing, is returned and loaded.
            e.printStackTrace();
        }

        return buf.toString();
    }

}
