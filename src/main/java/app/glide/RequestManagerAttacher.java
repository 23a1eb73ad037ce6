/*
 * Defers registering a RequestManager with a Lifecycle: running this Runnable adds the held
 * manager as a listener of the held lifecycle.
 */
package app.glide;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;

public class RequestManagerAttacher implements Runnable {
  public final RequestManager requestManager;
  public final Lifecycle lifecycle;

  public RequestManagerAttacher(RequestManager requestManager, Lifecycle lifecycle) {
    this.requestManager = requestManager;
    this.lifecycle = lifecycle;
  }

  @Override
  public void run() {
    // Registration happens only when run is called, not at construction.
    lifecycle.addListener(requestManager);
  }
}
