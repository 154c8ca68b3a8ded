/*
 * Shows a fixed web page inside an AdvancedWebView, with a cancel control that closes the screen.
 * inflateView builds the layout and configures the web view before any listener exists.
 * bindListeners then makes this fragment the click handler for the cancel view, and handleClick
 * turns that click into popFragment.
 */
package com.braberen.health.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberen.health.AdvancedWebView;
import com.braberen.health.R;
import com.braberen.health.utils.BaseFragment;

public class FaceDetectionProtocolFragment extends BaseFragment {

    private TextView cancelView;
    AdvancedWebView mWebView;

    /**
     * Creates the fragment with an empty argument Bundle; nothing in this class reads arguments.
     */
    public static FaceDetectionProtocolFragment newInstance() {
        final FaceDetectionProtocolFragment fragment = new FaceDetectionProtocolFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_face_detection_protocol, container, false);
        cancelView = mRoot.findViewById(R.id.tv_cancel);

        mWebView = mRoot.findViewById(R.id.webView);
        // Cookies, geolocation and image-only uploads are switched on before loadUrl, so the first
        // page load already runs with these settings.
        mWebView.setCookiesEnabled(true);
        mWebView.setGeolocationEnabled(true);
        mWebView.setUploadableFileTypes("image/*");
        mWebView.loadUrl("https://cms.example/news/aid/1458.html");
        return mRoot;
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        cancelView.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                popFragment();
                break;
        }
    }

    @Override
    protected void onPositiveClick(int requestCode) {

    }

    @Override
    protected void onNegativeClick(int requestCode) {

    }
}
