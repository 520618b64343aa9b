/*
 * Each public method fetches one remote JSON feed through AQuery and hands the parsed result to a
 * ServiceManagerHandler, either as one object, a list, or an error string. The feeds cover
 * configuration, stream mounts, now-playing and recent songs, post lists, post details, podcasts
 * and a video stream address. Every method first checks connectivity and, if offline, reports an
 * error at once without sending a request. Callbacks parse with one shared Gson instance. getMedia
 * caches its parsed config in the media field and in UserPreference, and getMenuCategoria reads
 * that field, so calling getMedia first changes the menu URL used. getSignal also writes the
 * webcam address into SystemUtils.URL_WEBCAM.
 */
package com.pelreto.infinita.app.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelreto.infinita.app.models.Media;
import com.pelreto.infinita.app.models.MenuCategoria;
import com.pelreto.infinita.app.models.NewDetailsModel;
import com.pelreto.infinita.app.models.NewsModel;
import com.pelreto.infinita.app.models.Podcast;
import com.pelreto.infinita.app.models.ProgramList;
import com.pelreto.infinita.app.models.Signal;
import com.pelreto.infinita.app.models.Song;
import com.pelreto.infinita.app.models.SongNow;
import com.pelreto.infinita.app.utils.SystemUtils;
import com.pelreto.infinita.app.utils.UserPreference;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared client for the app's remote feeds; it is normally reached through getInstance so that
 * every screen uses one AQuery and one cached Media configuration.
 */
public class ServiceManager {
    // Service URLs
    public static final String url_list_programas      = "http://www.infinita.cl/get-programas.php";
    /**
     * Prefix ending in an id query parameter; the post id is appended as is, with no URL encoding.
     */
    public static final String url_details_news         = "http://www.infinita.cl/web/noticias/?json=get_post&id=";
    public static final String url_entrevistas         = "http://www.infinita.cl/web/entrevistas/?json=get_posts&count=20&status=published&include=title,thumbnail,url,date,categories,excerpt,attachments";
    public static final String url_deportes            = "http://www.infinita.cl/web/deportes/?json=get_posts&count=20&status=published&include=title,thumbnail,url,date,categories,excerpt";
    public static final String url_news                = "http://www.infinita.cl/web/noticias/?json=get_posts&count=20&status=published&include=title,thumbnail,url,date,categories,excerpt";
    public static final String url_concursos           = "http://www.infinita.cl/web/concursos/?json=get_posts&count=20&status=published&include=title,thumbnail,url,date,categories,excerpt";
    public static final String url_agenda              = "http://www.infinita.cl/web/agenda/?json=get_posts&count=20&status=published&include=title,thumbnail,url,date,categories,excerpt";
    /**
     * Base path for podcast feeds; getDetailsPodcasts appends the program segment and then its own
     * query string.
     */
    public static final String url_details_program_podcast = "http://www.infinita.cl/podcast/";
    /**
     * Returns JSONP text wrapped as now(...), so it is fetched as a String and unwrapped by hand
     * in getInfoNow.
     */
    public static final String url_live_now            = "http://vivo.infinita.cl/json/now.json";
    public static final String url_live_last_songs     = "http://vivo.infinita.cl/json/last.json";
    public static final String url_details_concurso        = "http://www.infinita.cl/web/concurso/?json=get_post&id=";
    /**
     * Fallback menu endpoint, used by getMenuCategoria only while no Media with a non-empty menu
     * URL has been loaded.
     */
    public static final String url_menu_categoria= "http://www.infinita.cl/rss/?json=category";
    /**
     * Configuration endpoint read by both getStatusAPP and getMedia; both expect a JSON array and
     * use only its first element.
     */
    public static final String url_config = "http://appconf.pelreto.com/infinita/";
    public static final String URL_BASE_IMAGE  = "http://vivo.infinita.cl/player/a/";
    /**
     * Stream mount list shared by getSignal and getSignalWebcam, which differ only in whether they
     * keep or pick out the mount named VIDEO.
     */
    public static final String URL_BASE_SIGNAL = "http://media.pelreto.com/app_api/infinita/infinita.json";

