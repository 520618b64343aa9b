/*
 * Opens the notification detail screen by post id, with no app launched, for three posts. Post
 * 1001 has a header image, 1018 has none, and an unknown id leaves the page, title and image
 * empty. Each open waits until the progress spinner is gone.
 */
package com.pelreto.infinita.app.activities;

import static com.pelreto.infinita.app.fragments.NewsFragmentTest.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetalleNoticiaNotificationActivityTest {

    @Test
    public void notificationShowsThePostOfItsIdAndOnlyHidesTheSpinnerForAnUnknownOne() throws Exception {
        // No launch here, so Picasso's provider is created to give Picasso its context.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // The expected post comes from the same stub feed this screen queries by id.
        JSONObject post = feed("http://vivo.436.cl/app/api/?json=get_post&id=1001").getJSONObject("post");
        DetalleNoticiaNotificationActivity activity = open("1001");
        assertEquals(post.getString("title"), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // La clave rudo del post no se usa aquí: siempre html_noticia_2.
        DetalleNoticiaActivityTest.assertPage(activity.findViewById(R.id.webview), post);
        AppHost.waitUntil("the header image", () -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        // La vista de carga de un video embebido la monta el WebView en su propio contenedor.
        new FrameLayout(activity).addView(shadowOf((WebView) activity.findViewById(R.id.webview)).getWebChromeClient().getVideoLoadingProgressView());

        // Un post sin imagen destacada se muestra igual, sin imagen de cabecera.
        JSONObject noImage = feed("http://vivo.436.cl/app/api/?json=get_post&id=1018").getJSONObject("post");
        DetalleNoticiaNotificationActivity plain = open("1018");
        assertEquals(noImage.getString("title"), ((TextView) plain.findViewById(R.id.title)).getText().toString());
        DetalleNoticiaActivityTest.assertPage(plain.findViewById(R.id.webview), noImage);
        assertNull(((ImageView) plain.findViewById(R.id.image)).getDrawable());

        DetalleNoticiaNotificationActivity unknown = open("999999");
        // No page is ever loaded for an unknown id, so the last load stays null.
        assertNull(shadowOf((WebView) unknown.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
        // The title view keeps its empty initial text.
        assertEquals("", ((TextView) unknown.findViewById(R.id.title)).getText().toString());
        assertNull(((ImageView) unknown.findViewById(R.id.image)).getDrawable());
    }

    /** Starts the screen as a notification would and waits until its spinner goes. */
    private static DetalleNoticiaNotificationActivity open(String id) {
        DetalleNoticiaNotificationActivity activity = Robolectric.buildActivity(DetalleNoticiaNotificationActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // The spinner going is the one sign that the request ended, whatever its outcome.
        AppHost.waitUntil("the post " + id, () -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }
}
