/*
 * Shows the detail screen for one news item. The view is inflated and its widgets are looked up,
 * then a ServiceManager request for the current idNews fills the title, date, body text and a
 * medium-size image. The image reaches the screen through the Picasso target, which hides the
 * spinner and reveals the image, logo and margin whether or not the load succeeds. The loaded
 * model is kept in value so the share button can offer its title and URL to a fixed set of share
 * apps. Touches on the scroll view hide and show the host activity's wrapper controls.
 */
package com.pelreto.infinita.app.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.talmetec.AnalyticsManager;
import com.androidquery.AQuery;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.models.NewDetailsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class DetailFragments extends Fragment {
    public static final int TYPE_NEWS= 1;
    public static final int TYPE_ENTREVISTAS= 2;
    public static final int TYPE_CONCURSO = 3;
    private Activity activity;
    TextViewCustom date;
    TextViewCustom title;
    TextViewCustom text;
    ImageView image;
    ProgressBar progress;
    private ImageView logo;
    private ImageView margin;
    private AQuery aq;
    private ImageView buttonShare;
    /**
     * Set as soon as a load callback arrives. While it is null, the share button does nothing.
     */
    NewDetailsModel value;
    private ScrollView scrollView;
    private String idNews= "";

    /**
     * Kept in a field because Picasso holds Target objects only weakly. A local Target could be
     * collected before the bitmap arrives, and onDestroy cancels by this same instance.
     * AgendaDetailHandler loads into it as well.
     */
    Target target= new Target() {
        @Override
        public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom loadedFrom) {
            logo.setVisibility(View.VISIBLE);
            DetailFragments.this.image.setVisibility(View.VISIBLE);
            margin.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            DetailFragments.this.image.setImageBitmap(image);
            // Fades the image from transparent to opaque over 800 ms, slowing toward the end.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(DetailFragments.this.image, "alpha", 0f, 1f );
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(800);
            animatorSet.play(fadeIn);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // On failure the same views are revealed and the spinner is removed, but no bitmap is
            // set, so the image view keeps its current drawable.
            margin.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
        // Falls back to getActivity() if the passed context is null. The stored activity is later
        // used for the service call, the share package query and the HomeActivity casts.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_news, container, false);
        title = view.findViewById(R.id.title);
        date = view.findViewById(R.id.date);
        text = view.findViewById(R.id.text);
        image = view.findViewById(R.id.image_2);
        margin= view.findViewById(R.id.margin);
        progress = view.findViewById(R.id.progress);
        buttonShare = view.findViewById(R.id.button_share);
        logo = view.findViewById(R.id.logo);
        scrollView= view.findViewById(R.id.scrollView);

        title.setType(2);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The manager is built with the attached activity, so onAttach must have run first. The
        // request carries idNews as it is at this moment.
        ServiceManager manager = new ServiceManager(activity);

        manager.getDetailsNews(new ServiceManager.ServiceManagerHandler<NewDetailsModel>() {

            @Override
            public void loaded(NewDetailsModel object) {
                super.loaded(object);
                try {
                    value= object;
                    title.setText(Html.fromHtml(object.getTitle()));
                    date.setText(object.getDate());
                    // Only the part before the trailing promo text is shown
                    String[] textSplit= object.getContent().split("Corre la Voz!");
                    try {
                        // If content is exactly the phrase, split returns an empty array and this
                        // index throws, so the whole content is shown. If content starts with the
                        // phrase, the body is shown empty, since "Corre la Voz!abc" splits to ["",
                        // "abc"].
                        text.setText(Html.fromHtml(textSplit[0]));
                    } catch (Exception e){
                        e.printStackTrace();
                        text.setText(Html.fromHtml(object.getContent()));
                    }

                    // If getThumbnailImages() or getMedium() returns null, this line throws and
                    // the outer catch runs. In that case the target's callbacks never fire.
                    Picasso.get().load(object.getThumbnailImages().getMedium().getUrl()).into(target);
                    Log.e("Imagen detalle new", "-> " + object.getThumbnailImages().getFeaturedImage().getUrl());
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e("Error getDetailsNews", "-> " + e.getMessage());
                    // Only the spinner is hidden on failure. Text set before the exception stays
                    // on screen.
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(String message) {
                super.error(message);
            }
        }, idNews);

        // Listeners are attached right after the request is sent. Tapping share before a result
        // arrives does nothing, because value is still null.
        attachListener();
    }

    public void attachListener(){
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value != null) {
                    share(value.getTitle());
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                // Requires the host to be a HomeActivity, or the casts below throw
                // ClassCastException on the first down or up event. The controls hide while a
                // finger is down and return when it lifts.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ((HomeActivity)activity).hideWrapperControl();
                        break;
                    case MotionEvent.ACTION_UP:
                        ((HomeActivity)activity).showWrapperControl();
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
    }

    /**
     * Builds one ACTION_SEND intent for each resolved activity whose package is in
     * getShareApplication, then opens a chooser limited to those intents. For example, with only
     * Gmail and Twitter installed, two intents are built. The first in query order becomes the
     * chooser's base intent, and the other is passed as an extra initial choice.
     */
    private void share(String extra){
        try{
            Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
            targetedShare.setType("text/plain");

            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(targetedShare, 0);
            if (!resInfo.isEmpty()) {
                // Offer only the supported share applications
                for (ResolveInfo info : resInfo) {
                    Intent targetedShared = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShared.setType("text/plain");
                    // Package names are lowercased before comparison, so list entries must be
                    // lowercase to match.
                    if (getShareApplication().contains(info.activityInfo.packageName.toLowerCase())) {
                        targetedShared.putExtra(Intent.EXTRA_TEXT,extra);
                        if(value!= null){
                            // When value is set, its URL replaces the title as the shared text,
                            // and the title remains the subject.
                            targetedShared.putExtra(Intent.EXTRA_TEXT,value.getUrl());
                        }
                        targetedShared.putExtra(Intent.EXTRA_SUBJECT,extra);
                        targetedShared.setPackage(info.activityInfo.packageName.toLowerCase());
                        targetedShareIntents.add(targetedShared);
                    }
                }
                // If no listed app is installed, the list is empty and remove(0) throws
                // IndexOutOfBoundsException. The catch below swallows it, so no chooser opens.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Compartir mediante");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                startActivity(chooserIntent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private List<String> getShareApplication(){
        // A new list is built on every call, and share calls it once for each resolved activity.
        List<String> list= new ArrayList<>();
        list.add("com.facebook.katana");
        list.add("com.twitter.android");
        list.add("com.google.android.gm");
        return list;
    }

    /**
     * Only takes effect if called before onViewCreated, because the id is read once when the
     * request is issued. Later changes trigger no reload.
     */
    public void setIdNews(String idNews) {
        this.idNews = idNews;
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a late result from calling into the views of a destroyed fragment.
        Picasso.get().cancelRequest(target);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the current screen name on every resume, including a return from the share chooser.
        AnalyticsManager.shared.setCurrent("Noticias Detalle");
    }
}
