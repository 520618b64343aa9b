/*
 * Shows a paged list of news for one slug, loading page 0 in onViewCreated and later pages while
 * the list is scrolled. newInstance stores slug and title as arguments, which onAttach reads back;
 * onCreateView uses the title as the header, or "NOTICIAS" when it is null or empty. isLoading
 * gates the scroll listener and becomes false only after a response with more than four items.
 * loadDataMore appends items with unseen ids to noticiaList and notifies the adapter. setDelegate
 * has to be called before the first page arrives, because the delegate is handed to the adapter
 * when the adapter is built.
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

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {

	private Activity activity;

	private String title = "";
	private String slug = "";
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Starting as true keeps the scroll listener from paging before the first response has
	 * arrived.
	 */
	private boolean isLoading = true;
	/**
	 * onScroll checks page <= limit before it increments, so with page starting at 0 and limit 12
	 * the scroll requests pages 1 through 13.
	 */
	private int limit = 12;
	private int page = 0;
	private TextViewCustom noContent;
	private List<NewsModel> noticiaList;
	private NewsAdapter adapter;
	private NewsDelegate delegate;

	public NewsFragment() {
		this.noticiaList = new ArrayList<>();
	}

    public static NewsFragment newInstance(String slug, String title) {
        NewsFragment fragment = new NewsFragment();

		Bundle extras = new Bundle();
		extras.putString("title", title);
		extras.putString("slug", slug);
		fragment.setArguments(extras);

        return fragment;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = getActivity();
		// A missing key gives a null title, which onCreateView handles by falling back to the
		// default header.
		if (this.getArguments() != null) {
			try {
				this.title = this.getArguments().getString("title");
				this.slug = this.getArguments().getString("slug");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);



		listView = view.findViewById(R.id.listView);
		noContent = view.findViewById(R.id.no_content);
		progressBar = view.findViewById(R.id.progress);


		TextViewCustom textViewCustom = view.findViewById(R.id.title);
		textViewCustom.setType(2);
		if (this.title != null) {
			if (!this.title.isEmpty())
				textViewCustom.setText(this.title);
			else
				textViewCustom.setText("NOTICIAS");
		} else {
			textViewCustom.setText("NOTICIAS");
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ServiceManager manager = new ServiceManager(activity);
		manager.getListNews(new ServiceManager.ServiceManagerHandler<NewsModel>() {
			@Override
			public void loaded(List<NewsModel> list) {
				super.loaded(list);
				if (list != null) {
					if (!list.isEmpty()) {
						// A first page of four or fewer items leaves isLoading true, so no further
						// pages are ever requested.
						if (list.size() > 4) {
							NewsFragment.this.isLoading = false;
						}
						NewsFragment.this.noticiaList = list;
						NewsFragment.this.adapter = new NewsAdapter(noticiaList, activity);
						NewsFragment.this.setDelegateAdpater();
						NewsFragment.this.listView.setAdapter(NewsFragment.this.adapter);
					}
					else
					{
						NewsFragment.this.noContent.setVisibility(View.VISIBLE);
						NewsFragment.this.progressBar.setVisibility(View.GONE);
					}
				} else {
					NewsFragment.this.noContent.setVisibility(View.VISIBLE);
					NewsFragment.this.progressBar.setVisibility(View.GONE);
				}
				NewsFragment.this.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void error(String msg) {
				super.error(msg);
				Log.e("Error", "--> "+msg);
				NewsFragment.this.noContent.setVisibility(View.VISIBLE);
				NewsFragment.this.progressBar.setVisibility(View.GONE);
			}
		}, slug, ""+page);

		// The listener is attached at once, but it does nothing until isLoading is cleared by a
		// response.
		this.attachListener();
	}

	public void attachListener(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Touch scrolling hides HomeActivity's wrapper control and going idle shows it
				// again; fling leaves it unchanged.
				switch (scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						((HomeActivity)NewsFragment.this.activity).hideWrapperControl();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						((HomeActivity)NewsFragment.this.activity).showWrapperControl();
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!isLoading && page<=limit ){
					// The bottom is reached when the first visible index plus the visible count
					// equals the total, for example 8 + 4 = 12. isLoading is set before the
					// request so repeated scroll callbacks do not start a second load.
					if(totalItemCount == firstVisibleItem+visibleItemCount){
						page++;
						progressBar.setVisibility(View.VISIBLE);
						isLoading = true;
						loadDataMore();
					}
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManager.shared.setCurrent("Noticias");
	}

	public void setDelegate(NewsDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDelegateAdpater() {
        this.adapter.setDelegate(this.delegate);
    }

    public void loadDataMore() {
		ServiceManager manager = new ServiceManager(activity);
		manager.getListNews(new ServiceManager.ServiceManagerHandler<NewsModel>(){
			@Override
			public void loaded(List<NewsModel> list) {
				super.loaded(list);
				NewsFragment.this.progressBar.setVisibility(View.GONE);
				// As on the first page, only a response with more than four items reopens paging.
				if (list != null && list.size()>4)
					isLoading = false;
				if (list != null) {
					if (!list.isEmpty()) {
						int sizeNew = list.size();
						int sizeOld = noticiaList.size();
						boolean isOld = false;
						// Each new item is compared by getId() against the sizeOld items that
						// existed before this merge. Items repeated within one response are
						// therefore each appended.
						for (int i = 0; i < sizeNew; i++) {
							isOld = false;
							for (int j = 0; j < sizeOld; j++) {
								if (list.get(i).getId().equals(noticiaList.get(j).getId()))
									isOld = true;
							}
							if (!isOld) {
								noticiaList.add(list.get(i));
							}
						}
						noContent.setVisibility(View.GONE);
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						// An empty page leaves isLoading true and moves page to limit, so
						// scrolling makes no further requests.
						page = limit;
					}
				} else {
					// A null list hides the whole list, including the items already loaded, and
					// shows the no-content view.
					listView.setVisibility(View.GONE);
					noContent.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void error(String msg) {
				super.error(msg);
				// Resetting isLoading lets a later scroll retry; page goes back, so the retry asks
				// for the page that failed.
				isLoading = false;
				page--;
				noContent.setVisibility(View.VISIBLE);
				NewsFragment.this.progressBar.setVisibility(View.GONE);
			}
		}, slug, ""+page);
	}
}
