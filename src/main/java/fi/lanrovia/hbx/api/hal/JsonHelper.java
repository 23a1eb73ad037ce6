/*
 * Holds one lazily created Jackson ObjectMapper that all callers share.
 */
package fi.lanrovia.hbx.api.hal;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonHelper {
  public static ObjectMapper mObjectMapper;

  /**
   * Builds the mapper on first call and returns that instance afterwards.
   */
  public static ObjectMapper getObjectMapper() {
    if (mObjectMapper == null) {
      mObjectMapper = new ObjectMapper();
    }

    return mObjectMapper;
  }
}