    /**
     * Public and mutable, so any code can replace or clear the shared instance; getInstance only
     * creates one while this is null.
     */
    public static ServiceManager instance;
    private AQuery aq;
    /**
     * Passed to SystemUtils and UserPreference calls; through getInstance it holds the application
     * context.
     */
    private Context activity;
    private Gson gson;
    /**
     * Stays null until a getMedia call succeeds; getMenuCategoria reads it to choose its URL.
     */
    private Media media;

    /**
     * Lazily creates the shared instance. Later calls return that instance and ignore their
     * argument, so the stored context is always the application context of the first caller: the
     * shared instance outlives any one screen.
     */
    public static ServiceManager getInstance(Context act) {
        if(instance == null)
        {
            instance = new ServiceManager(act.getApplicationContext());
        }
        return instance;
    }

    /**
     * Same lazy creation as the Context overload; Java picks this one for Activity arguments, and
     * it too stores only the application context.
     */
    public static ServiceManager getInstance(Activity act) {
        if(instance == null)
        {
            instance = new ServiceManager(act.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public, so calling it directly builds a separate client with its own AQuery and no cached
     * Media, bypassing the shared instance.
     */
    public ServiceManager(Context act) {
        this.activity = act;
        this.aq= new AQuery(act);
        this.gson = new Gson();
    }

    /**
     * Unlike getInstance, this stores the given Activity itself as the context, not its
     * application context.
     */
    public ServiceManager(Activity act) {
        this.activity = act;
        this.aq= new AQuery(act);
        this.gson = new Gson();
    }

    /**
     * Reports a plain availability flag: loaded("ok") when the config's first entry has status 1,
     * error("nop") when it has another status, and error("error") for a missing body, non-200 code
     * or parse failure.
     */
    public void getStatusAPP(ServiceManagerHandler<String> callBack)
    {
        // When offline the error callback runs synchronously on the caller's thread, before this
        // method returns.
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no-internet");
            return;
        }

        this.aq.ajax(ServiceManager.url_config, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {
                        if(status.getCode()== HttpURLConnection.HTTP_OK)
                        {
                            // Only the first array element is read; an empty array makes
                            // getJSONObject throw, which lands in the catch and reports "error".
                            JSONObject jsonRes = object.getJSONObject(0);

                            // getString coerces non-string values to their text form, so a numeric
                            // 1 and a string "1" both pass this comparison.
                            if(jsonRes.getString("status").equals("1"))
                            {
                                callBack.loaded("ok");
                            }
                            else
                            {
                                callBack.error("nop");
                            }
                        }
                        else
                        {
                            callBack.error("error");
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error("error");
                    }
                }
                else
                {
                    callBack.error("error");
                }
            }
        });
    }

