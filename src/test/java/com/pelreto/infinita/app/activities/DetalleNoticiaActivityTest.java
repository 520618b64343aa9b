/*
 * Checks the news detail screen in two tests. One opens a post from the news list: the first page
 * carries a rudo.video player, the details feed then replaces it, and sharing and back are tried.
 * The other builds the intent by hand for post 1002, covering a post without rudo_key, an
 * unreadable date and a missing url. Expected values come from the stub feeds through
 * NewsFragmentTest.feed, so the test tracks the stub data.
 */
package com.pelreto.infinita.app.activities;

import static com.pelreto.infinita.app.fragments.NewsFragmentTest.displayDate;
import static com.pelreto.infinita.app.fragments.NewsFragmentTest.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.fragments.NewsFragmentTest;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetalleNoticiaActivityTest {

    /**
     * Details feed URL; the post id is appended, as in DETAILS + "1002".
     */
    private static final String DETAILS = "http://www.infinita.cl/rss/?json=post&idPost=";
    private HomeActivity home;

    /**
     * AppHost.close runs only when launch ran. The second test never launches, so home stays null
     * there.
     */
    @After
    public void close() {
        if (home != null) {
            AppHost.close();
        }
    }

    @Test
    public void tappedPostShowsItsArticleRefreshesAndShares() throws Exception {
        home = AppHost.launch();
        ListView list = NewsFragmentTest.openCategory(home, 4);
        Intent intent = NewsFragmentTest.tap(home, list.getChildAt(0));
        // The tapped row's id extra picks the details feed whose post the page is compared
        // against.
        JSONObject post = feed(DETAILS + intent.getStringExtra("id")).getJSONObject("post");

        // onCreate pinta el artículo con los extras; el feed de detalle llega después (loadData).
        ActivityController<DetalleNoticiaActivity> controller = Robolectric.buildActivity(DetalleNoticiaActivity.class, intent).create();
        DetalleNoticiaActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        // data of the last loadDataWithBaseURL, here the page drawn in onCreate.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The first page holds the extras' date as displayDate formats it, the title in an h2, and
        // an iframe built from rudo_key; the content follows.
        assertTrue(html, html.contains("<p>" + displayDate(post.getString("date")) + "</p><h2>" + post.getString("title")
                + "</h2><iframe src=\"https://rudo.video/vod/" + post.getString("rudo_key") + "\"") && html.contains(post.getString("content")));
        // The native title view stays hidden while the page itself shows the title.
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
        controller.start().resume().visible();
        // The iframe vanishing marks the feed's page replacing the first one.
        AppHost.waitUntil("the details feed", () -> !shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<iframe"));
        assertPage(webView, post);
        // Picasso loads the header image off the main thread; the idling in waitUntil lets its
        // result be delivered.
        AppHost.waitUntil("the header image", () -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        // La vista de carga de un video embebido la monta el WebView en su propio contenedor.
        new FrameLayout(activity).addView(shadowOf(webView).getWebChromeClient().getVideoLoadingProgressView());

        // Compartir ofrece solo las apps de la lista: el texto es el título y la url, el asunto el título.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        // The share intent is ACTION_SEND with text/plain, so only activities with this filter
        // match it.
        send.addDataType("text/plain");
        // com.other.app matches the filter too, so the assertions show that it is left out of the
        // chooser.
        for (String app : new String[]{"com.twitter.android", "com.other.app"}) {
            ComponentName share = new ComponentName(app, app + ".Share");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, send);
        }
        activity.findViewById(R.id.ic_share).performClick();
        // getNextStartedActivity returns the recorded intent and removes it from the queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", target.getPackage());
        assertEquals(post.getString("title") + " " + post.getString("url"), target.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(post.getString("title"), target.getStringExtra(Intent.EXTRA_SUBJECT));
        // The extra exists but is empty, so the chooser gets no extra targets beyond the wrapped
        // intent.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postWithoutRudoKeyOrWithABadDateOrWithoutUrl() throws Exception {
        // Without AppHost.launch, Picasso's provider is created here so Picasso has its context.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        JSONObject post = feed(DETAILS + "1002").getJSONObject("post");
        // The extras mirror what the news list passes on a tap, with the feed's own values.
        Intent intent = new Intent().putExtra("id", "1002").putExtra("title", post.getString("title"))
                .putExtra("date", post.getString("date")).putExtra("content", post.getString("content"))
                .putExtra("url", post.getString("url"));

        // Sin rudo: html_noticia_2 (fecha, contenido) y el título nativo queda visible.
        DetalleNoticiaActivity plain = Robolectric.buildActivity(DetalleNoticiaActivity.class, intent).create().get();
        assertPage(plain.findViewById(R.id.webview), post);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.title).getVisibility());

        // Fecha ilegible: rama catch con la fecha de hoy y html_noticia, cabecera oculta; loadData trae la del feed.
        String today = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
        // Removing url lets this same activity also exercise the share guard further down.
        intent.putExtra("date", "ayer").removeExtra("url");
        DetalleNoticiaActivity badDate = Robolectric.buildActivity(DetalleNoticiaActivity.class, intent).create().get();
        WebView webView = badDate.findViewById(R.id.webview);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>" + today + "</p><h2>" + post.getString("title") + "</h2><iframe"));
        assertEquals(View.GONE, badDate.findViewById(R.id.header).getVisibility());
        // The feed's valid date then replaces today's in the page.
        AppHost.waitUntil("the details feed", () -> !shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<iframe"));
        assertPage(webView, post);

        // Sin url no se puede compartir.
        badDate.findViewById(R.id.ic_share).performClick();
        assertEquals("No se puede compartir esta noticia", ShadowToast.getTextOfLatestToast());
        // Only the toast is shown; no chooser is started.
        assertNull(shadowOf(badDate).getNextStartedActivity());
    }

    /** html_noticia_2: the post's date as "dd MMMM yyyy", its content, no player. */
    static void assertPage(WebView webView, JSONObject post) throws Exception {
        // The date paragraph is followed directly by the content, with no h2 title between them.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>" + displayDate(post.getString("date")) + "</p>" + post.getString("content")));
        assertFalse(html, html.contains("<iframe"));
    }
}
