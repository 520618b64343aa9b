/*
 * Plain Button subclass whose two-argument constructor lets layouts inflate it from XML.
 */
package com.pelreto.infinita.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonCustom extends Button {

    public ButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
