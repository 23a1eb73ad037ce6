package fi.lanrovia.hbx.api.client.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An API 19 implementation of the {@link SystemUiHider} utility class.
 *
 *
 * @see SystemUiHiderBase
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SystemUiHiderKitKat extends SystemUiHiderBase {

  /**
   * Flags passed to setSystemUiVisibility by hide(); built up once in the constructor.
   */
  public int hideFlags = 0;

  /**
   * Creates a new instance.
   *
   * @param activity The activity whose window's system UI should be controlled by this class.
   * @param anchorView The view on which {@link View#setSystemUiVisibility(int)} will be called.
   * @param flags Flags that can be used to adjust various behaviors of the system UI.
   */
  public SystemUiHiderKitKat(AppCompatActivity activity, View anchorView, int flags) {
    super(activity, anchorView, flags);

    // Clears whatever show flags the base constructor set, so show() starts from immersive sticky
    // alone.
    mShowFlags = 0;
    hideFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    mShowFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    // Bit 2 of the caller's flags asks for fullscreen layout: content is laid out behind the
    // status bar, and hide() also hides it.
    if ((mFlags & 2) != 0) {
      mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_FULLSCREEN;
      mTestFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    // Mask 6 tests bits 2 and 4, so a fullscreen request alone also hides navigation; either bit
    // is enough.
    if ((mFlags & 6) != 0) {
      hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      mTestFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
  }

  @Override
  public boolean isVisible() {
    return mVisible;
  }

  @Override
  public void setup() {
    super.setup();
    mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
  }

  /**
   * Calls the listener before mVisible is updated, so a listener that reads isVisible() still sees
   * the old state.
   */
  @Override
  public void show() {
    mAnchorView.setSystemUiVisibility(mShowFlags);
    mOnVisibilityChangeListener.onVisibilityChange(true);
    mVisible = true;
  }

  @Override
  public void hide() {
    mAnchorView.setSystemUiVisibility(hideFlags);
    mOnVisibilityChangeListener.onVisibilityChange(false);
    mVisible = false;
  }
}
