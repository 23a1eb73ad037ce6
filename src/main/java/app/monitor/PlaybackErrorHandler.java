/*
 * Counts playback errors and stalls for one PlaybackMonitor session and sends summary events on
 * timers. Delayed tasks run on a Handler tied to a single HandlerThread that all instances share.
 * ContinueErrorTask sends a summary and reposts itself every delay_error_continue ms.
 * ExitErrorTask sends the final summary after delay_error_exit and cancels the continue loop.
 * RetryErrorTask starts both when its retryPending flag is set. A separate Timer runs
 * SlowStartTask when playback has not begun within delay_slow_start. Summaries are skipped while
 * the session is settling.
 */
package app.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lannebex.vdc.EventsFactory;

import java.util.Timer;
import java.util.TimerTask;

public final class PlaybackErrorHandler {
   /**
    * Errors and stalls counted since the last summary. Each sent summary sets both back to 0.
    */
   public long position = 0L;
   public int stallCount = 0;
   public int errorCount = 0;
   public int pendingError = 0;
   public int pendingCount = 0;
   /**
    * Each field holds the task currently posted, so it can be removed before a new one replaces
    * it.
    */
   public ContinueErrorTask continueTask;
   public RetryErrorTask retryTask;
   public ExitErrorTask exitTask;
   public Timer slowStartTimer;
   public int retryCount = 0;
   public long lastPosition = 0L;
   public long lastEventTime = 0L;
   public long sessionDuration;
   public long startTime = 0L;
   public boolean slowStarting = false;
   public boolean stopSent = false;
   public long lastStartMillis = 0L;
   public Handler handler;
   public Context context;
   public PlaybackMonitor session;
   public boolean retryScheduled = false;
   public boolean recovering = false;
   /** Per-session error statistics of reportPlaybackError; errorTotal also takes the frame errors. */
   public int errorSeconds, pendingSeconds;
   public long errorTotal, lastElapsed, lastOffset, lastReportTime;
   public int audioErrorCount, videoErrorCount, frameCount;
   /** Set once the no-service event went out; later errors are dropped. */
   public boolean noServiceSent = false;
   /** Errors are reported as they come instead of once per second; nothing turns it on. */
   public boolean immediateMode = false;

   /** A new second with errors began: it counts toward the next error summary. */
   public void flush() {
      this.errorCount++;
   }

   /** In immediate mode the error summary goes out at once. */
   public void reportNow() {
      this.sendErrorSummary(this.errorCount, this.stallCount, this.lastOffset);
   }

   public void resetCounters() {
      // Clears errors only when there are no stalls. Example: errorCount 3 with stallCount 0 makes
      // the next summary report 0 errors.
      if(this.stallCount == 0) {
         this.errorCount = 0;
      }

      if(this.pendingCount == 0) {
         this.retryCount = 0;
      }

   }

