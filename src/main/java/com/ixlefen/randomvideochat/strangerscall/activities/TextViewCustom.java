/*
 * A TextView that marks itself selected and, when inflated from XML with a fontName attribute,
 * sets its typeface from that font file in the app's assets. Each constructor calls
 * applyCustomFont after super. The code-only constructor passes null attrs, so it is selected but
 * keeps the default font.
 */
package com.ixlefen.randomvideochat.strangerscall.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixlefen.randomvideochat.strangerscall.R;

public class TextViewCustom extends TextView{

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {
        setSelected(true);
        // Layout previews and views built without XML attributes skip the font lookup, but
        // setSelected above still runs for them.
        if (isInEditMode() || attrs == null){
            return;
        } else {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MyTextView);
            // the font file name under assets/fonts
            String fontName = ta.getString(R.styleable.MyTextView_fontName);
            if (fontName != null){
                setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/" + fontName));
            }
            // The TypedArray is recycled only after the last read from it.
            ta.recycle();
        }
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public TextViewCustom(Context context) {
        super(context);
        applyCustomFont(null);

    }
}
