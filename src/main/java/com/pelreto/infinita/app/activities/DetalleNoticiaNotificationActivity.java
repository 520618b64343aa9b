/*
 * Shows one news item whose id arrives in the launching intent's "id" extra. onCreate keeps the
 * main layout, sets up the WebView and asks ServiceManager for the item; the loaded callback
 * copies its fields into this activity and calls loadData. loadData fills an HTML string resource
 * with the formatted date and content and loads it into the WebView, then wires the header image
 * and the back and share buttons. Full-screen video from the page swaps the content view for a
 * black landscape container and back, through the shared mCustomView, mCustomViewCallback and
 * mCustomViewContainer fields.
 */
package com.pelreto.infinita.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.models.NewsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetalleNoticiaNotificationActivity extends Activity {

    /**
     * When the whole content equals this value, loadData renders it with the two-argument
     * html_noticia_2 template.
     */
    public static final String key_word = "vrudo";
    private TextViewCustom title_text;
    private WebView webView;
    private ImageView image_noticia;
    private ImageView icon_share;
    private RelativeLayout wrapper_header;
    private View contentViewLayout;
    private ProgressBar progressBar;
    /**
     * Chooses the template in loadData: null or empty selects html_noticia_2, anything else
     * selects html_noticia, which also shows this value and the title and hides the native header.
     * The loaded callback always sets it to "".
     */
    private String rudo_key;
    /**
     * Parses the item's date; the text must match this pattern up to the seconds, otherwise parse
     * throws ParseException and loadData takes its catch branch. hh is the 12-hour clock field.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Display form: two-digit day, full month name in the device's default locale, four-digit
     * year.
     */
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * These fields start empty and are overwritten by the loaded callback before loadData reads
     * them.
     */
    private String url_image = "";
    private String content = "";
    private String date_string = "";
    private String title = "";
    private String url = "";

    /**
     * Bundle.getString returns null when the "id" extra is absent, and that null is passed on to
     * the request.
     */
    private String id_news = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and kept in a field, so hideCustomView can put back the same
        // view tree after a video has replaced the content view.
        contentViewLayout = getLayoutInflater().inflate(R.layout.activity_detalle_noticia, null);
        setContentView(contentViewLayout);

        title_text = findViewById(R.id.title);
        wrapper_header = findViewById(R.id.header);
        progressBar = findViewById(R.id.progress);
        // The spinner stays visible until the request ends in loaded or error.
        progressBar.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webview);
        // JavaScript and DOM storage are on for embedded content; the page itself does not scroll
        // or show scroll bars.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client until loadData installs one that handles full-screen views.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);

        // Without extras no request is sent, so the spinner keeps turning and the page stays
        // blank.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            id_news = getIntent().getExtras().getString("id");
            ServiceManager serviceManager = new ServiceManager(DetalleNoticiaNotificationActivity.this);

            serviceManager.getDetailsNews2(new ServiceManager.ServiceManagerHandler<NewsModel>(){
                @Override
                public void loaded(NewsModel data) {
                    super.loaded(data);
                    // The data fields must be filled before loadData, which reads them instead of
                    // taking parameters.
                    progressBar.setVisibility(View.GONE);

                    // A post without a full image gets no header image.
                    url_image = data.getThumbnailImages() != null && data.getThumbnailImages().getFull() != null
                            ? data.getThumbnailImages().getFull().getUrl() : "";
                    content = data.getContent();
                    title = data.getTitle();
                    date_string = data.getDate();
                    url = data.getUrl();
                    // With an empty key, loadData renders through html_noticia_2 unless date
                    // parsing fails.
                    rudo_key = "";

                    loadData();

                }

                @Override
                public void error(String responseApi) {
                    super.error(responseApi);
                    // On failure only the spinner is hidden; the page stays empty and no message
                    // is shown.
                    progressBar.setVisibility(View.GONE);
                }
            },id_news);
        }


    }

    /**
     * Runs once the item has arrived. It chooses one of two HTML templates from content and
     * rudo_key, fills it with the parsed date (or the current time) and the content, and loads it
     * with no base URL.
     */
    private void loadData(){

        // Html.fromHtml turns entities and tags in the title into styled text.
        if(title != null) {
            title_text.setText(Html.fromHtml(title));
        }

        ImageView back_btn = findViewById(R.id.ic_back);
        image_noticia = findViewById(R.id.image);
        icon_share = findViewById(R.id.ic_share);
        // Forwards full-screen enter and exit to showCustomView and hideCustomView; an exception
        // there is printed and swallowed so the WebView callback does not crash the activity.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                try {
                    hideCustomView();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                try {
                    showCustomView(view, callback);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public View getVideoLoadingProgressView()
            {
                // A new spinner is the loading view while a video buffers: the WebView adds it to
                // its own container.
                return new ProgressBar(DetalleNoticiaNotificationActivity.this);
            }
        });

        // Current time, used as the display date when the parsed date is null.
        Date date = new Date();
        try {

            // On success parse returns a date; text that does not match the pattern throws
            // instead, jumping to the catch below.
            Date date_parsed = dateFormat.parse(date_string);

            if(content!=null) {
                // Gives protocol-relative giphy sources an explicit https scheme, as the page has
                // no base URL to lend one.
                content = content.replace("//giphy", "https://giphy");
                if (content.contentEquals(key_word)) {
                    // Single & evaluates every operand. With a null title or date_string neither
                    // branch runs and the WebView stays empty.
                    if (date_parsed != null & title != null & date_string != null) {
                        // html_noticia_2 takes its arguments in this order: formatted date, then
                        // content.
                        String data = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date_parsed), content);
                        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    } else if (date_parsed == null & title != null & date_string != null) {
                        String data = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), content);
                        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    }
                } else  if(rudo_key!=null){

                    if(rudo_key.isEmpty()){

                        if (date_parsed != null & title != null & date_string != null) {
                            String data = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date_parsed), content);
                            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                        } else if (date_parsed == null & title != null & date_string != null) {
                            String data = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), content);
                            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                        }

                    }else{

                        if (date_parsed != null & title != null & date_string != null) {
                            // html_noticia takes four arguments in order: key, formatted date,
                            // title, content. The page carries the title itself, so the native
                            // header is hidden.
                            String data = String.format(getResources().getString(R.string.html_noticia),rudo_key, dateFormat2.format(date_parsed),title, content);
                            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                            wrapper_header.setVisibility(View.GONE);
                        } else if (date_parsed == null & title != null & date_string != null) {
                            String data = String.format(getResources().getString(R.string.html_noticia), rudo_key, dateFormat2.format(date),title ,content);
                            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                            wrapper_header.setVisibility(View.GONE);
                        }
                    }

                }else {
                    if (date_parsed != null & title != null & date_string != null) {
                        String data = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date_parsed), content);
                        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    } else if (date_parsed == null & title != null & date_string != null) {
                        String data = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), content);
                        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
            if(content!=null & title != null & date_string != null) {
                content = content.replace("//giphy", "https://giphy");
                String data = String.format(getResources().getString(R.string.html_noticia), rudo_key, dateFormat2.format(date), title, content);
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                wrapper_header.setVisibility(View.GONE);
            }

        }

        // Picasso fetches asynchronously into the header image; an empty or null url leaves the
        // image as the layout set it.
        if(url_image!=null && !url_image.isEmpty()) {
            Picasso.get().load(url_image).into(image_noticia);
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        icon_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(title!=null && url!=null) {
                    // fromHtml followed by toString strips markup so the shared text is plain.
                    share(Html.fromHtml(title).toString(), url);
                }else{
                    Toast.makeText(DetalleNoticiaNotificationActivity.this,"No se puede compartir esta noticia",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds one ACTION_SEND intent per installed activity whose package is in
     * getShareApplication, each pinned to that package, and opens a chooser limited to them.
     */
    private void share(String title, String url) {

        try {

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            // Every activity that accepts plain-text ACTION_SEND; when none exist nothing happens
            // and no message appears.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()){
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    // Package names are lowercased before they are compared with the list and used
                    // as the intent's package.
                    if (getShareApplication().contains(info.activityInfo.packageName.toLowerCase())) {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, title);
                        // The shared text carries the title and the url; the title is also the
                        // subject.
                        targetedShare.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT, title);
                        targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                        targetedShareIntents.add(targetedShare);
                    }
                }
                // The first matching intent becomes the chooser target and the rest are offered as
                // initial intents. If none of the listed packages is installed, the list is empty,
                // remove(0) throws, and the catch below tells the user.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Compartir mediante");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "No se puede compartir esta noticia", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new list of four package names is built on each call, once per resolved activity in the
     * share loop.
     */
    private List<String> getShareApplication(){
        List<String> stringList = new ArrayList<>();
        stringList.add("com.facebook.katana");
        stringList.add("com.twitter.android");
        stringList.add("com.google.android.gm");
        stringList.add("com.whatsapp");
        return stringList;
    }

    @Override
    public void onBackPressed() {
        // While a video is full screen, back leaves full screen instead of closing the activity.
        if (mCustomView != null) {
            hideCustomView();
        } else {
            finish();
            // onDestroy destroys the WebView again on every way out; a second destroy does nothing.
            webView.destroy();
            // Plays the slide animations for leaving this screen.
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed and paused with the activity so its page work stops while the
        // activity is hidden.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Full-screen state: mCustomView is non-null exactly while a video view is shown in place of
     * the main layout.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    /**
     * Called from the WebView's onShowCustomView. It wraps the given view in a new black
     * container, makes that container the whole content view and forces landscape; the main layout
     * stays in contentViewLayout for hideCustomView.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // 1. Stash the current state
        mCustomView = view;

        // 2. Stash the custom view callback
        mCustomViewCallback = callback;

        // 3. Add the custom view to the view hierarchy
        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCustomViewContainer = new FrameLayout(this);
        mCustomViewContainer.setLayoutParams(layoutParameters);
        mCustomViewContainer.setBackgroundResource(android.R.color.black);

        mCustomView.setBackgroundColor(Color.BLACK);

        view.setLayoutParams(layoutParameters);
        mCustomViewContainer.addView(mCustomView);
        mCustomViewContainer.setVisibility(View.VISIBLE);
        mCustomViewContainer.setBackgroundColor(Color.BLACK);

        mCustomViewCallback = callback;
        // Replacing the content view detaches the main layout, including the WebView, until
        // hideCustomView restores it.
        setContentView(mCustomViewContainer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Undoes showCustomView: forces portrait, takes the video view out of its container, tells the
     * WebView through the stored callback, clears mCustomView and sets the kept main layout as the
     * content view again.
     */
    public void hideCustomView() {
        // 1. Nothing to restore without the main layout
        if (contentViewLayout == null) {
            return;
        }

        // 2. Remove the custom view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mCustomView.setVisibility(View.GONE);

        // 4. Remove the custom view from the view hierarchy
        mCustomViewContainer.removeView(mCustomView);
        mCustomViewContainer.setVisibility(View.GONE);

        // 5. Inform the callback that the custom view has been dismissed
        mCustomViewCallback.onCustomViewHidden();

        // 6. Reset the state of the Activity
        mCustomView = null;

        // 7. Restore the old view
        contentViewLayout.setVisibility(View.VISIBLE);
        // The same inflated tree returns, so the loaded page and the header state are kept.
        setContentView(contentViewLayout);
    }
}
