/*
 * Maps layout resource ids and view tags to the concrete binding classes of this module.
 * getDataBinder first turns the platform layout id into a small local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then reads the root view's tag to choose between variants of one
 * layout, such as large-screen or landscape, and builds the matching binding. getLayoutId does the
 * reverse lookup from tag string to layout id, and convertBrIdToString turns BR ids back into
 * names. collectDependencies hands the runtime the library's base-adapters mapper as well, for
 * lookups this class does not cover.
 */
package fi.lanrovia.hbx.api.client;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.lanrovia.hbx.api.client.databinding.ChannelItemTopPosterBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ChannelItemWithProgramBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ChannelItemWithProgramBindingLargeImpl;
import fi.lanrovia.hbx.api.client.databinding.FragmentVodDetailBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.FragmentVodDetailBindingLandImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramBucketItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramHlistItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.ProgramMediaSimpleListItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingBucketItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingMediaSimpleListItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingMediaSimpleListItemBindingLargeImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingOptionListItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingProgramItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.RecordingRemoveOptionListItemBindingImpl;
import fi.lanrovia.hbx.api.client.databinding.VodMetadataRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so in
   * getDataBinder 0 means the layout does not belong to this module.
   */
  private static final int LAYOUT_CHANNELITEMTOPPOSTER = 1;

  private static final int LAYOUT_CHANNELITEMWITHPROGRAM = 2;

  private static final int LAYOUT_FRAGMENTVODDETAIL = 3;

  private static final int LAYOUT_PROGRAM = 4;

  private static final int LAYOUT_PROGRAMBUCKETITEM = 5;

  private static final int LAYOUT_PROGRAMHLISTITEM = 6;

  private static final int LAYOUT_PROGRAMMEDIASIMPLELISTITEM = 7;

  private static final int LAYOUT_RECORDINGBUCKETITEM = 8;

  private static final int LAYOUT_RECORDINGMEDIASIMPLELISTITEM = 9;

  private static final int LAYOUT_RECORDINGOPTIONLISTITEM = 10;

  private static final int LAYOUT_RECORDINGPROGRAMITEM = 11;

  private static final int LAYOUT_RECORDINGREMOVEOPTIONLISTITEM = 12;

  private static final int LAYOUT_VODMETADATAROW = 13;

  /**
   * Keyed by R.layout id and valued by the LAYOUT_* constants above; the static block fills it
   * with 13 entries, one per layout, matching the initial capacity.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_item_top_poster, LAYOUT_CHANNELITEMTOPPOSTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_item_with_program, LAYOUT_CHANNELITEMWITHPROGRAM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_vod_detail, LAYOUT_FRAGMENTVODDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program, LAYOUT_PROGRAM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_bucket_item, LAYOUT_PROGRAMBUCKETITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_hlist_item, LAYOUT_PROGRAMHLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_media_simple_list_item, LAYOUT_PROGRAMMEDIASIMPLELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_bucket_item, LAYOUT_RECORDINGBUCKETITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_media_simple_list_item, LAYOUT_RECORDINGMEDIASIMPLELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_option_list_item, LAYOUT_RECORDINGOPTIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_program_item, LAYOUT_RECORDINGPROGRAMITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_remove_option_list_item, LAYOUT_RECORDINGREMOVEOPTIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vod_metadata_row, LAYOUT_VODMETADATAROW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout from another module has no entry, comes back as 0, skips the switch and ends in the
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the resource folder and layout, for example
      // "layout-land/fragment_vod_detail_0". It is the only thing that tells two variants of the
      // same layout id apart.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Each case accepts only the tag strings listed for its layout; any other tag raises an
        // IllegalArgumentException that includes the tag received.
        case  LAYOUT_CHANNELITEMTOPPOSTER: {
          if ("layout/channel_item_top_poster_0".equals(tag)) {
            return new ChannelItemTopPosterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_item_top_poster is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANNELITEMWITHPROGRAM: {
          // One layout id, two tags: views inflated from the large-screen folder get
          // ChannelItemWithProgramBindingLargeImpl, views from the default folder get
          // ChannelItemWithProgramBindingImpl.
          if ("layout-large/channel_item_with_program_0".equals(tag)) {
            return new ChannelItemWithProgramBindingLargeImpl(component, view);
          }
          if ("layout/channel_item_with_program_0".equals(tag)) {
            return new ChannelItemWithProgramBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_item_with_program is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVODDETAIL: {
          if ("layout/fragment_vod_detail_0".equals(tag)) {
            return new FragmentVodDetailBindingImpl(component, view);
          }
          // The landscape folder of fragment_vod_detail gets its own binding class,
          // FragmentVodDetailBindingLandImpl, while the default folder is handled by the check
          // just above.
          if ("layout-land/fragment_vod_detail_0".equals(tag)) {
            return new FragmentVodDetailBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_vod_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRAM: {
          if ("layout/program_0".equals(tag)) {
            return new ProgramBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for program is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRAMBUCKETITEM: {
          if ("layout/program_bucket_item_0".equals(tag)) {
            return new ProgramBucketItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for program_bucket_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRAMHLISTITEM: {
          if ("layout/program_hlist_item_0".equals(tag)) {
            return new ProgramHlistItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for program_hlist_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRAMMEDIASIMPLELISTITEM: {
          if ("layout/program_media_simple_list_item_0".equals(tag)) {
            return new ProgramMediaSimpleListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for program_media_simple_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDINGBUCKETITEM: {
          if ("layout/recording_bucket_item_0".equals(tag)) {
            return new RecordingBucketItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recording_bucket_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDINGMEDIASIMPLELISTITEM: {
          // As with channel_item_with_program, the large-screen tag is checked first and the
          // default folder tag second.
          if ("layout-large/recording_media_simple_list_item_0".equals(tag)) {
            return new RecordingMediaSimpleListItemBindingLargeImpl(component, view);
          }
          if ("layout/recording_media_simple_list_item_0".equals(tag)) {
            return new RecordingMediaSimpleListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recording_media_simple_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDINGOPTIONLISTITEM: {
          if ("layout/recording_option_list_item_0".equals(tag)) {
            return new RecordingOptionListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recording_option_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDINGPROGRAMITEM: {
          if ("layout/recording_program_item_0".equals(tag)) {
            return new RecordingProgramItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recording_program_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDINGREMOVEOPTIONLISTITEM: {
          if ("layout/recording_remove_option_list_item_0".equals(tag)) {
            return new RecordingRemoveOptionListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recording_remove_option_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VODMETADATAROW: {
          // Only the television folder tag is accepted for vod_metadata_row, so a view whose tag
          // names any other folder is rejected here.
          if ("layout-television/vod_metadata_row_0".equals(tag)) {
            return new VodMetadataRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vod_metadata_row is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup or tag check.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout of this module has a case here, so a known layout with a tagged first view still
      // ends in the null return, while a missing tag still throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives the same result as an unknown tag, 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that has no entry, so ids outside 0 to 12 yield null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The library's base-adapters mapper is listed as a dependency so the runtime consults it as
    // well as this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Mirrors BR: each key is a BR constant and each value is that constant's name.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(13);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bucket");
      sKeys.put(2, "bucketIndex");
      sKeys.put(3, "channel");
      sKeys.put(4, "context");
      sKeys.put(5, "currentProgram");
      sKeys.put(6, "datetimePrinter");
      sKeys.put(7, "index");
      sKeys.put(8, "nextProgram");
      sKeys.put(9, "program");
      sKeys.put(10, "recordingTargetOption");
      sKeys.put(11, "showOnlyRadioOptions");
      sKeys.put(12, "vodMedia");
    }
  }

  /**
   * Tag string to layout id. Several tags share one id, for example both channel_item_with_program
   * tags map to R.layout.channel_item_with_program, so there are 16 keys for 13 layouts.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/channel_item_top_poster_0", R.layout.channel_item_top_poster);
      sKeys.put("layout-large/channel_item_with_program_0", R.layout.channel_item_with_program);
      sKeys.put("layout/channel_item_with_program_0", R.layout.channel_item_with_program);
      sKeys.put("layout/fragment_vod_detail_0", R.layout.fragment_vod_detail);
      sKeys.put("layout-land/fragment_vod_detail_0", R.layout.fragment_vod_detail);
      sKeys.put("layout/program_0", R.layout.program);
      sKeys.put("layout/program_bucket_item_0", R.layout.program_bucket_item);
      sKeys.put("layout/program_hlist_item_0", R.layout.program_hlist_item);
      sKeys.put("layout/program_media_simple_list_item_0", R.layout.program_media_simple_list_item);
      sKeys.put("layout/recording_bucket_item_0", R.layout.recording_bucket_item);
      sKeys.put("layout-large/recording_media_simple_list_item_0", R.layout.recording_media_simple_list_item);
      sKeys.put("layout/recording_media_simple_list_item_0", R.layout.recording_media_simple_list_item);
      sKeys.put("layout/recording_option_list_item_0", R.layout.recording_option_list_item);
      sKeys.put("layout/recording_program_item_0", R.layout.recording_program_item);
      sKeys.put("layout/recording_remove_option_list_item_0", R.layout.recording_remove_option_list_item);
      sKeys.put("layout-television/vod_metadata_row_0", R.layout.vod_metadata_row);
    }
  }
}
