/*
 * Hosts one WebView inside a vertical LinearLayout and serves as the view for a WebPresenter. The
 * presenter is built in onCreate and supplies the WebViewClient when the view is created. It then
 * calls back through the WebViewContract methods to load HTML or URLs, open links in other apps,
 * set screen orientation, broadcast and handle back. onCreate comes before onCreateView in the
 * Fragment lifecycle, so the presenter already exists when the view is built; it is destroyed in
 * onDestroy.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evtatro.android_independent_video_sdk.data.AppConfig;
import com.evtatro.android_independent_video_sdk.presenter.contract.WebViewContract;
import com.evtatro.android_independent_video_sdk.presenter.WebPresenter;
import com.evtatro.android_independent_video_sdk.util.DialogUtils;
import com.evtatro.android_independent_video_sdk.util.Logger;
import com.evtatro.android_independent_video_sdk.broadcast.LocalBroadcastHelper;

public class IndepententWebViewFragment extends Fragment implements WebViewContract{
    private WebView webView;
    private LinearLayout rootLayout;
    private WebPresenter presenter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreateweb");
        // The presenter is built here rather than in onCreateView because configureWebView reads
        // its WebViewClient, and that needs a presenter to exist.
        createPresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.log("onCreateViewweb");
        // The WebView and its layout are created in code with the host activity as context, and
        // each view creation replaces the webView and rootLayout fields.
        webView = new WebView(getActivity());
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(webView);
        configureWebView();

        return rootLayout;
    }

    private void createPresenter(){
        presenter = new WebPresenter(getActivity(), this);
    }

    private void configureWebView() {


        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Page loading callbacks go to the client the presenter supplies, not to a client defined
        // in this fragment.
        webView.setWebViewClient(presenter.getWebViewClient());
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Forces the WebView to render through a software layer instead of the hardware path.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void loadData(String html) {
        // A null base URL makes the page load as about:blank, so relative URLs inside the HTML
        // have no site to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void notifyBroadcast() {
        LocalBroadcastHelper.getInstance(getActivity()).sendBroadcast();

    }

    @Override
    public void handleBack() {
        // The exit-dialog setting is read again on every back press, so a changed setting takes
        // effect at once; when it is off the host activity finishes immediately.
        if(AppConfig.getInstance(getActivity()).shouldShowExitDialog()){
            showExitDialog();
        }else{
            getActivity().finish();
        }
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void openExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        // This hands the URL to whatever app handles ACTION_VIEW. If no app can, the page stays
        // as it is.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getActivity().startActivity(it);
        } catch (ActivityNotFoundException e) {
            // 没有能打开的应用
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        Logger.log("requestLayout" + orientation);

        // Codes map as follows: 1 gives sensor landscape, 3 gives sensor portrait, and 2 or any
        // other value gives full sensor rotation, so for example 0 or 7 behave like 2.
        switch (orientation){
            case 1:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 3:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }
    
    private void showExitDialog(){
        // The activity finishes only when this confirm listener fires; otherwise the page stays
        // open.
        DialogUtils.showConfirmDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
    
    @Override
    public void onDestroy() {
        // The presenter is released before the fragment's own teardown runs.
        presenter.destroy();
        super.onDestroy();
    }
}
