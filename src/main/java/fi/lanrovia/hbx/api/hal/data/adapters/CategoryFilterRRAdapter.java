/*
 * Supplies a list view with media categories for filtering. The list starts with the localized
 * "all" and "purchased" entries, both built in the constructor and kept in public fields.
 * Categories from HAL resources or readable representations are appended after them. Each row
 * shows the category's toString in the android.R.id.text1 view.
 */
package fi.lanrovia.hbx.api.hal.data.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator;
import fi.lanrovia.hbx.api.hal.data.StringService;
import fi.lanrovia.hbx.api.hal.datastructures.HalResource;
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterRRAdapter extends RRBaseAdapter {
  public final MediaCategory allMediaCategory;
  public final MediaCategory purchasedMediaCategory;
  public final ArrayList<MediaCategory> categories;

  public CategoryFilterRRAdapter(Context context) {
    super(context);
    allMediaCategory = new MediaCategory(StringService.Companion.getText(context, R.string.general_all));
    purchasedMediaCategory = new MediaCategory(StringService.Companion.getText(context, R.string.general_purchased));

    categories = new ArrayList<MediaCategory>();

    categories.add(allMediaCategory);
    categories.add(purchasedMediaCategory);
  }

  @Override
  public int getCount() {
    return categories.size();
  }

  @Override
  public MediaCategory getItem(int position) {
    return categories.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
  }

  @Override
  public void add(List<HalResource> moreCategories) {
    // Each resource is cast to MediaCategory, so a resource of any other type throws
    // ClassCastException.
    super.add(moreCategories);
    for (HalResource halRes : moreCategories) {
      categories.add((MediaCategory)halRes);
    }
  }

  @Override
  public void addFromReadableRepresentation(List<ReadableRepresentation> moreCategories) {
    if (moreCategories != null) {
      for (final ReadableRepresentation mCatRR : moreCategories) {
        MediaCategory dataObject = (MediaCategory)HalObjectInstantiator.Companion.getObjectFromReadableRepresentation(mCatRR);
        categories.add(dataObject);
      }
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // The layout from mMediaLayoutSelector must contain a TextView with id android.R.id.text1.
      convertView = mInflater.inflate(mMediaLayoutSelector.getLayout(), parent, false);
    }

    MediaCategory category = categories.get(position);

    TextView textView = convertView.findViewById(android.R.id.text1);

    textView.setText(category.toString());

    return convertView;
  }
}
