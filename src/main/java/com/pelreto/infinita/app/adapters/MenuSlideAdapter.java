/*
 * Builds the rows of a slide-out menu from a list of MenuSlideItem entries, picking a layout from
 * each item's type. Each call to getView inflates a fresh layout and never reuses the recycled
 * view, so no row carries state from another. Simple and custom rows show a text, and simple rows
 * also show an icon and a selection margin. The selection row holds two checkboxes for live or
 * music mode: tapping its header opens or closes the two options with chained scale animations,
 * and tapping an option saves the choice through UserPreference and notifies the item's color
 * delegate.
 */
package com.pelreto.infinita.app.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.models.MenuSlideItem;
import com.pelreto.infinita.app.utils.UserPreference;
import com.pelreto.infinita.app.views.TextViewCustom;

import java.util.List;

/**
 * Adapter para menu
 */
public class MenuSlideAdapter  extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<MenuSlideItem> itemList;

    /**
     * Leaves the activity, inflater and list null, and getCount and getView need all three, so
     * only instances built with the two-argument constructor can be shown.
     */
    public MenuSlideAdapter() {
    }

    /**
     * Constructor
     *
     * @param activity
     * @param itemList
     */
    public MenuSlideAdapter(Activity activity, List<MenuSlideItem> itemList){
        this.activity = activity;
        this.itemList = itemList;
        // The inflater comes from the activity, so inflated rows use the activity's theme.
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        new AQuery(activity);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public MenuSlideItem getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position in the list.
        return i;
    }

    /* Margenes */
    private ImageView margin1,margin2,margin3,margin4,margin5,margin6,margin7;

    /**
     * Activar margenes
     *
     * @param position
     */
    public void hideMargin(int position){
        // Shows the one margin image tied to an odd position from 1 to 13 and hides the other six.
        // For example, position 5 makes margin3 visible and sets margins 1, 2 and 4 to 7 to gone.
        // Any other position, even or out of range, hides all seven. An exception stops the
        // remaining updates and is printed.
        try {
            if (position == 1)
                margin1.setVisibility(View.VISIBLE);
            else
                margin1.setVisibility(View.GONE);

            if (position == 3)
                margin2.setVisibility(View.VISIBLE);
            else{
                margin2.setVisibility(View.GONE);
            }

            if (position == 5)
                margin3.setVisibility(View.VISIBLE);
            else{
                margin3.setVisibility(View.GONE);
            }
            if (position == 7)
                margin4.setVisibility(View.VISIBLE);
            else{
                margin4.setVisibility(View.GONE);
            }

            if (position == 9)
                margin5.setVisibility(View.VISIBLE);
            else{
                margin5.setVisibility(View.GONE);
            }

            if (position == 11)
                margin6.setVisibility(View.VISIBLE);
            else{
                margin6.setVisibility(View.GONE);
            }

            if (position == 13)
                margin7.setVisibility(View.VISIBLE);
            else{
                margin7.setVisibility(View.GONE);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item's type decides which layout is inflated and which views get data.
        int type = itemList.get(position).getType();
        MenuSlideItem item = itemList.get(position);

        // vi and convertView are both set to the inflated view, and convertView is what gets
        // returned.
        View vi = convertView;

        switch (type) {
            /* Banner top */
            case MenuSlideItem.ITEM_FIRST:
                // The banner is inflated as it is, with no item data bound.
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_first, parent, false);
                break;
            /* Info - user */
            case MenuSlideItem.ITEM_USER_PROFILE:
                // The user profile row is inflated without binding any item data here.
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_user, parent, false);
                break;
            /* Opciones del menu */
            case MenuSlideItem.ITEM_ROW_SIMPLE:
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_row, parent, false);

                // Holds the menu label for this row.
                TextViewCustom main = convertView.findViewById(R.id.value_item_row);

                /* Márgenes */
                ImageView margen = convertView.findViewById(R.id.margin);

                // The margin marks the selected entry, so it shows only when the item is flagged
                // as selected.
                if (item.isIs_selected())
                    margen.setVisibility(View.VISIBLE);
                else
                    margen.setVisibility(View.GONE);

                /* Icono */
                ImageView icon = convertView.findViewById(R.id.icon_row);
                // -1 marks an item with no icon. The icon view is then hidden, and no background
                // is set.
                if (item.getIcon() != -1)
                    icon.setBackgroundResource(item.getIcon());
                else
                    icon.setVisibility(View.GONE);

                // The label is set only when the value is non-null and non-empty; otherwise the
                // layout's own text stays.
                try{
                    if(item.getValueItem() != null)
                        if (!item.getValueItem().isEmpty())
                            main.setText(item.getValueItem());
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                break;
            /* Publish */
            case MenuSlideItem.ITEM_PUBLISH:
                // The publish banner is inflated without binding any item data.
                vi = convertView = inflater.inflate(R.layout.publish_banner, parent, false);
                break;
            /* Selector en vivo / musica */
            case MenuSlideItem.ITEM_SELECTION:
                // This row is the live/music selector: a header with an icon and label, plus two
                // option wrappers that start collapsed.
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_select, parent, false);
                TextViewCustom mt = convertView.findViewById(R.id.value_item_row);

                /* Icono */
                ImageView icon_sw = convertView.findViewById(R.id.icon_row);
                RelativeLayout wrapper_control = convertView.findViewById(R.id.wrapper_control);
                RelativeLayout wrapper_1 = convertView.findViewById(R.id.wrapper_1);
                RelativeLayout wrapper_2 = convertView.findViewById(R.id.wrapper_2);
                // With the pivot at the top edge, the scale-Y animations open and close each
                // option from its upper edge and not from its centre.
                wrapper_1.setPivotY(0);
                wrapper_2.setPivotY(0);

                final CheckBox check_1 = convertView.findViewById(R.id.checkbox_1);
                final CheckBox check_2 = convertView.findViewById(R.id.checkbox_2);

                // Same icon rule as simple rows: -1 hides the icon.
                if (item.getIcon() != -1)
                    icon_sw.setBackgroundResource(item.getIcon());
                else
                    icon_sw.setVisibility(View.GONE);

                try{
                    if(item.getValueItem() != null)
                        if (!item.getValueItem().isEmpty())
                            mt.setText(item.getValueItem());
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                // The checkboxes start from the saved preference. Live checks the first box,
                // otherwise the second, so exactly one starts checked.
                if (UserPreference.isLive(activity)) {
                    check_1.setChecked(true);
                    check_2.setChecked(false);
                } else {
                    check_1.setChecked(false);
                    check_2.setChecked(true);
                }

                // A final reference to this row, so the header listener can find the plus/minus
                // icon inside it.
                final View rowView = convertView;
                wrapper_control.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both options gone means the row is collapsed. The icon turns to remove,
                        // the first option appears and scales from 0 to 1 over 300 ms, and only
                        // when that ends is the second option shown and scaled the same way, so
                        // they open one after the other in about 600 ms.
                        if (wrapper_1.getVisibility() == View.GONE && wrapper_2.getVisibility() == View.GONE){
                            rowView.findViewById(R.id.icon_plus).setBackgroundResource(R.drawable.ic_remove_circle_outline_black_48dp);
                            wrapper_1.setVisibility(View.VISIBLE);

                            ObjectAnimator animatorMov = ObjectAnimator.ofFloat(wrapper_1,View.SCALE_Y,0.0f,1.0f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(300);
                            animatorSet.play(animatorMov);
                            animatorSet.setInterpolator(new DecelerateInterpolator());
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The second option is made visible before its animation
                                    // starts, so it is drawn while growing.
                                    wrapper_2.setVisibility(View.VISIBLE);
                                    ObjectAnimator animatorMov = ObjectAnimator.ofFloat(wrapper_2, View.SCALE_Y, 0.0f, 1.0f);
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.setDuration(300);
                                    animatorSet.play(animatorMov);
                                    animatorSet.setInterpolator(new DecelerateInterpolator());
                                    animatorSet.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            animatorSet.start();
                        } else{
                            rowView.findViewById(R.id.icon_plus).setBackgroundResource(R.drawable.ic_add_circle_outline_black_48dp);

                            ObjectAnimator animatorMov = ObjectAnimator.ofFloat(wrapper_2,View.SCALE_Y,1.0f,0.0f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(300);
                            animatorSet.play(animatorMov);
                            animatorSet.setInterpolator(new DecelerateInterpolator());
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    wrapper_2.setVisibility(View.GONE);
                                    ObjectAnimator animatorMov = ObjectAnimator.ofFloat(wrapper_1,View.SCALE_Y,1.0f,0.0f);
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.setDuration(300);
                                    animatorSet.play(animatorMov);
                                    animatorSet.setInterpolator(new DecelerateInterpolator());
                                    animatorSet.start();
                                    animatorSet.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            // Hiding the first option at the end leaves both gone,
                                            // which is the collapsed state the next header tap
                                            // checks for.
                                            wrapper_1.setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            animatorSet.start();
                        }
                    }
                });

                wrapper_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap acts only when the live box is unchecked. Tapping the box that is
                        // already checked changes neither box nor the preference, so one of the
                        // two stays checked.
                        boolean is = !check_1.isChecked();
                        if (is) {
                            check_1.setChecked(is);
                            if (is)
                                check_2.setChecked(false);
                            else
                                check_2.setChecked(true);

                            // check_1 is now checked, so live is saved as true, then the delegate,
                            // if any, is told to switch to live.
                            UserPreference.setIsLive(activity, check_1.isChecked());
                            // The delegate is read from the item when the tap happens, so it may
                            // be null and is then skipped.
                            if(item.getColorDelegate() != null)
                                item.getColorDelegate().signalLive();
                        }
                    }
                });

                wrapper_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the live option: a tap acts only when the music box is
                        // unchecked.
                        boolean is = !check_2.isChecked();
                        if (is) {
                            check_2.setChecked(is);
                            if (is)
                                check_1.setChecked(false);
                            else
                                check_1.setChecked(true);

                            // check_1 was just cleared, so this saves live as false before
                            // signalling music.
                            UserPreference.setIsLive(activity, check_1.isChecked());
                            if(item.getColorDelegate() != null)
                                item.getColorDelegate().signalMusic();
                        }
                    }
                });


                break;
            // A custom row shows only its label, with no icon or selection margin.
            case MenuSlideItem.ITEM_ROW_CUSTOM:
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_row_custom, parent, false);
                TextViewCustom texto =  convertView.findViewById(R.id.value_item_row);

                // The label is set only when non-null and non-empty.
                try{
                    if(item.getValueItem() != null)
                        if (!item.getValueItem().isEmpty())
                            texto.setText(item.getValueItem());
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            /* Separador */
            case MenuSlideItem.ITEM_SEPARATED:
                // The separator has no data to bind.
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_separated, parent, false);
                break;
            /* Footer */
            case MenuSlideItem.ITEM_FOOTER:
                // The footer is inflated without binding data.
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_footer, parent, false);
                break;
            // Unknown types fall back to the separator layout, so any type value still yields a
            // row.
            default:
                vi = convertView = inflater.inflate(R.layout.slide_menu_item_separated, parent, false);
                break;
        }

        // This is always the view freshly inflated by the switch above, never the recycled one
        // passed in.
        return convertView;
    }

    private View.OnClickListener wrapperListener = null;

}