    /**
     * Delivers all stream mounts except the one named VIDEO through loaded(List), and as a side
     * effect stores that VIDEO mount's URL in SystemUtils.URL_WEBCAM.
     */
    public void getSignal(final ServiceManagerHandler<Signal> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        this.aq.ajax(ServiceManager.URL_BASE_SIGNAL, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try
                    {
                        if(status.getCode() == HttpURLConnection.HTTP_OK)
                        {
                            // A body without a mounts array throws here; the catch then passes the
                            // exception message to error instead of a fixed string.
                            JSONArray jsonMounts = object.getJSONArray("mounts");
                            int max = jsonMounts.length();
                            List<Signal> signalArray = new ArrayList<>();
                            for (int i = 0; i < max; i++) {
                                Signal signal = gson.fromJson(jsonMounts.getJSONObject(i).toString(), Signal.class);
                                // A mount whose name is missing makes getName() return null and
                                // this call throw, which aborts the whole list through the catch.
                                if(!signal.getName().equals("VIDEO"))
                                {
                                    signalArray.add(signal);
                                }
                                else if(signal.getName().equals("VIDEO"))
                                {
                                    // Shared static written on every successful load, so later
                                    // readers of SystemUtils.URL_WEBCAM see the most recent VIDEO
                                    // mount URL.
                                    SystemUtils.URL_WEBCAM = signal.getUrl();
                                }
                            }
                            // Called even when every mount was VIDEO or the mounts array is empty;
                            // the caller then receives an empty list, not an error.
                            callBack.loaded(signalArray);
                        }
                        else
                        {
                            callBack.error("error");
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        Log.e("Error ", "> "+ ex.getMessage());
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Picks out the mount named VIDEO from the same feed as getSignal and passes it to loaded(T)
     * as a single Signal.
     */
    public void getSignalWebcam(final ServiceManagerHandler<Signal> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        this.aq.ajax(ServiceManager.URL_BASE_SIGNAL, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try
                    {
                        if(status.getCode() == HttpURLConnection.HTTP_OK)
                        {
                            JSONArray jsonMounts = object.getJSONArray("mounts");
                            int max = jsonMounts.length();
                            for (int i = 0; i < max; i++) {
                                Signal signal = gson.fromJson(jsonMounts.getJSONObject(i).toString(), Signal.class);
                                // loaded runs once per matching mount, so two VIDEO entries give
                                // two callbacks, and a 200 response without any VIDEO entry calls
                                // neither loaded nor error.
                                if(signal.getName().equals("VIDEO"))
                                {
                                    callBack.loaded(signal);
                                }
                                else if(signal.getName().equals("VIDEO"))
                                {
                                    SystemUtils.URL_WEBCAM = signal.getUrl();
                                }
                            }
                        }
                        else
                        {
                            callBack.error("error");
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        Log.e("Error ", "> "+ ex.getMessage());
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Loads the app configuration, keeps it in the media field for getMenuCategoria, and writes
     * its live feed, stream and placeholder values to UserPreference before notifying the caller.
     */
    public void getMedia(final ServiceManagerHandler<Media> callBack)
    {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        this.aq.ajax(ServiceManager.url_config, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {
                        if (status.getCode() == HttpURLConnection.HTTP_OK) {

                            JSONObject jsonRes = object.getJSONObject(0);
                            // Assigned before the preference writes, so if one of them throws,
                            // media is already replaced even though the caller gets error.
                            media = gson.fromJson(jsonRes.toString(), Media.class);
                            // Persisting these values lets code outside this class read the live
                            // URLs without holding the Media object.
                            UserPreference.setLiveLast(activity, media.getLastLiveFeed());
                            UserPreference.setLivePlay(activity, media.getLiveAudio());
                            UserPreference.setLiveNow(activity, media.getNowLiveFeed());
                            UserPreference.setPlaceholder(activity, media.getPlaceholder());
                            callBack.loaded(media);
                        }
                        else
                        {
                            callBack.error("error");
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Fetches the now-playing JSONP feed and delivers only the first item as a SongNow; this path
     * does not check the HTTP status code.
     */
    public void getInfoNow(final ServiceManagerHandler<SongNow> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        this.aq.ajax(ServiceManager.url_live_now, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {
                        // Strips the JSONP wrapper; for example, now({"items":[...]}) becomes
                        // {"items":[...]} before it is parsed as a JSON object.
                        String rawString = object.replace("now(", "").replace(")", "");
                        JSONObject json = new JSONObject(rawString);

                        JSONArray jsonNow = json.getJSONArray("items");

                        // An empty items array throws here and the caller receives the exception
                        // message through error.
                        SongNow songNow = gson.fromJson(jsonNow.getJSONObject(0).toString(), SongNow.class);

                        callBack.loaded(songNow);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });

    }

    /**
     * Sends the same request and runs the same parsing as the one-argument getInfoNow; the boolean
     * does not change what is done.
     */
    public void getInfoNow(final ServiceManagerHandler<SongNow> callBack, boolean isCallDirect) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        this.aq.ajax(ServiceManager.url_live_now, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {
                        String rawString = object.replace("now(", "").replace(")", "");
                        JSONObject json = new JSONObject(rawString);

                        JSONArray jsonNow = json.getJSONArray("items");

                        SongNow songNow = gson.fromJson(jsonNow.getJSONObject(0).toString(), SongNow.class);

                        callBack.loaded(songNow);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });

    }

    /**
     * Fetches the recent-songs JSONP feed and delivers every item, in feed order, through
     * loaded(List).
     */
    public void getInfoLast(final ServiceManagerHandler<Song> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        this.aq.ajax(ServiceManager.url_live_last_songs, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {
                        // Same unwrapping as getInfoNow but for the last(...) wrapper; the items
                        // array may be empty, in which case an empty list is delivered.
                        String rawString = object.replace("last(", "").replace(")", "");
                        JSONObject json = new JSONObject(rawString);

                        JSONArray jsonLasts = json.getJSONArray("items");

                        int max = jsonLasts.length();

                        List<Song> songs = new ArrayList<>();

                        for (int i = 0; i < max; i++) {
                            songs.add(gson.fromJson(jsonLasts.getJSONObject(i).toString(), Song.class));
                        }

                        // Any single item that Gson cannot map aborts the loop, so the caller gets
                        // either the full list or an error.
                        callBack.loaded(songs);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });

    }

    /**
     * Fetches one page of posts for a category; param and page are joined into the query string
     * without encoding, so values with spaces or ampersands change the request.
     */
    public void getListNews(final ServiceManagerHandler<NewsModel> listHandsetHandler, String param, String page) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            listHandsetHandler.error("no internet");
            return;
        }

        Log.e("URL NEWS ", ServiceManager.url_news);

        // Built per call from the arguments; for example, param "musica" and page "2" request
        // categoria=musica&page=2.
        String url_categoria = "http://www.infinita.cl/rss/?json=category_post&categoria="+param+"&page="+page;

        this.aq.ajax(url_categoria, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {

                        List<NewsModel> listNews = new ArrayList<>();


                        JSONArray lista = object.getJSONArray("posts");
                        int max = lista.length();
                        for (int i = 0; i < max; i++) {
                            JSONObject data;
                            // Per-item catch: an entry that cannot be read or mapped is skipped,
                            // and the remaining posts are still delivered.
                            try {
                                data = lista.getJSONObject(i);
                                listNews.add(gson.fromJson(data.toString(), NewsModel.class));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // An empty posts array still ends in loaded with an empty list, unlike
                        // getListProgramas, which reports "vacia".
                        listHandsetHandler.loaded(listNews);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        listHandsetHandler.error(ex.getMessage());
                    }
                }
                else
                {
                    listHandsetHandler.error("null");
                }
            }
        });
    }

    /**
     * Fetches the fixed sports post feed and keeps only posts that carry a thumbnail_images
     * object.
     */
    public void getListDeportes(final ServiceManagerHandler<NewsModel> listHandsetHandler) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            listHandsetHandler.error("no internet");
            return;
        }

        Log.e("URL NEWS ", ServiceManager.url_deportes);

        this.aq.ajax(ServiceManager.url_deportes, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {

                        List<NewsModel> listNews = new ArrayList<>();


                        JSONArray lista = object.getJSONArray("posts");
                        int max = lista.length();
                        for (int i = 0; i < max; i++) {
                            JSONObject data;
                            try {
                                data = lista.getJSONObject(i);

                                // Throws for posts without thumbnail images, which are skipped
                                data.getJSONObject("thumbnail_images");
                                listNews.add(gson.fromJson(data.toString(), NewsModel.class));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Delivered even when every post was skipped, so an empty list here means
                        // no usable posts rather than a failure.
                        listHandsetHandler.loaded(listNews);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        listHandsetHandler.error(ex.getMessage());
                    }
                }
                else
                {
                    listHandsetHandler.error("null");
                }
            }
        });

    }

    /**
     * Keeps a post only when it has both a thumbnail_images object and a non-empty attachments
     * array; any other post is dropped silently.
     */
    public void getListEntrevistas(final ServiceManagerHandler<NewsModel> listHandsetHandler) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            listHandsetHandler.error("no internet");
            return;
        }

        Log.e("URL ENTREVISTAS ", ServiceManager.url_entrevistas);

        this.aq.ajax(ServiceManager.url_entrevistas, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {

                        List<NewsModel> listNews = new ArrayList<>();

                        JSONArray lista = object.getJSONArray("posts");
                        int max = lista.length();
                        for (int i = 0; i < max; i++) {
                            JSONObject data;
                            try {
                                data = lista.getJSONObject(i);

                                // Throws for posts without thumbnail images, which are skipped
                                data.getJSONObject("thumbnail_images");

                                NewsModel data1 = gson.fromJson(data.toString(), NewsModel.class);
                                // A post without an attachments key throws here and is skipped by
                                // the inner catch; for example, three posts where one has no
                                // attachments yield two entries.
                                if(lista.getJSONObject(i).getJSONArray("attachments").length()> 0)
                                {
                                    listNews.add(data1);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        listHandsetHandler.loaded(listNews);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        listHandsetHandler.error(ex.getMessage());
                    }
                }
                else
                {
                    listHandsetHandler.error("null");
                }
            }
        });

    }

    /**
     * Loads the program list from a top-level JSON array and reports error("vacia") instead of an
     * empty list.
     */
    public void getListProgramas(final ServiceManagerHandler<ProgramList> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        Log.e("URL PROGRAMAS ", ServiceManager.url_list_programas);

        this.aq.ajax(ServiceManager.url_list_programas, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try
                    {
                        List<ProgramList> listModel = new ArrayList<>();
                        int max = object.length();
                        for (int i = 0; i < max; i++)
                        {
                            // No per-item catch here: one element that is not an object or cannot
                            // be mapped fails the whole load with the exception message.
                            listModel.add(gson.fromJson(object.getJSONObject(i).toString(), ProgramList.class));
                        }
                        // Reached with an empty list only when the response array itself was
                        // empty.
                        if(listModel.isEmpty())
                        {
                            callBack.error("vacia");
                        }
                        else
                        {
                            callBack.loaded(listModel);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Loads up to 20 published podcast posts for the given program segment and reports "vacia"
     * when none can be mapped.
     */
    public void getDetailsPodcasts(final ServiceManagerHandler<Podcast> callBack, String program) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }
        // The program value forms a path segment before the query; for example, "manana" gives the
        // podcast base path, then manana?json=get_posts followed by the shared parameters.
        String url_details = ServiceManager.url_details_program_podcast + program + "?json=get_posts&count=20&status=published&include=title,thumbnail,url,date,categories,excerpt,attachments";
        Log.e("ails_program_podcast", url_details);

        this.aq.ajax(url_details, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {

                        List<Podcast> listNews = new ArrayList<>();

                        JSONArray lista = object.getJSONArray("posts");
                        int max = lista.length();
                        for (int i = 0; i < max; i++) {
                            JSONObject data;
                            try {
                                data = lista.getJSONObject(i);
                                listNews.add(gson.fromJson(data.toString(), Podcast.class));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Empty can mean either no posts or that every post failed mapping, since
                        // the inner catch drops failing items.
                        if(listNews.isEmpty())
                        {
                            callBack.error("vacia");
                        }
                        else
                        {
                            callBack.loaded(listNews);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Requests the post endpoint with the given id and maps its post object to NewDetailsModel;
     * getDetailsNews sends the same request.
     */
    public void getDetailsEntrevista(final ServiceManagerHandler<NewDetailsModel> callBack, String id) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }
        String url_details = "http://www.infinita.cl/rss/?json=post&idPost=" + id;
        Log.e("URL Detalle", url_details);

        this.aq.ajax(url_details, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {

                        // A response without a post object throws here, and the caller gets the
                        // exception message rather than "null".
                        NewDetailsModel newDetailsModel = gson.fromJson(object.getJSONObject("post").toString(), NewDetailsModel.class);
                        callBack.loaded(newDetailsModel);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Metodo para consultar a traves de la API los detalles de una noticia.
     * @param callBack
     * @param id Id de la noticia.
     */
    public void getDetailsNews(final ServiceManagerHandler<NewDetailsModel> callBack, String id) {
        // Offline checks come before the id is used, so an offline call never builds the URL.
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }
        final String url_details = "http://www.infinita.cl/rss/?json=post&idPost=" + id;
        Log.e("URL Detalle", url_details);

        this.aq.ajax(url_details, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {

                        // No status field is checked; any 200-or-not body with a post object is
                        // mapped and delivered.
                        callBack.loaded(gson.fromJson(object.getJSONObject("post").toString(), NewDetailsModel.class));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Loads a single news post from a separate API host and maps it to the list model NewsModel
     * rather than NewDetailsModel.
     */
    public void getDetailsNews2(final ServiceManagerHandler<NewsModel> callBack, String id) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }
        final String url_details = "http://vivo.436.cl/app/api/?json=get_post&id="+id+"&status=published&category_slug=noticias&include=title,thumbnail,url,date,categories,excerpt,content";
        Log.e("URL Detalle  Noticias ", url_details);

        this.aq.ajax(url_details, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {
                        // Unlike the other detail methods, this checks the response status; a
                        // value other than "ok" in any letter case gives error("error").
                        if(object.getString("status").equalsIgnoreCase("ok"))
                        {
                            callBack.loaded(gson.fromJson(object.getJSONObject("post").toString(), NewsModel.class));
                        }
                        else
                        {
                            callBack.error("error");
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Resolves a video id to its HLS stream address, delivered as a String, or to "NOOK" when the
     * response has no video.hls field.
     */
    public void getURLVideo(final ServiceManagerHandler<String> callBack, String id) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        // The callback query parameter makes the service return JSONP padded with that name, which
        // is why the body is fetched as text.
        String url = "https://api.rudo.video/api/getvideo/"+id+"?callback=lala";

        this.aq.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                if(object!=null)
                {
                    try{
                        String urlPlay;
                        // Removes the padding named in the request, turning name({...}) into
                        // {...}; the two prefixes must stay in step.
                        String rawString = object.replace("lala(", "").replace(")", "");
                        JSONObject json = new JSONObject(rawString);

                        // Each missing level, first video and then hls, is reported as "NOOK",
                        // kept apart from parse failures ("Error 1") and a missing body ("Error
                        // 2").
                        if(json.has("video"))
                        {
                            if(json.getJSONObject("video").has("hls"))
                            {
                                if (json.getJSONObject("video").getString("hls") != null)
                                {
                                    urlPlay = json.getJSONObject("video").getString("hls");
                                    callBack.loaded(urlPlay);
                                }
                                else
                                {
                                    callBack.error("NOOK");
                                }
                            }
                            else
                            {
                                callBack.error("NOOK");
                            }
                        }
                        else
                        {
                            callBack.error("NOOK");
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error("Error 1");
                    }
                }
                else
                {
                    callBack.error("Error 2");
                }
            }
        });
    }

    /**
     * Loads contest posts as NewsModel items and reports "vacia" for an empty feed instead of
     * delivering an empty list.
     */
    public void getConcursos(final ServiceManagerHandler<NewsModel> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        this.aq.ajax(ServiceManager.url_concursos, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try
                    {
                        List<NewsModel> listModel = new ArrayList<>();
                        JSONArray json = object.getJSONArray("posts");
                        int max = json.length();
                        for (int i = 0; i < max; i++)
                        {
                            // No per-item catch, so one post that cannot be mapped fails the whole
                            // load.
                            listModel.add(gson.fromJson(json.getJSONObject(i).toString(), NewsModel.class));
                        }
                        if(listModel.size()==0)
                        {
                            callBack.error("vacia");
                        }
                        else
                        {
                            callBack.loaded(listModel);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Appends the id to the contest detail prefix and maps the response's post object, with no
     * status check.
     */
    public void getDetailsConcurso(final ServiceManagerHandler<NewDetailsModel> callBack, String id) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }
        String url_details = ServiceManager.url_details_concurso + id;
        this.aq.ajax(url_details, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try {
                        NewDetailsModel newDetailsModel = gson.fromJson(object.getJSONObject("post").toString(), NewDetailsModel.class);
                        callBack.loaded(newDetailsModel);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Loads agenda posts with the same parsing as getConcursos, except that an empty feed is
     * delivered as an empty list.
     */
    public void getAgenda(final ServiceManagerHandler<NewsModel> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }
        this.aq.ajax(ServiceManager.url_agenda, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try
                    {
                        List<NewsModel> listModel = new ArrayList<>();
                        JSONArray json = object.getJSONArray("posts");
                        int max = json.length();
                        for (int i = 0; i < max; i++)
                        {
                            listModel.add(gson.fromJson(json.getJSONObject(i).toString(), NewsModel.class));
                        }
                        // Any mapping failure in the loop above skips this call, and the caller
                        // gets the exception message instead.
                        callBack.loaded(listModel);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Loads menu categories from the URL held in the cached Media when one is set, otherwise from
     * the default category endpoint.
     */
    public void getMenuCategoria(final ServiceManagerHandler<MenuCategoria> callBack) {
        if(!SystemUtils.isNetworkAvailable(this.activity))
        {
            callBack.error("no internet");
            return;
        }

        String url;

        // The choice is made when this method is called, so a getMedia response that arrives later
        // does not affect a request already sent.
        if(this.media!= null && !this.media.getMenuCat().isEmpty())
        {
            url = this.media.getMenuCat();
        }
        else
        {
            url = ServiceManager.url_menu_categoria;
        }

        this.aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if(object!=null)
                {
                    try
                    {
                        // A non-200 code reports "error" even when a body was parsed, while a 200
                        // body without a categories array throws and reports its message.
                        if(status.getCode() == HttpURLConnection.HTTP_OK)
                        {
                            List<MenuCategoria> listModel = new ArrayList<>();
                            int max = object.getJSONArray("categories").length();
                            for (int i = 0; i < max; i++)
                            {
                                listModel.add(gson.fromJson(object.getJSONArray("categories").getJSONObject(i).toString(), MenuCategoria.class));
                            }

                            callBack.loaded(listModel);
                        }
                        else
                        {
                            callBack.error("error");
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callBack.error(ex.getMessage());
                    }
                }
                else
                {
                    callBack.error("null");
                }
            }
        });
    }

    /**
     * Callback base class with no-op defaults; callers override the loaded form that matches the
     * method they call, since list loaders use loaded(List) and single-result loaders use
     * loaded(T).
     */
    public static abstract class ServiceManagerHandler<T>
    {
        /**
         * Used for single results such as SongNow, Media, details, and the String results of
         * getStatusAPP and getURLVideo.
         */
        public void loaded(T result) {

        }

        /**
         * Used by getSignal, getInfoLast and the post, program, podcast and category list loaders;
         * overriding only loaded(T) makes these results vanish.
         */
        public void loaded(List<T> result) {

        }

        /**
         * Receives either a fixed tag such as "no internet", "null", "error" or "vacia", or an
         * exception message that may itself be null.
         */
        public void error(String error) {

        }
    }
}
