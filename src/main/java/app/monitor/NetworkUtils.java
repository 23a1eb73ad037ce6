/*
 * Wraps HttpURLConnection for GET and POST calls that report their outcome in an HttpResult
 * instead of throwing, plus helpers that turn host names into dotted address strings. Each request
 * method opens the connection and, for https URLs, runs the two CachedEventSender setup calls
 * before any header is set. It then stamps a Transaction-Id header from generateTransactionId and
 * reads the body only on status 200. generateTransactionId shares the static transactionCounter
 * with every request and persists it in the store file at MonitorAgent.storeFilePath, so ids keep
 * counting across restarts.
 */
package app.monitor;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.StoreFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkUtils {

	/**
	 * Outcome of one request: statusCode stays -2 when an exception happens before
	 * getResponseCode, and body stays null unless the status was exactly 200.
	 */
	public static class HttpResult {
		public int statusCode;
		public String body;

		public HttpResult() {
			statusCode = -2;
			body = null;
		}
	}

	/**
	 * Returns an HttpResult in every case, and any failure is logged and leaves the defaults in
	 * place. A 404 gives statusCode 404 with a null body, since the error stream is never read.
	 * contentType is sent only when non-empty.
	 */
	public static HttpResult httpGet(String urlAddress, int connectTimeout, String contentType) {

		HttpURLConnection connection = null;
		InputStream inputStream = null;
        BufferedReader bufferReader = null;

		HttpResult result = new HttpResult();
		try {

            URL url = new URL(urlAddress);
            if ("https".equals(url.getProtocol())) {
                connection = (HttpsURLConnection) url.openConnection();
                // Both setup calls run after openConnection and before any request property is set
                // or connect is called.
                CachedEventSender.prepareHttpsConnection();
                CachedEventSender.completeHttpsConnectionSetup();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("GET");
            if (!TextUtils.isEmpty(contentType)) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // Every request uses up one transaction id, which advances the shared counter and
            // writes the store file; if id generation fails, the value passed here is null.
            connection.setRequestProperty("Transaction-Id", generateTransactionId());
            connection.setDoInput(true);
            connection.connect();

            result.statusCode = connection.getResponseCode();

            // Only 200 is read, so other success codes such as 201 or 204 keep a null body.
            if (HttpURLConnection.HTTP_OK == result.statusCode) {
                inputStream = connection.getInputStream();
                bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                result.body = readAll(bufferReader);
            }

        } catch (IllegalArgumentException e) {
            Log.e("p", "Error while HTTP(S) request (IllegalArgumentException)", e);
        } catch (MalformedURLException e) {
            Log.e("p", "Error while HTTP(S) request (MalformedURLException)", e);
        } catch (IOException e) {
            Log.e("p", "Error while HTTP(S) request (IOException)", e);
        } catch (Exception e) {
            Log.e("p", "Error while HTTP(S) request (other)", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("p","Can't close inputStream", e);
                }
            }

            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    Log.e("p","Can't close bufferReader", e);
                }
            }
        }
        return result;
	}

	/**
	 * Same contract as httpGet, but writes body as UTF-8 before asking for the response. A null
	 * body makes write throw, which is caught and leaves statusCode at -2.
	 */
	public static HttpResult httpPost(String urlAddress, int connectTimeout, String body, String contentType) {

		HttpURLConnection connection = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
        BufferedWriter bufferWriter = null;
        BufferedReader bufferReader = null;

        HttpResult result = new HttpResult();
		try {

            URL url = new URL(urlAddress);
            if ("https".equals(url.getProtocol())) {
                connection = (HttpsURLConnection) url.openConnection();
                CachedEventSender.prepareHttpsConnection();
                CachedEventSender.completeHttpsConnectionSetup();
            } else {
            	connection = (HttpURLConnection) url.openConnection();
            }
            connection.setConnectTimeout(connectTimeout);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            if (!TextUtils.isEmpty(contentType)) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            connection.setRequestProperty("Transaction-Id", generateTransactionId());

            // getOutputStream already opens the connection, so the later connect call changes
            // nothing. Closing the writer here finishes the request body before getResponseCode is
            // asked.
            outputStream = connection.getOutputStream();
            bufferWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferWriter.write(body);
            bufferWriter.flush();
            bufferWriter.close();

            connection.connect();

            result.statusCode = connection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == result.statusCode) {
                inputStream = connection.getInputStream();
                bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                result.body = readAll(bufferReader);
            }

        } catch (IllegalArgumentException e) {
            Log.e("p", "Error while HTTP(S) request (IllegalArgumentException)", e);
        } catch (MalformedURLException e) {
            Log.e("p", "Error while HTTP(S) request (MalformedURLException)", e);
        } catch (IOException e) {
            Log.e("p", "Error while HTTP(S) request (IOException)", e);
        } catch (Exception e) {
            Log.e("p", "Error while HTTP(S) request (other)", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e("p","Can't close outputStream", e);
                }
            }

            if (null != bufferWriter) {
                try {
                    bufferWriter.close();
                } catch (IOException e) {
                    Log.e("p","Can't close bufferWriter", e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("p","Can't close inputStream", e);
                }
            }

            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    Log.e("p","Can't close bufferReader", e);
                }
            }
        }
        return result;
	}

	/**
	 * Sends a POST whose JSON fields go out as headers, with no request body written. No
	 * Content-Type is set unless requestObj carries one. connect is never called, so
	 * getResponseCode opens the connection itself.
	 */
	public static HttpResult httpPostJson(String urlAddress, JSONObject requestObj, int connectTimeout) {

		HttpURLConnection connection = null;
		InputStream inputStream = null;
        BufferedReader bufferReader = null;

        HttpResult result = new HttpResult();
		try {

            URL url = new URL(urlAddress);
            if ("https".equals(url.getProtocol())) {
                connection = (HttpsURLConnection) url.openConnection();
                CachedEventSender.prepareHttpsConnection();
                CachedEventSender.completeHttpsConnectionSetup();
            } else {
            	connection = (HttpURLConnection) url.openConnection();
            }
            
            connection.setConnectTimeout(connectTimeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            // every non-empty JSON value becomes a request header
            Iterator<String> iter = requestObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = requestObj.getString(key);
                // With {"Accept":"text/plain","X":""} only Accept is set. The Transaction-Id set
                // after the loop replaces any header of the same name taken from the JSON.
                if (value != null && !value.isEmpty()) {
                    connection.setRequestProperty(key, value);
                }
            }
            connection.setRequestProperty("Transaction-Id", generateTransactionId());

            result.statusCode = connection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == result.statusCode) {
                inputStream = connection.getInputStream();
                bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                result.body = readAll(bufferReader);
            }

        } catch (IllegalArgumentException e) {
            Log.e("p", "Error while HTTP(S) request (IllegalArgumentException)", e);
        } catch (MalformedURLException e) {
            Log.e("p", "Error while HTTP(S) request (MalformedURLException)", e);
        } catch (IOException e) {
            Log.e("p", "Error while HTTP(S) request (IOException)", e);
        } catch (Exception e) {
            Log.e("p", "Error while HTTP(S) request (other)", e);
        } finally {
           if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("p","Can't close inputStream", e);
                }
            }

            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    Log.e("p","Can't close bufferReader", e);
                }
            }
        }
        return result;
	}


    /**
     * Next counter value to hand out; 0 means it has not yet been loaded from the store file.
     */
    public static long transactionCounter;

    /**
     * Synchronized on the class so concurrent requests take counter values one at a time. The id
     * is a Base64 (no line wraps) encoding of a JSON object holding the counter, a random UUID and
     * the current time in milliseconds. Returns null if any step throws, including a store value
     * that is not a number.
     */
    public synchronized static String generateTransactionId() {

        String result = null;

        try {

            StoreFile sf = new StoreFile(MonitorAgent.storeFilePath);

            // If the transaction counter hasn't been initialized yet
            // (transactionCounter == 0), then let's load the transactionCount
            // from the store file, and increase it by one.

            if (0 == transactionCounter) {
                StringBuilder str = new StringBuilder("");
                StoreFile.StoreFileErrorCode result_sf = sf.readField("transactionCount", str);

                // Trace: the store holds "41" and the counter is 0, so the counter becomes 42. The
                // id carries 42, "42" is written back, and the counter moves to 43. If the read
                // fails, the id carries 0 and the counter becomes 1, so later calls do not try the
                // store again.
                if (StoreFile.StoreFileErrorCode.Success == result_sf) {
                    transactionCounter = Long.parseLong(str.toString());
                    transactionCounter++; // To start from the next free
                    // counter
                }
            }

            java.util.UUID uniq_uuid = UUID.randomUUID();

            long flag = System.currentTimeMillis();

            JSONObject obj = new JSONObject();
            obj.put("count", transactionCounter);
            obj.put("uuid", uniq_uuid);
            obj.put("time", flag);

            result = Base64.encodeToString(obj.toString().getBytes(), Base64.NO_WRAP);

            //writing down a transactionCounter before to increment it
            sf.writeField("transactionCount", Long.toString(transactionCounter));
            // The store holds the last value used, which is why loading it adds one before use.
            transactionCounter++;
        } catch (Exception e) {
            Log.e("p", "Error in generating mark", e);
        }

        return result;
    }

	/**
	 * Appends a newline after every line, so a one-line body "ok" comes back as "ok\n" and an
	 * empty body as "". Line endings such as \r\n come back as \n.
	 */
	public static String readAll(BufferedReader bufferedReader) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	public static boolean hasScheme(String url) {
		return !TextUtils.isEmpty(url) && url.indexOf("://") > 0; // '<protocol>://'
	}

	public static String resolveUrlHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}

		if (!hasScheme(url)) {
			url = "http://" + url;
		}

		try {

			URL u = new URL(url);
			String host = resolveIpv4(u.getHost());

			if (null == host) {
				return null;
			} else if (!host.equals(u.getHost())) {
				// String.replace substitutes every occurrence of the host text, including any copy
				// in the path or query.
				return url.replace(u.getHost(), host);
			} else {
				return url;
			}

		} catch (MalformedURLException e) {
			Log.e("p","Can't retrieve ip from url " + url);
			return null;
		}
	}

	public static ArrayList lookupIpAddresses(String url) {
		ArrayList<String> ipAddresses = new ArrayList<String>();
		InetAddress[] addresses = {};
		String suffix = "";

		try {
			// split off the ":port" part, it is appended to every resolved address
			if (url.contains(":")) {
				// The split happens at the first colon: for "h:80" the suffix is ":80" and the
				// lookup name is "h".
				suffix = url.substring(url.indexOf(":"), url.length());
				url = url.substring(0, url.indexOf(":"));
			}
			addresses = Inet4Address.getAllByName(url);
		} catch (Exception e) {
			Log.e("p", "IP address lookup error", e);
		}

		for (InetAddress address : addresses) {
			byte[] ip = address.getAddress();
			String ipString = "";
			for (int j=0;j<ip.length;j++) {
			    // & 0xff turns Java's signed byte into 0..255, so byte -64 prints as 192.
			    ipString += Integer.toString( ip[j] & 0xff );
			    if (j<ip.length-1) {
			        ipString += ".";
			    }
			}
			if (!TextUtils.isEmpty(suffix)) {
				ipString += suffix;
			}
			ipAddresses.add(ipString);
		}

		return ipAddresses;
	}

	/**
	 * Returns the address text for a host name. On failure the input comes back unchanged, which
	 * is how resolveUrlHost tells an unresolved host apart.
	 */
	public static String resolveIpv4(String url) {

		try {

			InetAddress address = Inet4Address.getByName(url);

			// getCanonicalHostName may perform a reverse lookup before the conversion below runs.
			Log.i("can name", address.getCanonicalHostName());
			Log.i("host name", address.getHostName());
			Log.i("host addr", address.getHostAddress());

			// Convert IPv4-address to string
			byte[] ip = address.getAddress();
			String ipString = "";
			for (int i = 0; i < ip.length; i++) {
				ipString += Integer.toString(ip[i] & 0xff);
				if (i < ip.length - 1) {
					ipString += ".";
				}
			}

			return ipString;
		} catch (Exception e) {
			// unresolvable host: fall back to the given value
		}
		return url;
	}

	/**
	 * Returns the scheme as parsed by URL, or null for input URL rejects, including a bare host
	 * with no scheme.
	 */
	public static String getProtocol(String url) {
		try {
			URL u = new URL(url);
			return u.getProtocol();
		} catch (Exception e) {
			Log.e("p","Can't retrieve protocol from url " + url);
			return null;
		}
	}

    public static boolean isResolvable(String url) {
        // resolveUrlHost is called twice, so the name may be resolved twice; false when it
        // returns null or an empty string, or when the host does not resolve.
        if (null == NetworkUtils.resolveUrlHost(url) || "".equals(NetworkUtils.resolveUrlHost(url))) {
            return false;
        } else {
            try {
                // The scheme is added the same way as in resolveUrlHost so that a bare host
                // parses. The getByName call below decides between true and false.
                URL u = new URL(hasScheme(url) ? url : "http://" + url);
                InetAddress.getByName(u.getHost());
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

}
