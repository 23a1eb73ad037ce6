/*
 * Builds playback events for one PlaybackMonitor session and sends them through EventDispatcher.
 * Start, delivery and underrun events each carry codes 141, 144 and 143 respectively. Each payload
 * holds the delivery type value, 0 and the URL id, plus the session's state parameters and a time
 * offset from the caller. sendStartEvent also resets the session's playback and error timing
 * before it sends.
 */
package app.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.lannebex.vdc.EventsFactory;
import com.lannebex.vdc.Monitor;
import com.lannebex.vdc.MonitorUtils;

import app.util.Utils;

public final class EventSender {
   /**
    * Source of the URL id in every event; getUrlId returns 0 while it is null.
    */
   public String lastUrl = null;
   public String recordingId;
   public Context context;
   public PlaybackMonitor session;

   @Deprecated
   public Monitor.Status sendStartEvent(String url, Monitor.DeliveryType deliveryType, long timeOffset) {
      // Runs only if playback is active and the URL is valid for the delivery type. Otherwise it
      // logs the arguments and returns ERROR without touching the session.
      if (this.session.playbackState.active && MonitorValidator.validateUrlMethod(url, deliveryType)) {
         this.session.playbackState.sourceUrl = url;
         // A held event goes out once, after sourceOffset is set to -1, and is then cleared so it
         // cannot be sent twice.
         if(this.session.playbackState.pendingEvent != null) {
            this.session.playbackState.sourceOffset = -1L;
            EventDispatcher.getInstance().dispatch(this.session.playbackState.pendingEvent);
            this.session.playbackState.pendingEvent = null;
         }

         // Resets timing for the new source: media time 0, speed 1.0 and the progress clock set to
         // now.
         this.session.playbackState.lastMediaTime = 0L;
         this.session.playbackState.deliveryType = deliveryType;
         this.session.errorState.lastEventTime = 0L;
         this.session.playbackState.playbackSpeed = 1.0F;
         this.session.playbackState.lastProgressTime = System.currentTimeMillis();
         this.session.playbackState.positionOffset = 0L;
         // Non-PVR media take the hash of pendingSource when it is not empty and otherwise derive
         // the offset from the URL. PVR media always get -1.
         if(this.session.playbackState.mediaType != Monitor.MediaType.PVR) {
            if(!TextUtils.isEmpty(this.session.playbackState.pendingSource)) {
               this.session.playbackState.sourceOffset = MonitorUtils.fnvHash(this.session.playbackState.pendingSource);
            } else {
               this.session.playbackState.setSourceOffset(url, -1L);
            }
         } else {
            this.session.playbackState.sourceOffset = -1L;
         }

         long params = deliveryType.getValue();
         EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(this.context, this.session.sessionConfig, 141, new long[]{params, 0L, this.getUrlId()}, this.session.getStateParams(), timeOffset));
         // The session is marked active only after the start event has been dispatched.
         this.session.active = true;
         return Monitor.Status.OK;
      } else {
         EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatPair("url:", url), "method:" + deliveryType);
         return Monitor.Status.ERROR;
      }
   }

   public long getUrlId() {
      String lastUrl = this.lastUrl;
      // The same URL always gives the same id, so events from one source can be grouped.
      return lastUrl != null ? MonitorUtils.fnvHash(lastUrl) : 0L;
   }

   @Deprecated
   public Monitor.Status sendDeliveryEvent(Monitor.DeliveryType deliveryType, long timeOffset) {
      long deliveryValue = 0L;
      // A null delivery type sends 0 as the first parameter instead of failing.
      if(deliveryType != null) {
         deliveryValue = deliveryType.getValue();
      }

      EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(this.context, this.session.sessionConfig, 144, new long[]{deliveryValue, 0L, this.getUrlId()}, this.session.getStateParams(), timeOffset));
      return Monitor.Status.OK;
   }

   @Deprecated
   public Monitor.Status sendUnderrunEvent(Monitor.DeliveryType deliveryType, long timeOffset) {
      // While settling, the underrun is dropped but still returns OK to the caller.
      if(this.session.playbackState.settling) {
         return Monitor.Status.OK;
      } else {
         EventLogger.logInfo(this.context, this.session.sessionConfig, "Event add: data_underrun", new String[]{"method=" + deliveryType});
         long deliveryValue = 0L;
         if(deliveryType != null) {
            deliveryValue = deliveryType.getValue();
         }

         EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(this.context, this.session.sessionConfig, 143, new long[]{deliveryValue, 0L, this.getUrlId()}, this.session.getStateParams(), timeOffset));
         return Monitor.Status.OK;
      }
   }

   public EventSender(Context context, PlaybackMonitor session) {
      this.context = context;
      this.session = session;
   }
}
