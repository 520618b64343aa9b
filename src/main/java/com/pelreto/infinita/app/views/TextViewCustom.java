package com.pelreto.infinita.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose face is picked by type: 2 is the bold title face, any other type the regular one.
 */
public class TextViewCustom extends TextView {

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        setTypeface(Typeface.DEFAULT, type == 2 ? Typeface.BOLD : Typeface.NORMAL);
    }
}
