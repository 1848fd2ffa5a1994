/*
 * Presents the operation help page: refreshView reads operation.html from the assets and loads it
 * into the WebView found in mainView. onCreateView inflates fragment_about and stores it in
 * mainView. onResume triggers refreshView, so the page is reloaded from the asset on each resume.
 * The text is loaded as it is, without filling any markers.
 */
package com.zalralix.mfr.ui.about;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OperationFragment extends Fragment {

    /**
     * Set by onCreateView and read by refreshView, so refreshView works only after the view has
     * been created.
     */
    View mainView = null;
    private WebView webView;

    public OperationFragment(){
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because the root is null, layout parameters from the container are not applied.
        mainView = inflater.inflate(R.layout.fragment_about,null);
        return mainView;
    }

    @Override @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        refreshView();
    }

    public void refreshView() {
        Log.w("AF", "refreshView() MainActivity.mUserRole = "+ MainActivity.mUserRole);
        webView = mainView.findViewById(R.id.webView1);
        // Requests automatic dark rendering only when the WebView feature check succeeds.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_AUTO);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        String dphtml = getStringFromHTML();
        String html = dphtml;
        String mimeType = "text/html";
        String encoding = "UTF-8";
        String base = "file:///android_asset/";
        // The asset base URL makes relative paths inside the page refer to files in the app's
        // assets folder; scripts were enabled just above.
        webView.loadDataWithBaseURL(base, html, mimeType, encoding, "about:blank");
        webView.setPadding(5, 5, 5, 5);
    }


    /**
     * Each line is appended without its terminator, so the page text arrives as one joined string.
     * On an IOException the text gathered so far is returned.
     */
    public String getStringFromHTML() {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            AssetManager assetManager = getActivity().getAssets();
            json = assetManager.open("operation.html");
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

}
