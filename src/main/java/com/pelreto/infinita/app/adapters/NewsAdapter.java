/*
 * Binds a list of NewsModel items to rows showing title, date, excerpt and thumbnail, and passes
 * taps to a NewsDelegate. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * renders title and excerpt as HTML, reformats the item's date string, and loads the thumbnail
 * with Picasso. The delegate is set separately through setDelegate; while none is set, taps do
 * nothing.
 */
package com.pelreto.infinita.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.delegate.NewsDelegate;
import com.pelreto.infinita.app.models.NewsModel;
import com.pelreto.infinita.app.views.TextViewCustom;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adaptador para noticias
 */
public class NewsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<NewsModel> list = new ArrayList<>();
    public String id = "-1";
    private NewsDelegate delegate;
    /**
     * Pattern used to read each item's date string; dateFormat2 then writes day, full month name
     * and year in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMMM yyyy");

    public NewsAdapter(List<NewsModel> list, Context context) {
        this.list = list;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewsModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final NewsModel item = getItem(position);
        ViewHolder vh = null;
        // A new row is inflated and its children cached only when no recycled view is offered.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_list_item2, viewGroup, false);
            vh = new ViewHolder();
            vh.title  = view.findViewById(R.id.title);
            vh.date = view.findViewById(R.id.date);
            vh.extract = view.findViewById(R.id.extract);
            vh.image = view.findViewById(R.id.image);
            // The title text type is set once at creation, and recycled rows keep it.
            vh.title.setType(2);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.title.setText(Html.fromHtml(item.getTitle()));
        // The current time, shown as a fallback when the item's date cannot be used.
        Date date = new Date();

        try
        {
            // A string that does not match the input pattern throws ParseException, which is
            // caught below, so the row shows today's date instead.
            Date dt = dateFormat.parse(item.getDate());
            if(dt!=null )
                vh.date.setText(dateFormat2.format(dt));
            else
                vh.date.setText(dateFormat2.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            vh.date.setText( dateFormat2.format(date));
        }

        // The title view's tag keeps the item bound to this row.
        vh.title.setTag(item);

        // A null or empty thumbnail skips loading and clears what a recycled row showed.
        if(item.getThumbnail() != null && !item.getThumbnail().isEmpty()){
            Picasso.get().load(item.getThumbnail()).into(vh.image);
            vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            Picasso.get().cancelRequest(vh.image);
            vh.image.setImageDrawable(null);
        }

        vh.extract.setText(Html.fromHtml(item.getExcerpt()));

        // A new listener is attached on each bind and captures this position. The tap fetches the
        // item from the list again at that position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null)
                        delegate.showNews(list.get(position));
            }
        });
        return view;
    }

    public static class ViewHolder {
        private TextViewCustom title;
        private TextViewCustom date;
        private TextViewCustom extract;
        private ImageView image;
    }

    /**
     * The listener reads this field when tapped, so a delegate set later also works for rows
     * already shown.
     */
    public void setDelegate(NewsDelegate delegate) {
        this.delegate = delegate;
    }
}
