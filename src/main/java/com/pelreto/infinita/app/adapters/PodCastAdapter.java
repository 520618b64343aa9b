/*
 * Binds Podcast items to list rows that show title, date and thumbnail. Recycled rows keep their
 * child views in a ViewHolder stored as the tag, and each bind sets the title and date text as
 * they are and loads the nested thumbnail URL with AQuery.
 */
package com.pelreto.infinita.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.models.Podcast;
import com.pelreto.infinita.app.views.TextViewCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para podcast
 */
public class PodCastAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Podcast> list = new ArrayList<>();
    private AQuery aq;

    /**
     * Holder para reciclado de elementos
     */
    public static class ViewHolder {
        private TextViewCustom title;
        private TextViewCustom date;
        private ImageView image;
    }

    public PodCastAdapter(List<Podcast> list, Context context) {
        // Kept by reference, so getCount and getView read the caller's list as it is now.
        this.list = list;
        aq = new AQuery(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Podcast item = list.get(i);
        ViewHolder vh = null;
        // Inflates and caches the children only when there is no recycled view to reuse.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_list_item_1, viewGroup, false);
            vh = new ViewHolder();
            vh.title  = view.findViewById(R.id.title);
            vh.date = view.findViewById(R.id.date);
            vh.image = view.findViewById(R.id.image);
            // The title text type is set once, when the row is created.
            vh.title.setType(2);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.title.setText(item.getTitle());
        // The date string is shown as stored, with no parsing or reformatting.
        vh.date.setText(item.getDate());
        // The thumbnail images, the thumbnail and its URL must all be non-null, or getView throws.
        // An empty URL skips loading and scaling, and clears what a recycled row showed.
        if(!item.getThumbnailImages().getThumbnail().getUrl().isEmpty()){
            aq.id(vh.image).image(item.getThumbnailImages().getThumbnail().getUrl());
            // Center-crop is applied only when an image is loaded.
            vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            aq.id(vh.image).clear();
        }

        return view;
    }
}
