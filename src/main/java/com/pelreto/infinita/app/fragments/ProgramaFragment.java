/*
 * Shows the program list fetched through ServiceManager, titled PODCAST, with a progress bar
 * during loading and a no-content view on failure. When the list arrives, an adapter is built and
 * handed the ProgramaDelegate, so setDelegate has to be called before loading completes for the
 * adapter to get it. A scroll listener, attached right after the request starts, hides and shows
 * HomeActivity's control wrapper while the list moves.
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
import com.pelreto.infinita.app.adapters.ProgramasAdapter;
import com.pelreto.infinita.app.delegate.ProgramaDelegate;
import com.pelreto.infinita.app.models.ProgramList;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;

import java.util.List;

public class ProgramaFragment extends Fragment {

    /**
     * Passed to the adapter once, inside the load callback; setting it later does not reach an
     * existing adapter unless setDelegateAdpater is called again.
     */
    private ProgramaDelegate delegate;
    private ListView listView;
    private Activity activity;
    private TextViewCustom noContent;
    private ProgramasAdapter adapter;
    private ProgressBar progressBar;

    private String idPodcast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Called after super.onAttach, so getActivity already returns the host; it is cast to
        // HomeActivity by the scroll listener.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_list, container, false);

        listView = view.findViewById(R.id.listView);
        noContent = view.findViewById(R.id.no_content);
        progressBar = view.findViewById(R.id.progress);

        TextViewCustom title = view.findViewById(R.id.title);
        title.setType(2);
        title.setText("PODCAST");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ServiceManager(activity).getListProgramas(
                new ServiceManager.ServiceManagerHandler<ProgramList>() {
                    @Override
                    public void loaded(List<ProgramList> generic) {
                        super.loaded(generic);
                        progressBar.setVisibility(View.GONE);
                        // The adapter is created only here, so adapter stays null until the
                        // request succeeds.
                        adapter = new ProgramasAdapter( generic, activity);
                        setDelegateAdpater();
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void error(String e) {
                        super.error(e);
                        Log.e("Error", "--> " + e);
                        noContent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // The scroll listener does not depend on loaded data, so it is attached without waiting
        // for the request.
        attachListener();
    }

    public void attachListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The wrapper hides while dragging and reappears once scrolling stops; a fling
                // leaves it unchanged.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    ((HomeActivity) activity).hideWrapperControl();
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    ((HomeActivity) activity).showWrapperControl();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
    }

    public String getIdPodcast() {
        return idPodcast;
    }

    public void setIdPodcast(String idPodcast) {
        this.idPodcast = idPodcast;
    }

    public ProgramaDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ProgramaDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Valid only after the load callback has created the adapter; before that adapter is null.
     */
    public void setDelegateAdpater() {
        adapter.setDelegate(delegate);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.shared.setCurrent("Podcast");
    }
}
