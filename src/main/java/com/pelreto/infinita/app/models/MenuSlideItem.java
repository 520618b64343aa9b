/*
 * Describes one row of a slide-out menu. The int type field holds one of the ITEM_* kinds, and
 * four constructors set name, value and type, optionally adding an icon and then either a
 * DelegateColor or a slug. Fields that the chosen constructor does not set keep their Java
 * defaults: null for the strings and the delegate, 0 for position and false for is_selected. The
 * icon field instead defaults to -1.
 */
package com.pelreto.infinita.app.models;

import com.pelreto.infinita.app.delegate.DelegateColor;

public class MenuSlideItem {
    /**
     * Row kinds stored in type, with values running from -1 to 6. Neither the constructors nor
     * setType check the value, so any int can end up in type.
     */
    public static final int ITEM_FIRST = -1;
    public static final int ITEM_USER_PROFILE = 0;
    public static final int ITEM_ROW_SIMPLE = 1;
    public static final int ITEM_ROW_CUSTOM = 2;
    public static final int ITEM_SEPARATED = 3;
    public static final int ITEM_FOOTER = 4;
    public static final int ITEM_SELECTION = 5;
    public static final int ITEM_PUBLISH = 6;
    /**
     * subValueItem and imageItem are never set by a constructor; they stay null until their
     * setters are called.
     */
    private String nameItem;
    private String subValueItem;
    private String valueItem;
    private String imageItem;
    private int type;
    /**
     * The -1 stays when the three-argument constructor is used, or until setIcon replaces it, so
     * -1 marks a row built without an icon.
     */
    private int icon = -1;
    private DelegateColor colorDelegate;
    private String slug;
    /**
     * No constructor sets this flag; it is false until setIs_selected(true) is called.
     */
    private boolean is_selected;
    /**
     * No constructor sets this either; it stays 0 until setPosition is called.
     */
    private int position;

    public MenuSlideItem(String nameItem, String valueItem, int type) {
        this.nameItem = nameItem;
        this.valueItem = valueItem;
        this.type = type;
    }

    public MenuSlideItem(String nameItem, String valueItem, int type, int icon) {
        this.nameItem = nameItem;
        this.valueItem = valueItem;
        this.type = type;
        this.icon = icon;
    }

    public MenuSlideItem(String nameItem, String valueItem, int type, int icon, DelegateColor colorDelegate) {
        this.nameItem = nameItem;
        this.valueItem = valueItem;
        this.type = type;
        this.icon = icon;
        this.colorDelegate = colorDelegate;
    }

    /**
     * This constructor and the DelegateColor one are alternatives: each leaves the other's field
     * null. A row that needs both must call setColorDelegate or setSlug afterwards.
     */
    public MenuSlideItem(String nameItem, String valueItem, int type, int icon, String slug) {
        this.nameItem = nameItem;
        this.valueItem = valueItem;
        this.type = type;
        this.icon = icon;
        this.slug = slug;
    }

    public String getNameItem() {
        return nameItem;
    }

    public void setNameItem(String nameItem) {
        this.nameItem = nameItem;
    }

    public String getValueItem() {
        return valueItem;
    }

    public void setValueItem(String valueItem) {
        this.valueItem = valueItem;
    }

    public String getImageItem() {
        return imageItem;
    }

    public void setImageItem(String imageItem) {
        this.imageItem = imageItem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSubValueItem() {
        return subValueItem;
    }

    public void setSubValueItem(String subValueItem) {
        this.subValueItem = subValueItem;
    }

    public DelegateColor getColorDelegate() {
        return colorDelegate;
    }

    public void setColorDelegate(DelegateColor colorDelegate) {
        this.colorDelegate = colorDelegate;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
