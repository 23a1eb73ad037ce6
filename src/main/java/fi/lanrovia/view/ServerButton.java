/*
 * Button whose label, when inflated from a layout, is replaced by StringService's text for the
 * android:text resource id. The Context-only constructor keeps the default text.
 */
package fi.lanrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import fi.lanrovia.hbx.api.hal.data.StringService;

public class ServerButton extends androidx.appcompat.widget.AppCompatButton {
    public ServerButton(Context context) {
        super(context);
    }

    public ServerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.text
        });
        // A missing attribute or a literal string gives 0, and that 0 is still passed to getText.
        int id = a.getResourceId(0, 0);
        String text = StringService.Companion.getText(context, id);
        setText(text);
        // The TypedArray is recycled only after its value has been read.
        a.recycle();
    }

    public ServerButton(Context context, AttributeSet attrs, int defStyle) {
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
