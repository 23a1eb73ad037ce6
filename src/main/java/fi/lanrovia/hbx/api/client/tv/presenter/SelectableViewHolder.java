/*
 * Keeps a selected flag and two colors per view holder, and reapplies the matching color through
 * the subclass's updateSelectionColor whenever any of the three changes. A color of -1 counts as
 * unset.
 */
package fi.lanrovia.hbx.api.client.tv.presenter;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.leanback.widget.Presenter;

/**
 * Provides logic for selection dependent coloring with on/off options.
 */
public abstract class SelectableViewHolder extends Presenter.ViewHolder {

    public boolean selected = false;
    public @ColorInt int color = -1;
    public @ColorInt int colorSelected = -1;

    public SelectableViewHolder(View view) {
        super(view);
    }

    /**
     * Applies colorSelected when selected and color otherwise, but only if that color is set. When
     * the matching color is -1 nothing is called, so the view keeps whatever color it last had.
     * For example, selected with colorSelected -1 and color red leaves the view unchanged.
     */
    public final void refreshColor() {
        if (isSelected() && colorSelected != -1) {
            updateSelectionColor(colorSelected);
        } else if (!isSelected() && color != -1) {
            updateSelectionColor(color);
        }
    }

    public int getColor() {
        return color;
    }

    public int getColorSelected() {
        return colorSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setColor(int color) {
        this.color = color;
        this.refreshColor();
    }

    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
        this.refreshColor();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        this.refreshColor();
    }

    /**
     * Receives the color that refreshColor chose, never -1 from that path.
     */
    public abstract void updateSelectionColor(@ColorInt int color);
}
