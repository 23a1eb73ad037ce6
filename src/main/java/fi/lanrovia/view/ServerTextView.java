/*
 * Text view that, when built from layout attributes, replaces its text with what StringService
 * returns for the android:text resource id. The Context-only constructor keeps the default text.
 */
package fi.lanrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fi.lanrovia.hbx.api.hal.data.StringService;

public class ServerTextView extends androidx.appcompat.widget.AppCompatTextView {
    public ServerTextView(Context context) {
        super(context);
    }

    public ServerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.text
        });
        // The id falls back to 0 when the attribute is absent or holds a plain string, and 0 is
        // still looked up.
        int id = a.getResourceId(0, 0);
        String text = StringService.Companion.getText(context, id);
        setText(text);
        // The TypedArray is recycled only after its value has been read.
        a.recycle();
    }

    public ServerTextView(Context context, AttributeSet attrs, int defStyle) {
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
