/*
 * Routes each monitoring event to the queue in MonitorEvents. dispatch enqueues an event only if
 * the app is in the foreground, the event is not null and its name is not empty. The event carries
 * its own context and config.
 */
package app.monitor;

import android.text.TextUtils;

import com.lannebex.vdc.SendEvent;

public final class EventDispatcher {
   public static EventDispatcher getInstance() {
      return EventDispatcher.InstanceHolder.INSTANCE;
   }

   public void dispatch(SendEvent event) {
      // Starts as true, so events still go out when Foreground is not set up or reading it throws
      // a NullPointerException.
      boolean foreground = true;

      try {
         Foreground instance = Foreground.instance;
         if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke at least once with parameterised init/get");
         }
         foreground = instance.foreground;
      } catch (IllegalStateException e) {
         ;
      } catch (NullPointerException e) {
         ;
      }

      if(foreground && event != null) {
         if(!TextUtils.isEmpty(event.name)) {
            MonitorEvents.enqueueEvent(event.context, event.config, event);
         }
      }
   }

   /**
    * INSTANCE is built when this holder class is first initialised, which the JVM does once.
    */
   public static final class InstanceHolder {
      public static final EventDispatcher INSTANCE = new EventDispatcher();
   }
}
