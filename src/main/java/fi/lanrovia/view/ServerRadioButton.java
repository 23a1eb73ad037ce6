/*
 * Radio button that, when inflated with attributes, shows StringService's text for the resource id
 * in android:text rather than the resource's own value. The Context-only constructor leaves the
 * text unset.
 */
package fi.lanrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import fi.lanrovia.hbx.api.hal.data.StringService;

public class ServerRadioButton extends androidx.appcompat.widget.AppCompatRadioButton {
    public ServerRadioButton(Context context) {
        super(context);
    }

    public ServerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.text
        });
        // Index 0 matches the only attribute requested; a literal or missing text yields id 0,
        // which still goes to getText.
        int id = a.getResourceId(0, 0);
        String text = StringService.Companion.getText(context, id);
        // Called after the superclass constructor, so it replaces the text that super set from the
        // layout.
        setText(text);
        a.recycle();
    }

    public ServerRadioButton(Context context, AttributeSet attrs, int defStyle) {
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