   public final void sendErrorSummary(int errorCount, int stallCount, long posMillis) {
      // Counts are zeroed only when a summary is actually sent, so during settling they keep
      // adding up.
      if(!this.session.playbackState.settling) {
         EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(this.context, this.session.sessionConfig, 397, new long[]{0L, (long)errorCount, (long)stallCount}, this.session.getStateParams(), posMillis));
         this.errorCount = 0;
         this.stallCount = 0;
      }

   }

   /**
    * Sends code 398 with lastPosition as the offset, then stops the continue loop and leaves
    * recovery.
    */
   public void resetErrorState() {
      this.resetCounters();
      int errors = this.errorCount;
      int stalls = this.stallCount;
      long lastPos = this.lastPosition;
      if(!this.session.playbackState.settling) {
         EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(this.context, this.session.sessionConfig, 398, new long[]{0L, (long)errors, (long)stalls}, this.session.getStateParams(), lastPos));
         this.errorCount = 0;
         this.stallCount = 0;
      }

      this.cancelCallback(this.continueTask);
      this.recovering = false;
   }

   public final void cancelCallback(Runnable runnable) {
      if(runnable != null) {
         runnable.getClass().getSimpleName();
         // removeCallbacks matches this exact instance, which is why the task fields keep their
         // references.
         this.handler.removeCallbacks(runnable);
      }

   }

   public final void scheduleContinue() {
      // Cancelling first keeps at most one continue task posted.
      this.cancelCallback(this.continueTask);
      this.continueTask = new ContinueErrorTask();
      long delay = this.session.sessionConfig.getLong("delay_error_continue");
      this.handler.postDelayed(this.continueTask, delay);
   }

   public final void scheduleExit() {
      this.cancelCallback(this.exitTask);
      this.exitTask = new ExitErrorTask();
      long delay = this.session.sessionConfig.getLong("delay_error_exit");
      this.handler.postDelayed(this.exitTask, delay);
   }

   public void startSlowStart() {
      this.cancelSlowStart();
      long delay = this.session.sessionConfig.getLong("delay_slow_start");
      // A delay of zero or less turns off slow-start detection and leaves slowStarting false.
      if(0L < delay) {
         this.slowStarting = true;
         // A cancelled Timer cannot schedule again, so each start creates a new one.
         this.slowStartTimer = new Timer();
         this.slowStartTimer.schedule(new PlaybackErrorHandler.SlowStartTask(), delay);
      }

   }

   public void cancelSlowStart() {
      this.slowStarting = false;
      if(this.slowStartTimer != null) {
         this.slowStartTimer.cancel();
         this.slowStartTimer.purge();
      }

   }

   private static HandlerThread sharedThread;

   /**
    * Synchronized so that concurrent constructors start only one thread. getLooper waits until
    * that thread's looper is ready.
    */
   private static synchronized Looper sharedLooper() {
      if(sharedThread == null) {
         sharedThread = new HandlerThread("ErrorHandlerThread");
         sharedThread.start();
      }

      return sharedThread.getLooper();
   }

   public PlaybackErrorHandler(Context context, PlaybackMonitor session) {
      this.context = context;
      this.session = session;
      // The thread is never quit here; all handler instances share one live thread.
      this.handler = new Handler(sharedLooper());
   }

   public class SlowStartTask extends TimerTask {
      public SlowStartTask() {}

      @Override
      public void run() {
         // Runs on the Timer's own thread, not the handler thread, and reads and writes the same
         // fields as the handler tasks.
         PlaybackErrorHandler.this.slowStarting = false;
         // Fires only if playback has not started, no stop has been sent yet and the media type is
         // known.
         if(!PlaybackErrorHandler.this.session.playbackState.playing && !PlaybackErrorHandler.this.stopSent && PlaybackErrorHandler.this.session.playbackState.mediaType != null) {
            PlaybackErrorHandler.this.lastStartMillis = System.currentTimeMillis();
            // The event code depends on the media type's ordinal: 2 sends 253, 3 and 5 send 391,
            // and all others send 163.
            switch(PlaybackErrorHandler.this.session.playbackState.mediaType.ordinal()) {
            case 2:
               EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(PlaybackErrorHandler.this.context, PlaybackErrorHandler.this.session.sessionConfig, 253, null, PlaybackErrorHandler.this.session.getStateParams()));
               break;
            case 3:
            case 5:
               EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(PlaybackErrorHandler.this.context, PlaybackErrorHandler.this.session.sessionConfig, 391, null, PlaybackErrorHandler.this.session.getStateParams()));
               break;
            case 6:
               EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(PlaybackErrorHandler.this.context, PlaybackErrorHandler.this.session.sessionConfig, 163, null, PlaybackErrorHandler.this.session.getStateParams()));
               break;
            default:
               EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(PlaybackErrorHandler.this.context, PlaybackErrorHandler.this.session.sessionConfig, 163, null, PlaybackErrorHandler.this.session.getStateParams()));
            }

            long requestTime = PlaybackErrorHandler.this.session.requestTimeMs;
            // Set before the second event so this pair is sent at most once until stopSent is
            // cleared.
            PlaybackErrorHandler.this.stopSent = true;
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(PlaybackErrorHandler.this.context, PlaybackErrorHandler.this.session.sessionConfig, 294, null, PlaybackErrorHandler.this.session.getStateParams(), requestTime));
         }

      }
   }

   public class ExitErrorTask implements Runnable {
      public ExitErrorTask() {
      }

      @Override
      public void run() {
         PlaybackErrorHandler.this.resetErrorState();
      }
   }

   public class ContinueErrorTask implements Runnable {
      public ContinueErrorTask() {
      }

      @Override
      public void run() {
         // Sends a summary and then reposts itself, so summaries repeat until resetErrorState
         // cancels the task.
         PlaybackErrorHandler.this.resetCounters();
         PlaybackErrorHandler.this.sendErrorSummary(PlaybackErrorHandler.this.errorCount, PlaybackErrorHandler.this.stallCount, PlaybackErrorHandler.this.lastPosition);
         PlaybackErrorHandler.this.scheduleContinue();
         PlaybackErrorHandler.this.recovering = true;
      }
   }

   public class RetryErrorTask implements Runnable {
      public boolean retryPending;

      public RetryErrorTask() {
         this.retryPending = false;
      }

      @Override
      public void run() {
         PlaybackErrorHandler.this.retryScheduled = false;
         // Acts only on a pending retry outside settling: it sends a zeroed summary and starts
         // both the exit and continue timers.
         if(this.retryPending && !PlaybackErrorHandler.this.session.playbackState.settling) {
            PlaybackErrorHandler.this.errorCount = 0;
            PlaybackErrorHandler.this.stallCount = 0;
            PlaybackErrorHandler.this.sendErrorSummary(0, 0, PlaybackErrorHandler.this.lastPosition);
            PlaybackErrorHandler.this.scheduleExit();
            PlaybackErrorHandler.this.scheduleContinue();
            PlaybackErrorHandler.this.recovering = true;
         }

         // Cleared on every run, so one retry request triggers at most one recovery.
         this.retryPending = false;
      }
   }
}
