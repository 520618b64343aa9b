/*
 * Fetches a news item's details by id and shows its URL in a WebView, with a progress bar until
 * the page finishes loading and a no-content view if the request fails. setIdNews has to be called
 * before onViewCreated, because the id is read when the request is sent; until then it is an empty
 * string. JavaScript is enabled and a WebViewClient installed once the details arrive.
 */
package com.pelreto.infinita.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.delegate.NewsDelegate;
import com.pelreto.infinita.app.models.NewDetailsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;

public class WebviewFragment extends Fragment {

    private NewsDelegate delegate;
    private Activity activity;
    private WebView webView;

    /**
     * Read once, when onViewCreated sends the request; changing it afterwards has no effect on the
     * page shown.
     */
    private String idNews = "";
    private TextViewCustom noContent;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.webview_fragment, container, false);

        webView = view.findViewById(R.id.webview);
        noContent = view.findViewById(R.id.no_content);
        progressBar = view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new ServiceManager(activity).getDetailsNews(new ServiceManager.ServiceManagerHandler<NewDetailsModel>(){
            @Override
            public void loaded(NewDetailsModel generic) {
                super.loaded(generic);
                webView.loadUrl(generic.getUrl());
                webView.getSettings().setJavaScriptEnabled(true);
                // Installing a WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // onPageFinished can fire more than once, e.g. on redirects; hiding an
                        // already hidden bar changes nothing.
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void error(String e) {
                super.error(e);
                Log.e("Error", "--> " + e);
                // On failure the WebView is left empty and the no-content view replaces the
                // spinner.
                noContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, idNews);

        attachListener();
    }

    public void attachListener() {

    }

    public void setDelegate(NewsDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Must run before the view is created to affect which news item is requested.
     */
    public void setIdNews(String idNews) {
        this.idNews = idNews;
    }

}
