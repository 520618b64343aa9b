/*
 * Fills a DetailFragments screen from a loaded NewDetailsModel. It stores the model in the
 * fragment's value field, sets the HTML-rendered title, the date and the body text, then loads the
 * featured image into the fragment's shared target. A failure in any of these steps is logged and
 * hides the spinner, and views already filled keep their contents.
 */
package com.pelreto.infinita.app.fragments;

import android.text.Html;
import android.util.Log;
import android.view.View;

import com.pelreto.infinita.app.models.NewDetailsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.squareup.picasso.Picasso;

class AgendaDetailHandler extends ServiceManager.ServiceManagerHandler<NewDetailsModel> {
    /**
     * The fragment whose package-private views and fields this handler writes into.
     */
    final DetailFragments fragment;

    AgendaDetailHandler(DetailFragments fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loaded(NewDetailsModel object) {
        super.loaded(object);
        try {
            fragment.value= object;
            fragment.title.setText(Html.fromHtml(object.getTitle()));
            fragment.date.setText(object.getDate());
            // If the content is exactly "Corre la Voz!", split returns an empty array,
            // textSplit[0] throws, and the catch shows the full content instead.
            String[] textSplit= object.getContent().split("Corre la Voz!");
            try {
                fragment.text.setText(Html.fromHtml(textSplit[0]));
            } catch (Exception e){
                e.printStackTrace();
                fragment.text.setText(Html.fromHtml(object.getContent()));
            }

            // Loads through the fragment's target, which shows the image and hides the spinner; the
            // catch below hides the spinner when there is no image to load.
            Picasso.get().load(object.getThumbnailImages().getFeaturedImage().getUrl()).into(fragment.target);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("Error getDetailsAgenda", "-> " + e.getMessage());
            fragment.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void error(String message) {
        super.error(message);
    }
}
