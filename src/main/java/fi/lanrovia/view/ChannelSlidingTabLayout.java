package fi.lanrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.displaybitmaps.util.ImageFetcher;

import java.util.List;

import fi.lanrovia.hbx.api.client.datasource.EpgCollectionPagerAdapter;

/**
 * Tabs for the pages of the program guide: each tab shows the logos of the channels on its page,
 * side by side, in the tab's image view.
 */
public class ChannelSlidingTabLayout extends SlidingTabLayout {

    private int imageViewId;
    private ImageFetcher imageFetcher;

    public ChannelSlidingTabLayout(Context context) {
        super(context);
    }

    public ChannelSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The logos go into the ImageView imageId of the tab view, loaded with the fetcher. */
    public void setCustomImageView(int imageId, ImageFetcher fetcher) {
        imageViewId = imageId;
        imageFetcher = fetcher;
    }

    @Override
    protected void populateTab(View tabView, PagerAdapter adapter, int position) {
        ImageView logo = tabView.findViewById(imageViewId);
        if (logo == null || imageFetcher == null || !(adapter instanceof EpgCollectionPagerAdapter)) {
            return;
        }
        List<String> images = ((EpgCollectionPagerAdapter) adapter).getPageImages(position);
        ViewGroup parent = (ViewGroup) logo.getParent();
        ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
        // The logos of the page stand in a row where the single image view was.
        LinearLayout row = new LinearLayout(getContext());
        parent.addView(row, parent.indexOfChild(logo), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.removeView(logo);
        for (int i = 0; i < images.size(); i++) {
            ImageView image = i == 0 ? logo : new ImageView(getContext());
            image.setScaleType(logo.getScaleType());
            row.addView(image, new LinearLayout.LayoutParams(logoParams.width, logoParams.height));
            imageFetcher.loadImage(images.get(i), image);
        }
    }
}
