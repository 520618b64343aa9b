/*
 * Binds ProgramList items to list rows with an HTML-rendered title and an image, and passes taps
 * to a ProgramaDelegate. It uses the same row layout as the news list but fills only the title and
 * image; the date and contact views are looked up and kept but left unchanged. Image paths
 * starting with http are loaded directly, and any other value is treated as a path on the station
 * site and joined to its base address before Picasso loads it.
 */
package com.pelreto.infinita.app.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.delegate.ProgramaDelegate;
import com.pelreto.infinita.app.models.ProgramList;
import com.pelreto.infinita.app.views.TextViewCustom;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para Programas
 */
public class ProgramasAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<ProgramList> list = new ArrayList<>();
    public String id = "-1";
    private ProgramaDelegate delegate;

    public ProgramasAdapter(List<ProgramList> list, Context context) {
        // Kept by reference, and the click listener also reads from it at tap time.
        this.list = list;
        this.context = context;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ProgramList item = list.get(position);
        ViewHolder vh = null;
        if (view == null) {
            // Inflates the layout and caches its children only when there is no recycled view.
            view = layoutInflater.inflate(R.layout.fragment_list_item2, viewGroup, false);
            vh = new ViewHolder();
            vh.title  = view.findViewById(R.id.title);
            vh.date = view.findViewById(R.id.date);
            vh.image = view.findViewById(R.id.image);
            vh.title.setType(2);

            // The contact view is stored in the holder but never filled here.
            vh.contacto = view.findViewById(R.id.contacto);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.title.setText(Html.fromHtml(item.getTitle()));
        // The title view's tag keeps the item bound to this row.
        vh.title.setTag(item);

        // A null or empty image skips loading and clears what a recycled row showed.
        if(item.getImage() != null && !item.getImage().isEmpty()){
            String img = item.getImage();
            // The prefix check also accepts https. A value such as a path beginning with a slash
            // goes to the branch below and gets the site base in front.
            if (img.startsWith("http")){
                Picasso.get().load(item.getImage()).into(vh.image);
                vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else{
                // Ruta relativa al sitio
                Picasso.get().load("http://www.radio.example" + item.getImage()).into(vh.image);
                vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            Picasso.get().cancelRequest(vh.image);
            vh.image.setImageDrawable(null);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and id are read only for the two error-level log lines, and the
                // delegate gets the item itself.
                String title = list.get(position).getTitle();
                String id = list.get(position).getId()+"";

                Log.e("Adapter slug", "-> " + title);
                Log.e("Adapter slug", "-> " + id);
                // Taps do nothing until setDelegate has been called.
                if (delegate != null)
                        delegate.showNews(list.get(position));
            }
        });
        return view;
    }

    /**
     * Holder para reciclado de elementos
     */
    public static class ViewHolder {
        private TextViewCustom title;
        private TextViewCustom date;
        private TextViewCustom contacto;
        private ImageView image;
    }

    /**
     * The listener reads this field when tapped, so replacing the delegate affects rows already on
     * screen.
     */
    public void setDelegate(ProgramaDelegate delegate) {
        this.delegate = delegate;
    }
}
