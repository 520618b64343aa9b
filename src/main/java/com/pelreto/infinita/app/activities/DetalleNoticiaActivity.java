/*
 * Shows one news item passed in through intent extras: a title, a header image loaded with
 * Picasso, and an HTML body shown in a WebView through one of two string templates. onCreate reads
 * the extras, rewrites the body markup, picks a template from the date parse result and the rudo
 * key, and loads it. loadData then asks ServiceManager for the item's details and reloads the
 * WebView with html_noticia_2, using the date the service returns. Full-screen web video swaps the
 * activity's content view between the inflated layout and a black container, with orientation
 * forced to landscape and then back to portrait. A share button sends the title and URL to a short
 * list of allowed packages through a chooser.
 */
package com.pelreto.infinita.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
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
import com.pelreto.infinita.app.models.NewDetailsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetalleNoticiaActivity extends Activity {
	/**
	 * Compared with the exact body text after the rewrites in onCreate; an equal body takes the
	 * html_noticia_2 path.
	 */
	public static final String key_word = "vrudo";
	/**
	 * Pattern the date extra and the service date must match; text it cannot parse makes
	 * parse(String) throw ParseException, which sends onCreate to its catch branch.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * Output form of the date placed in the templates: day, full month name in the default locale,
	 * then year.
	 */
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMMM yyyy");

	private TextViewCustom title_text;
	private WebView webView;
	private ImageView image_noticia, icon_share;
	/**
	 * Black full-screen container that replaces the content view while web content is in
	 * full-screen mode.
	 */
	private FrameLayout mCustomViewContainer;
	/**
	 * Non-null exactly while a full-screen view is shown; onBackPressed and showCustomView use it
	 * to detect that mode.
	 */
	private View mCustomView;
	/**
	 * Told that the full-screen view went away, either from hideCustomView or when showCustomView
	 * refuses a second view.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private RelativeLayout wrapper_header;
	/**
	 * Kept so hideCustomView can put the normal layout back after the full-screen container
	 * replaced it.
	 */
	private View contentViewLayout;

	/**
	 * First html_noticia argument; in the try branch a null or empty value selects html_noticia_2
	 * instead.
	 */
	private String rudo_key;

	/**
	 * These defaults are overwritten when extras exist, and Bundle.getString gives null for any
	 * missing key, so each of them can end up null.
	 */
	private String url_image = "";
	private String content = "";
	private String date_string = "";
	private String title = "";
	private String url = "";
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentViewLayout = getLayoutInflater().inflate(
				R.layout.activity_detalle_noticia, null);
		setContentView(contentViewLayout);

		title_text = findViewById(R.id.title);
		wrapper_header = findViewById(R.id.header);

		if (getIntent() != null && getIntent().getExtras() != null) {
			url_image = getIntent().getExtras().getString("url_image");
			content = getIntent().getExtras().getString("content");
			title = getIntent().getExtras().getString("title");
			date_string = getIntent().getExtras().getString("date");
			url = getIntent().getExtras().getString("url");
			rudo_key = getIntent().getExtras().getString("rudo");
			id = getIntent().getExtras().getString("id");
		}

		// The title may hold HTML markup, so it is rendered through Html.fromHtml rather than set
		// as plain text.
		if (title != null) {
			title_text.setText(Html.fromHtml(title));
		}

		ImageView ic_back = findViewById(R.id.ic_back);
		image_noticia = findViewById(R.id.image);
		icon_share = findViewById(R.id.ic_share);
		webView = findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		// Replaces the plain client set just above. It forwards full-screen show and hide requests
		// to this activity and prints any exception instead of letting it leave the callback.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
				try {
					DetalleNoticiaActivity.this.hideCustomView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onShowCustomView(View view,
										 WebChromeClient.CustomViewCallback callback) {

				super.onShowCustomView(view, callback);
				try {
					DetalleNoticiaActivity.this.showCustomView(view, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A new spinner each time: the WebView adds this view to its own container.
			@Override
			public View getVideoLoadingProgressView() {
				return new ProgressBar(DetalleNoticiaActivity.this);
			}
		});

		// Starts as the current time. It keeps that value only when parse throws, so the catch
		// branch formats the current date.
		Date date = new Date();
		try {
			// A parse failure jumps straight to the catch, which skips every body rewrite below
			// except the first.
			date = dateFormat.parse(this.date_string);


            if(this.content != null) {
                // Protocol-relative links for two host prefixes become https, paragraph wrappers
                // around iframes are removed and escaped quotes are unescaped, all before the body
                // enters a template.
                this.content = this.content.replace("//giphy", "https://giphy");
                this.content = this.content.replace("//rudo", "https://rudo");
                this.content = this.content.replace("<p><iframe", "<iframe");
                this.content = this.content.replace("</iframe></p>", "</iframe>");
                this.content = this.content.replace("\\\"", "\"");
                // html_noticia (rudo key, date, title, content) is used only when content is not
                // the key word and rudo_key is non-empty; every other case uses html_noticia_2
                // (date, content).
                if(!this.content.contentEquals(key_word)){
                    if (this.rudo_key != null){
                        if(this.rudo_key.isEmpty()){
                            // Each inner branch loads a template only when title and date_string
                            // are both non-null; otherwise the WebView stays blank until
                            // loadData's reply.
                            if(date != null) {
                                //Handle the date to string and assign it to the proper way of showing our date in the header webview.
                                if((this.title != null) & (date_string != null)) {
                                    // html_noticia_2 takes two format arguments: the formatted
                                    // date and the body.
                                    String htmlText = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), this.content);
                                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                                }
                            } else {
                                /*This is notorius with the case that we don't have a date!!!!!!
                                that is sooo bad!*/

                                if((this.title != null) & (date_string != null)){
                                    String htmlText = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), this.content);
                                    webView.loadDataWithBaseURL(null, htmlText, "text/html",
                                            "UTF-8", null);
                                }

                            }
                        } else {
                            if(date != null) {
                                //Handle the date to string and assign it to the proper way of showing our date in the header webview.
                                if((this.title != null) & (date_string != null)) {
                                    // html_noticia takes four format arguments in this order: rudo
                                    // key, formatted date, title and body.
                                    String htmlText = String.format(getResources().getString(R.string.html_noticia), this.rudo_key, dateFormat2.format(date), this.title, this.content);
                                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                                    //We already show the content by treating it as html
                                    title_text.setVisibility(View.GONE);
                                }
                            } else {
                                /*This is notorius with the case that we don't have a date!!!!!!
                                that is sooo bad!*/
                                if((this.title != null) & (date_string != null)) {
                                    String htmlText = String.format(getResources().getString(R.string.html_noticia), this.rudo_key, dateFormat2.format(date), this.title, this.content);
                                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                                    //We already show the content by treating it as html
                                    title_text.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {

                        if(date != null) {
                            //Handle the date to string and assign it to the proper way of showing our date in the header webview.
                            if((this.title != null) & (date_string != null)) {
                                String htmlText = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), this.content);
                                webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                            }
                        } else {
                            /*This is notorius with the case that we don't have a date!!!!!!
                            that is sooo bad!*/

                            if((this.title != null) & (date_string != null)) {
                                String htmlText = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), this.content);
                                webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                            }
                        }
                    }
                } else {
                    if(date != null) {
                        //Handle the date to string and assign it to the proper way of showing our date in the header webview.
                        if((this.title != null) & (date_string != null)) {
                            String htmlText = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), this.content);
                            webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                        }
                    } else {
                        /*This is notorius with the case that we don't have a date!!!!!!
                        that is sooo bad!*/
                        if((this.title != null) & (date_string != null)) {
                            String htmlText = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(date), this.content);
                            webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                        }
                    }
                }
            }
		} catch (ParseException e) {
			// The date extra did not match dateFormat, and date still holds the current time. Only
			// the first link rewrite is applied here, and the four-argument html_noticia template
			// is used whatever rudo_key holds, including null or empty.
			e.printStackTrace();

            if (this.content != null) {
                if((this.title != null) & (date_string != null)){
                    this.content = this.content.replace("//giphy", "https://giphy");

                    String htmlText = String.format(getResources().getString(R.string.html_noticia), rudo_key, dateFormat2.format(date), this.title, this.content);
                    // Unlike the try branch, this path hides the whole header wrapper, not only
                    // the title text.
                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                    //We already show the content by treating it as html
                    wrapper_header.setVisibility(View.GONE);
                }
            }
        }


		// The header image is requested only for a non-empty URL; Picasso fetches it
		// asynchronously and sets it into the view.
		if (url_image != null && !url_image.isEmpty())
			Picasso.get().load(url_image).into(image_noticia);

		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Sharing needs both a title and a url; the title's HTML markup is stripped before it is
		// sent.
		icon_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title != null && url != null)
					share(Html.fromHtml(title).toString(), url);
				else
					Toast.makeText(DetalleNoticiaActivity.this,
							"No se puede compartir esta noticia",
							Toast.LENGTH_SHORT).show();
			}
		});


		// Runs after the first render, so the service reply later replaces whatever body onCreate
		// loaded.
		loadData();
	}

	/**
	 * Requests details for the current id. On success the WebView is reloaded with html_noticia_2
	 * from the service's date and the body already held in content, not any body from the model.
	 * Errors only reach the base handler.
	 */
	public void loadData(){
		ServiceManager manager = new ServiceManager(this);
		manager.getDetailsNews(new ServiceManager.ServiceManagerHandler<NewDetailsModel>(){

			@Override
			public void loaded(NewDetailsModel model) {
				super.loaded(model);

				// The ParsePosition overload of parse throws no checked exception, so the callback
				// needs no try block.
				String html = String.format(getResources().getString(R.string.html_noticia_2), dateFormat2.format(dateFormat.parse(model.getDate(), new ParsePosition(0))), content);
				webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}

			@Override
			public void error(String error) {
				super.error(error);
			}
		}, id);
	}

	/**
	 * Builds one ACTION_SEND text intent for each resolved activity whose package is in
	 * getShareApplication, then opens a chooser with the first of them as its target and the rest
	 * as initial intents. Each intent carries the title, a space and the URL as text and the title
	 * as subject; the second EXTRA_TEXT put replaces the first.
	 */
	private void share(String title, String url) {
		try {
			Intent intent;
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(share, 0);

			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Matching compares the lower-cased package name with the fixed list.
					if (getShareApplication().contains(
							info.activityInfo.packageName.toLowerCase())) {

						intent.putExtra(Intent.EXTRA_TEXT, title);
						intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						intent.setPackage(info.activityInfo.packageName
								.toLowerCase());
						targetedShareIntents.add(intent);
					}
				}

				// The first matching intent becomes the chooser's target; removing it from the
				// list keeps it from also appearing among the initial intents.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Compartir mediante");

				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));

				startActivity(chooserIntent);
			}
		} catch (Exception ex) {
			// Any failure while building or starting the chooser, such as none of the listed apps
			// being installed, is logged and told to the user.
			ex.printStackTrace();
			Toast.makeText(this, "No se puede compartir esta noticia", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fixed list of four package names allowed in the share chooser; a new list is built on each
	 * call.
	 */
	private List<String> getShareApplication() {
		List<String> list = new ArrayList<String>();
		list.add("com.facebook.katana");
		list.add("com.twitter.android");
		list.add("com.google.android.gm");
		list.add("com.whatsapp");
		return list;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full-screen video if one is shown; otherwise it closes the screen with
		// the slide transition.
		if (mCustomView != null) {
			hideCustomView();
		} else {
			finish();
			webView.destroy();
			this.overridePendingTransition(R.anim.move_left_in_activity,
					R.anim.move_right_out_activity);
		}
	}

	/**
	 * Counterpart of onPause, resuming the WebView's processing when the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the WebView with the activity stops its extra processing, such as media
		// playback, while the screen is not in the foreground.
		if (webView != null)
			webView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called by the chrome client when web content asks for full screen. It wraps the given view
	 * in a black match-parent FrameLayout, makes that the content view in place of
	 * contentViewLayout, stores the callback and locks orientation to landscape.
	 */
	public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// One params object is shared by the container and the view, so both fill the window.
		final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mCustomViewContainer = new FrameLayout(this);
		mCustomViewContainer.setLayoutParams(COVER_SCREEN_PARAMS);
		mCustomViewContainer.setBackgroundResource(android.R.color.black);
		mCustomView = view;
		mCustomView.setBackgroundColor(Color.BLACK);
		mCustomView.setLayoutParams(COVER_SCREEN_PARAMS);
		mCustomViewContainer.addView(mCustomView);
		mCustomViewContainer.setVisibility(View.VISIBLE);
		mCustomViewContainer.setBackgroundColor(Color.BLACK);
		mCustomViewCallback = callback;
		setContentView(mCustomViewContainer);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}


	/**
	 * Reverses showCustomView: it locks portrait, detaches and forgets the full-screen view, tells
	 * the web content it was hidden and restores the inflated layout. It needs showCustomView to
	 * have run first, since the view, the container and the callback are used without null checks.
	 */
	public void hideCustomView() {
		// contentViewLayout is set at the start of onCreate, so this guard only stops calls made
		// before that point.
		if (contentViewLayout == null) {
			return;
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mCustomView.setVisibility(View.GONE);
		mCustomViewContainer.removeView(mCustomView);
		mCustomViewContainer.setVisibility(View.GONE);
		mCustomViewCallback.onCustomViewHidden();
		// Clearing this lets onBackPressed finish the activity again and lets a later
		// showCustomView go ahead.
		mCustomView = null;
		contentViewLayout.setVisibility(View.VISIBLE);
		setContentView(contentViewLayout);
	}
}
