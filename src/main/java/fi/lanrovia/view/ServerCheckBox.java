/*
 * Checkbox whose layout label is swapped for StringService's text looked up by the resource id
 * given in android:text. Constructing it from code alone skips that lookup.
 */
package fi.lanrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import fi.lanrovia.hbx.api.hal.data.StringService;

public class ServerCheckBox extends androidx.appcompat.widget.AppCompatCheckBox {
    public ServerCheckBox(Context context) {
        super(context);
    }

    public ServerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.text
        });
        // The default of 0 is returned when android:text is absent or is not a resource reference;
        // getText is called with it anyway.
        int id = a.getResourceId(0, 0);
        String text = StringService.Companion.getText(context, id);
        // Runs after super, so it overrides any text the superclass applied from the same
        // attribute.
        setText(text);
        a.recycle();
    }

    public ServerCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.text
        });
        int id = a.getResourceId(0, 0);
        String text = StringService.Companion.getText(context, id);
        setText(text);
        a.recycle();
    }
}
