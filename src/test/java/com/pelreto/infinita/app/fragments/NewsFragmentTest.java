/*
 * Robolectric tests for the news category screens that HomeActivity opens from its drawer. They
 * compare each row with the JSON the stub server returns for the same URL, check the extras of the
 * detail intent a tap starts, and drive paging by scrolling to the last row. Requests are counted
 * through ShadowLog entries under the tag "URL NEWS ", so the paging checks depend on each page
 * request being logged exactly once. The public static helpers openCategory, tap, feed and
 * displayDate can be reused by other test classes.
 */
package com.pelreto.infinita.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.DetalleNoticiaActivity;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.models.NewsModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /**
     * The page number is appended; pages start at 0.
     */
    private static final String CATEGORY = "http://www.infinita.cl/rss/?json=category_post&categoria=noticias&page=";

    @After
    public void close() {
        AppHost.close();
    }

    @Test
    public void categoryShowsItsPostsPagesOnScrollAndOpensTheTappedPost() throws Exception {
        HomeActivity home = AppHost.launch();
        // Drawer row 4 is expected to load the CATEGORY feed, whose first page is fetched below
        // for comparison.
        ListView list = openCategory(home, 4);
        JSONArray page0 = feed(CATEGORY + 0).getJSONArray("posts");
        JSONObject first = page0.getJSONObject(0);
        // The list has just loaded and is unscrolled, so child 0 is item 0.
        View row = list.getChildAt(0);
        assertEquals(first.getString("title"), text(row, R.id.title));
        assertEquals(displayDate(first.getString("date")), text(row, R.id.date));
        // Strips HTML tags from the feed's excerpt with a regex; both sides are trimmed, so only
        // leading and trailing whitespace may differ.
        assertEquals(first.getString("excerpt").replaceAll("<[^>]+>", "").trim(), text(row, R.id.extract).trim());
        AppHost.waitUntil("the thumbnail", () -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);

        // Un toque en una fila abre el detalle con los extras que arma HomeActivity; "rudo" solo si el post lo trae.
        Intent withKey = tap(home, row);
        assertEquals(DetalleNoticiaActivity.class.getName(), withKey.getComponent().getClassName());
        for (String key : new String[]{"title", "date", "content", "url", "id"}) {
            assertEquals(first.getString(key), withKey.getStringExtra(key));
        }
        // url_image comes from thumbnail_images.full.url, not from the post's own url.
        assertEquals(first.getJSONObject("thumbnail_images").getJSONObject("full").getString("url"), withKey.getStringExtra("url_image"));
        assertEquals(first.getString("rudo_key"), withKey.getStringExtra("rudo"));
        JSONObject second = page0.getJSONObject(1);
        Intent withoutKey = tap(home, list.getChildAt(1));
        assertEquals(second.getString("id"), withoutKey.getStringExtra("id"));
        assertFalse(second.has("rudo_key") || withoutKey.hasExtra("rudo"));

        // Al llegar al final pide la página siguiente (10 > 4 items), sin repetir ids; la página vacía cierra el paginado.
        int requests = requests();
        List<String> expected = new ArrayList<>();
        // Expected ids in display order: page 0, then page 1, with none repeated.
        for (JSONArray posts : new JSONArray[]{page0, feed(CATEGORY + 1).getJSONArray("posts")}) {
            for (int i = 0; i < posts.length(); i++) expected.add(posts.getJSONObject(i).getString("id"));
        }
        list.setSelection(list.getCount() - 1);
        AppHost.waitUntil("page 1", () -> list.getCount() == expected.size());
        // This scroll asks for page 2. The wait requires exactly two requests since the baseline
        // and the spinner gone, so the empty page 2 has been handled.
        list.setSelection(list.getCount() - 1);
        View progress = ((View) list.getParent()).findViewById(R.id.progress);
        AppHost.waitUntil("page 2", () -> requests() == requests + 2 && progress.getVisibility() == View.GONE);
        // A scroll after the empty page must not request again, which shows paging has stopped.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests + 2, requests());
        List<String> ids = new ArrayList<>();
        // "" + turns the id into a String whatever its type, to match the JSON ids.
        for (int i = 0; i < list.getCount(); i++) ids.add("" + ((NewsModel) list.getItemAtPosition(i)).getId());
        assertEquals(expected, ids);
    }

    @Test
    public void emptyCategoryShowsNoContentAndAShortOneDoesNotPage() {
        HomeActivity home = AppHost.launch();
        // Drawer row 6 is expected to have no posts; the spinner must also be hidden.
        ListView list = openCategory(home, 6);
        View noContent = ((View) list.getParent()).findViewById(R.id.no_content);
        AppHost.waitUntil("no content", () -> noContent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.progress).getVisibility());

        // ESPECTACULOS trae 4 posts: una página de 4 o menos es la última.
        ListView shortList = openCategory(home, 5);
        int requests = requests();
        // Index 3 is the last of the four rows; reaching it must start no request.
        shortList.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, requests());
        assertEquals(4, shortList.getCount());

        // Una fila que mostraba una miniatura no la conserva para un post sin ella.
        ListAdapter adapter = shortList.getAdapter();
        View row = adapter.getView(0, null, shortList);
        ImageView image = row.findViewById(R.id.image);
        AppHost.waitUntil("the thumbnail", () -> image.getDrawable() != null);
        assertNull(((NewsModel) adapter.getItem(2)).getThumbnail());
        // Reuses row 0, which shows a thumbnail, for item 2, which has none, so the adapter must
        // clear the image.
        adapter.getView(2, row, shortList);
        assertNull(image.getDrawable());
    }

    /** Taps a category's drawer row; waits for its first page or "no content". */
    public static ListView openCategory(HomeActivity home, int position) {
        // Waits for more than position children, since getChildAt needs that row laid out; the row
        // position is also passed as its id. The fragment is read straight after the click, so the
        // click must set currentFragment at once. The final wait accepts either the no-content
        // view or more than one child row.
        ListView drawer = home.findViewById(R.id.left_drawer);
        AppHost.waitUntil("the drawer rows", () -> drawer.getChildCount() > position);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        NewsFragment news = (NewsFragment) home.currentFragment;
        AppHost.waitUntil("the news list", () -> news.getView() != null
                && (news.getView().findViewById(R.id.no_content).getVisibility() == View.VISIBLE
                || ((ListView) news.getView().findViewById(R.id.listView)).getChildCount() > 1));
        return news.getView().findViewById(R.id.listView);
    }

    /** Taps a news row; returns the activity it started. */
    public static Intent tap(HomeActivity home, View row) {
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read only
        // once.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** A JSON feed of the stub server. */
    public static JSONObject feed(String url) throws Exception {
        // Reads the same URL the app fetches; try-with-resources closes the stream even if parsing
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A feed's "yyyy-MM-dd hh:mm:ss" date as the screens show it. */
    public static String displayDate(String date) throws Exception {
        // parse reads only the leading "yyyy-MM-dd" and ignores the time after it. Month names
        // come from the default locale, so this matches the screen only when both use the same
        // locale.
        return new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** News pages asked for: ServiceManager.getListNews logs each request. */
    private static int requests() {
        // The tag includes a trailing space and must match it exactly.
        return ShadowLog.getLogsForTag("URL NEWS ").size();
    }
}
