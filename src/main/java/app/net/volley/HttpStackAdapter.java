/*
 * Adapts a legacy Volley HttpStack, which returns Apache HttpResponse objects, to the
 * BaseHttpStack contract. executeRequest calls the wrapped stack, copies status, headers and
 * entity into a Volley HttpResponse, and turns Apache connect timeouts into
 * SocketTimeoutException. Every throwable leaving the try block is rethrown unchanged through an
 * unchecked-cast helper, so checked exceptions such as IOException escape a method that declares
 * none.
 */
package app.net.volley;

import app.util.Utils;

import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

// Exposes a legacy HttpStack as a BaseHttpStack.
public class HttpStackAdapter extends BaseHttpStack {
  public final HttpStack httpStack;

  public HttpStackAdapter(HttpStack httpStack) {
    this.httpStack = httpStack;
  }

  @Override
  public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) {
    try {
      org.apache.http.HttpResponse response;

      try {
        response = httpStack.performRequest(request, headers);
      } catch (ConnectTimeoutException e) {
        // Only the message is kept, so the timeout is reported as a java.net timeout type.
        throw new SocketTimeoutException(e.getMessage());
      }

      final int statusCode = response.getStatusLine().getStatusCode();

      final Header[] sourceResponseHeaders = response.getAllHeaders();
      final List<com.android.volley.Header> responseHeaders = new ArrayList<>(sourceResponseHeaders.length);
      for (final Header sourceResponseHeader : sourceResponseHeaders) {
        responseHeaders.add(
                new com.android.volley.Header(sourceResponseHeader.getName(), sourceResponseHeader.getValue()));
      }

      // With no entity, the response is built from status and headers alone, with no body.
      if (response.getEntity() == null) {
        return new HttpResponse(statusCode, responseHeaders);
      }

      final long contentLength = response.getEntity().getContentLength();
      // The cast round-trip catches lengths beyond the int range, e.g. 3,000,000,000 casts to a
      // negative int and fails; an unknown length of -1 passes unchanged.
      if ((int) contentLength != contentLength) {
        throw new IOException(Utils.concatStringLong("Response too large: ", contentLength));
      }

      return new HttpResponse(
              statusCode,
              responseHeaders,
              (int) response.getEntity().getContentLength(),
              response.getEntity().getContent());
    } catch (Throwable thrown) {
      // rethrow always throws before returning, so this throw only marks that control ends here.
      throw rethrow(thrown);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at run time, so the original throwable object is
    // thrown as is, with its own type and stack trace.
    throw (T) thrown;
  }
}
