/*
 * Lists interviews. When the view is created it requests the list through ServiceManager, hides
 * the spinner and binds a NewsAdapter that receives the NewsDelegate given to setDelegate. Touch
 * scrolling hides HomeActivity's wrapper control, and it shows again once the list is idle. A
 * failed request shows the empty-content label.
 */
package com.pelreto.infinita.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.talmetec.AnalyticsManager;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.adapters.NewsAdapter;
import com.pelreto.infinita.app.delegate.NewsDelegate;
import com.pelreto.infinita.app.models.NewsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;

import java.util.List;

public class EntrevistasFragment extends Fragment {

    private ListView listView;
    private TextViewCustom noContent;
    private ProgressBar progressBar;
    private NewsDelegate delegate;
    private Context context;
    private Activity activity;
    private NewsAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only a Context is passed here, so the activity is taken from getActivity; the
        // HomeActivity casts in the scroll listener rely on it.
        if(this.activity == null) {
            this.activity = this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        listView = rootView.findViewById(R.id.listView);
        noContent = rootView.findViewById(R.id.no_content);
        progressBar = rootView.findViewById(R.id.progress);

        TextViewCustom title = rootView.findViewById(R.id.title);
        title.setType(2);
        title.setText("ENTREVISTAS");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new ServiceManager(activity).getListEntrevistas(new ServiceManager.ServiceManagerHandler<NewsModel>() {
            @Override
            public void loaded(List<NewsModel> object) {
                super.loaded(object);

                // The spinner is hidden before the adapter is bound.
                progressBar.setVisibility(View.GONE);

                adapter = new NewsAdapter(object, activity);
                // Hands the delegate to the new adapter. setDelegate has to be called before this
                // point, because a later call does not reach an adapter that already exists.
                setDelegateAdpater();
                listView.setAdapter(adapter);
            }

            @Override
            public void error(String error) {
                super.error(error);
                Log.e("Error", "--> " + error);
                noContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        attachListener();
    }

    public void attachListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the control when a touch scroll starts and shows it when scrolling stops;
                // a fling keeps whatever state it had.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    ((HomeActivity)activity).hideWrapperControl();
                } else if(scrollState == SCROLL_STATE_IDLE) {
                    ((HomeActivity)activity).showWrapperControl();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
    }

    public void setDelegate(NewsDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Needs the adapter created in loaded; it copies the current delegate into it.
     */
    public void setDelegateAdpater() {
        adapter.setDelegate(delegate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports "Entrevistas" as the current screen each time the fragment resumes.
        AnalyticsManager.shared.setCurrent("Entrevistas");
    }
}
