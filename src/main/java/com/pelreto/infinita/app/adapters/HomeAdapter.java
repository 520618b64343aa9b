/*
 * Feeds a list view with song rows taken from a caller-supplied list of Song objects. The
 * constructor keeps that list by reference and prepares an inflater and an AQuery image loader, so
 * getCount and getItem read the caller's list directly. getView inflates the row layout only when
 * no recycled view is offered, caches the child views in a ViewHolder stored as the view's tag,
 * then fills duration, album, artist, title and a round cover image from the song at that
 * position.
 */
package com.pelreto.infinita.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.models.Song;
import com.pelreto.infinita.app.views.TextViewCustom;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador Home
 */
public class HomeAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument, so later changes the caller makes to that list show on
     * the next redraw.
     */
    private List<Song> songList = new ArrayList<>();

    private LayoutInflater layoutInflater;
    private AQuery aq;

    /**
     * Holder para reciclado de elementos
     */
    public static class ViewHolder {
        private TextViewCustom title;
        private TextViewCustom time;
        private TextViewCustom art;
        private TextViewCustom album;
        private CircleImageView image;
    }

    public HomeAdapter(Context context, List<Song> songList) {
        this.songList = songList;
        aq = new AQuery(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int i) {
        return songList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Song song = songList.get(i);
        ViewHolder vh = null;
        // A null view means there is nothing to recycle, so the layout is inflated and its
        // children looked up once; otherwise the holder saved with setTag is reused and
        // findViewById is skipped.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_playerlist, viewGroup, false);
            vh = new ViewHolder();
            vh.title  = view.findViewById(R.id.title);
            vh.art = view.findViewById(R.id.artist);
            vh.time = view.findViewById(R.id.duration);
            vh.album = view.findViewById(R.id.album);
            vh.image = view.findViewById(R.id.image_song);
            // The artist text type is set only at creation, and recycled rows keep it.
            vh.art.setType(2);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Any exception while binding is printed, and the partly filled row is still returned.
        try{
            // A null duration leaves whatever text a recycled row showed before.
            if(song.getTi() != null) {
                vh.time.setText(song.getTi());
            }

            // A null album keeps the old text, while an empty album clears it.
            if(song.getAlbum() != null) {
                if (!song.getAlbum().isEmpty()) {
                    vh.album.setText(song.getAlbum());
                } else{
                    vh.album.setText("");
                }
            }

            if(song.getSong() != null) {
                // Formato "artista| titulo"
                String[] value = song.getSong().split("\\| ");
                // The pipe is escaped because split takes a regex, where a bare | means
                // alternation. "Artista| Tema" gives ["Artista", "Tema"]. Text without "| " gives
                // one element, which is used as the title, with no artist.
                if (value.length > 1) {
                    vh.art.setText(value[0]);
                    vh.title.setText(value[1]);
                } else{
                    vh.art.setText("");
                    vh.title.setText(value[0]);
                }
            }

            // The cover URL is loaded into the round image on every bind, whether or not the row
            // was recycled.
            aq.id(vh.image).image(song.getImgsong());
        } catch(Exception ex){
            ex.printStackTrace();
        }

        return view;
    }
}
