/*
 * Loads an ad session for the native ads manager and can poll its tracking address. init reads the
 * "sessionUrl" parameter and POSTs to it on a new thread. It takes "manifestUrl" and "trackingUrl"
 * from the JSON reply and resolves each against the session URL. Whatever the outcome, the reply
 * minus those two keys becomes a "sessionLoaded" event with contentURL, trackingURL and any
 * errorMessage, which is passed to native code with the base class's native context.
 * startTrackingThread then GETs mTrackingURL every second and logs the body until
 * stopTrackingThread cancels the timer.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VOOSMPMediaTailorTrackingAdaptor extends VOOSMPTrackingAdaptorBase
{
  public static final String TAG = "@@@VOOSMPMediaTailorTrackingAdaptor";
  
  public int nextMsg = 0;

  public final VOOSMPMediaTailorTrackingAdaptor mAdaptor = this;

  /**
   * Reset at the start of each session load and set by the first failing step, then reported as
   * errorMessage; the missing-key message only fills it when no earlier error was recorded.
   */
  public String mSessionLoadingError = null;

  /**
   * Both URLs are written on the loader thread, and only after both resolved, so either both
   * change or neither does.
   */
  public String mContentURL = null;
  public String mTrackingURL = null;

  /**
   * A non-null timer task marks tracking as running; stopTrackingThread clears the timer and the
   * task together.
   */
  public Timer mTrackingTimer = null;
  public TimerTask mTrackingTimerTask = null;
  
  public VOOSMPMediaTailorTrackingAdaptor()
  {	  
    voLog.i(TAG, "Constructing VOOSMPMediaTailorTrackingAdaptor");

    if (mAdaptor != this)
      voLog.e(TAG, "mAdaptor != this");
    
    initEventHandlerOnMainThread();
  }

  /**
   * Opens the file in append mode, so each call adds to its end; any IOException is caught and
   * dropped.
   */
  private void appendToFile(String filename, String content)
  {
    try
    {
      BufferedWriter w = new BufferedWriter(new FileWriter(filename, true));
      
      w.append(content);
      w.close();
    }
    catch (IOException e) { }
  }

  /**
   * Makes one GET to mTrackingURL and logs the body; each exception is only logged, and the
   * connection is disconnected in every case.
   */
  private void downloadAdInfo()
  {
	HttpURLConnection conn = null;
	
	try
	{
      URL obj = new URL(mTrackingURL);
      conn = (HttpURLConnection) obj.openConnection();

      conn.setRequestMethod("GET");

      // add request header
      conn.setRequestProperty("User-Agent", "Mozilla/5.0");
      conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
      conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

      int responseCode = conn.getResponseCode();
      voLog.i(TAG, "GET response code: " + responseCode);

      // Status codes of 300 and above are logged but their body is not read.
      if (responseCode < 300)
      {
        InputStreamReader isReader = null;

        // Only a gzip Content-Encoding gets a decompressing wrapper; any other encoding is read as
        // it arrives.
        if ("gzip".equals(conn.getContentEncoding()))
          isReader = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
        else
          isReader = new InputStreamReader(conn.getInputStream());

        BufferedReader reader = new BufferedReader(isReader);
        String line = null;
        StringBuffer response = new StringBuffer();

        // readLine drops line terminators, so a multi-line body is joined into a single line.
        while ((line = reader.readLine()) != null) {
          response.append(line);
        }
        reader.close();

        voLog.i(TAG, "GET response: " + response);
      }
	}
	catch (MalformedURLException e)
	{
      voLog.i(TAG, "MediaTailor tracking URL is not valid: " + mTrackingURL);
	}
	catch (ProtocolException e)
	{
      voLog.i(TAG, "GET request is not supported");
	}
    catch (IOException e)
    {
      voLog.i(TAG, "IO exception");
    }
	finally
	{
      if (conn != null)
    	conn.disconnect();
	}
  }
  
  /**
   * Runs one download off the calling thread and keeps no handle to that thread.
   */
  private void downloadAdInfoInThread()
  {
    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
    	downloadAdInfo();
      }
    });
    
    thread.start();
  }

  private boolean isDebug()
  {
    boolean debug = voLog.enablePrintLog();

    voLog.i(TAG, "debug is " + (debug ? "on" : "off"));
    
    return debug;
  }

  @Override
  public boolean initializeJavaSDK()
  {
	return init();
  }

  @Override
  public boolean unInitializeJavaSDK()
  {
    return unInit();
  }
  
  /**
   * Receives the native context and the event as JSON text.
   */
  private native void nativeSendSDKEventToAdsMgr(long mNativeContext, String msg);

  /**
   * Does nothing until a session has set mTrackingURL, and the task check stops a second timer
   * from being created.
   */
  private void startTrackingThread()
  {
	if (mTrackingURL == null)
	  return;
	
	if (mTrackingTimerTask != null)
	{
      voLog.i(TAG, "Tracking timer is not null (alreay started?)");
      return;
	}

	voLog.i(TAG, "Starting tracking");

	mTrackingTimer = new Timer();
	mTrackingTimerTask = new TimerTask()
    {
      public void run()
      {
        downloadAdInfo();
      }
    };

	// The first download runs after 1000 ms and the next ones 1000 ms after each previous run
	// starts, all on the timer's single thread, so downloads never overlap.
	mTrackingTimer.schedule(mTrackingTimerTask, 1000, 1000);
  }

  private void stopTrackingThread()
  {
    voLog.i(TAG, "Stopping tracking");

	// Cancelling drops pending runs, and nulling both fields lets startTrackingThread start a
	// fresh timer.
	if (mTrackingTimer != null)
	{
      mTrackingTimer.cancel();
      mTrackingTimer = null;
      mTrackingTimerTask = null;
	}
  }

  /**
   * Returns false only when sessionUrl is missing; otherwise it returns true at once, and the
   * outcome arrives later as a native event.
   */
  public boolean init()
  {
	voLog.i(TAG, "Init MediaTailor");

	String urlString = getStringParam("sessionUrl");
	
	if (urlString == null)
	{
      voLog.i(TAG, "MediaTailor session URL is not set");
      return false;
	}

    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
    	mSessionLoadingError = null;
        HttpURLConnection conn = null;
        // keys and values pair by index: values[0] becomes the content URL and values[1] the
        // tracking URL.
        String[] keys = {"manifestUrl", "trackingUrl"};
        String[] values = {null, null};
        JSONObject json = null;

        try
      	{
          int responseCode;
          URL url = new URL(urlString);

          conn = (HttpURLConnection)url.openConnection();
          conn.setConnectTimeout(10000);
          conn.setRequestMethod("POST");

          // add request header
          conn.setRequestProperty("User-Agent", "Mozilla/5.0");
          conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
          conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		
          responseCode = conn.getResponseCode();
          voLog.i(TAG, "POST response code: " + responseCode);

          // A status of 300 or more leaves json and both values null, so the final step reports
          // "Session response does not contain 'manifestUrl'".
          if (responseCode < 300)
          {
            InputStreamReader isReader = null;

            if ("gzip".equals(conn.getContentEncoding()))
              isReader = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
            else
              isReader = new InputStreamReader(conn.getInputStream());

            BufferedReader reader = new BufferedReader(isReader);
            String line = null;
            StringBuffer response = new StringBuffer();

            while ((line = reader.readLine()) != null) {
              response.append(line);
            }
            reader.close();

            voLog.i(TAG, "POST response: " + response);

            json = new JSONObject(response.toString());

            for (int i = 0; i < keys.length; i++)
            {
              // A missing key makes getString throw JSONException, and the handler below then
              // clears both values.
              values[i] = json.getString(keys[i]);

              if (values[i] == null)
            	break;

              // Resolve the value against the session URL
              try
              {
                // A path starting with "/" keeps the session URL's scheme and host and replaces
                // its path, while an absolute URL is kept unchanged.
                values[i] = new URL(url, values[i]).toString();
              }
              catch (MalformedURLException e)
              {
                break;
              }
            }
          }
      	}
      	catch (MalformedURLException e)
      	{
          voLog.i(TAG, "MediaTailor session URL is not valid: " + urlString);
          mSessionLoadingError = "Session URL is not valid";
      	}
      	catch (ProtocolException e)
      	{
          voLog.i(TAG, "POST request is not supported");
          mSessionLoadingError = "Session request error";
      	}
        catch (SocketTimeoutException e)
        {
          voLog.i(TAG, "Connection timed out after 10s");
          mSessionLoadingError = "Connection timeout";
        }
        catch (IOException e)
        {
          voLog.i(TAG, "IO exception");
          mSessionLoadingError = "IO error";
        }
        catch (JSONException e)
        {
          voLog.i(TAG, "JSON exception");
          mSessionLoadingError = "Session response is not in JSON format";
          // Clears any value parsed before the failure, so the event never carries only one URL.
          for (int i = 0; i < values.length; i++) values[i] = null;
        }
      	finally
      	{
      	  if (conn != null)
      	    conn.disconnect();

      	  // The scan stops at the first null value and names that key in the error.
      	  boolean sessionLoaded = true;

          for (int i = 0; i < values.length; i++)
          {
            if (values[i] == null)
            {
              if (mSessionLoadingError == null)
                mSessionLoadingError = new StringBuilder().append("Session response does not contain '").append(keys[i]).append("'").toString();

              sessionLoaded = false;
              break;
            }
          }

          // Gives an empty object when no reply was parsed, so the event can still be built.
          if (json == null) json = new JSONObject();

          // Removes the raw keys so that only the resolved URLs appear, under new names, while
          // other reply fields pass through.
          for (int i = 0; i < keys.length; i++) json.remove(keys[i]);

          JSONObjectPutString(json, "eventSource", "MediaTailor");
          JSONObjectPutString(json, "eventType", "sessionLoaded");

          if (sessionLoaded)
          {
            mContentURL = values[0];
            mTrackingURL = values[1];
            JSONObjectPutString(json, "contentURL", values[0]);
            JSONObjectPutString(json, "trackingURL", values[1]);
          }
          else
          {
            JSONObjectPutString(json, "contentURL", "");
            JSONObjectPutString(json, "trackingURL", "");
          }

          if (mSessionLoadingError != null) JSONObjectPutString(json, "errorMessage", mSessionLoadingError);

          voLog.i(TAG, new StringBuilder().append("SDK event: ").append(json.toString()).toString());
          // Sent on every path, success or failure, since it runs in finally.
          nativeSendSDKEventToAdsMgr(getNativeContext(), json.toString());
      	}
      }
    });

    thread.start();

    return true;
  }

  /**
   * Always reports success without stopping tracking or clearing the session fields.
   */
  public boolean unInit()
  {
    return true;
  }
}
