/*
 * Checks TextViewCustom's font handling. A font named in a layout is loaded from assets, while an
 * instance made with no attributes or with an empty attribute set keeps TextView's default
 * typeface. Every instance checked also ends up selected.
 */
package com.ixlefen.randomvideochat.strangerscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ixlefen.randomvideochat.strangerscall.activities.TextViewCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewCustomTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fontNamedInLayoutIsApplied() {
        // Inflated with no parent, so only the view tree is built and nothing is attached.
        TextView title = LayoutInflater.from(context).inflate(R.layout.activity_login, null).findViewById(R.id.title);
        assertEquals(Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-Bold.ttf"), title.getTypeface());
        assertTrue(title.isSelected());
    }

    @Test
    public void withoutAttributesTheFontIsKept() {
        Typeface plain = new TextView(context).getTypeface();
        TextViewCustom noAttrs = new TextViewCustom(context);
        assertEquals(plain, noAttrs.getTypeface());
        assertTrue(noAttrs.isSelected());
        // An empty attribute set must behave like the constructor without attributes.
        assertEquals(plain, new TextViewCustom(context, Robolectric.buildAttributeSet().build()).getTypeface());
    }
}
