/*
 * Fills a DetailFragments screen from a loaded NewDetailsModel. It stores the model in value, sets
 * the title and date, sets the body from the HTML before "Corre la Voz!", and loads the featured
 * image. Errors are logged and hide the spinner.
 */
package com.pelreto.infinita.app.fragments;

import android.text.Html;
import android.util.Log;
import android.view.View;

import com.pelreto.infinita.app.models.NewDetailsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.squareup.picasso.Picasso;

class NewsDetailHandler extends ServiceManager.ServiceManagerHandler<NewDetailsModel> {
    final DetailFragments fragment;

    NewsDetailHandler(DetailFragments fragments) {
        this.fragment = fragments;
    }

    @Override
    public void loaded(NewDetailsModel object) {
        super.loaded(object);
        try {
            fragment.value = object;
            // The title is set as raw text, not through Html.fromHtml, so any tags or entities in
            // it show literally.
            fragment.title.setText(object.getTitle());
            fragment.date.setText(object.getDate());
            String[] textSplit = object.getContent().split("Corre la Voz!");
            try {
                fragment.text.setText(Html.fromHtml(textSplit[0]));
            } catch (Exception e) {
                e.printStackTrace();
                fragment.text.setText(Html.fromHtml(object.getContent()));
            }
            // Loads straight into the ImageView instead of the fragment's target, so the target's
            // visibility changes and spinner hiding do not run here.
            Picasso.get().load(object.getThumbnailImages().getFeaturedImage().getUrl()).into(fragment.image);
            Log.e("Imagen detalle new", "-> " + object.getThumbnailImages().getFeaturedImage().getUrl());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error jhvjb", "-> " + e.getMessage());
            fragment.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void error(String message) {
        super.error(message);
    }
}
