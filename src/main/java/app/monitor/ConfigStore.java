package app.monitor;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lannebex.vdc.Monitor.Severity;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class ConfigStore {

   public static final String TAG = "a";

   public String subscriberId;
   public String deviceLabel;
   public Boolean enabled;
   public String settingsSource;
   public String description;
   public Boolean debugMode;
   public String status;
   public String majorVersion;
   public String minorVersion;
   public String loginScheme;

   public final Map<String, String> settings;

   /**
    * Load the default configuration into the store
    */
   public ConfigStore() {
      // Fields are set before the map exists; resetDefaults then fills the map, and it must come
      // after the map is created.
      initFields();
      settings = new HashMap<String, String>();

      resetDefaults();
   }

   /**
    * Creates a copy of a config store
    */
   public ConfigStore(final ConfigStore other) {
      // This constructor skips resetDefaults, so every field and setting comes from the other
      // store only.
      settings = new HashMap<String, String>();

      copyFrom(other);
   }

   /**
    * Copies all values from another configuration store
    * into this one.
    */
   public void copyFrom(final ConfigStore other) {
      this.subscriberId = other.subscriberId;
      this.deviceLabel = other.deviceLabel;
      this.enabled = other.enabled;
      this.settingsSource = other.settingsSource;
      this.description = other.description;
      this.debugMode = other.debugMode;
      this.status = other.status;
      this.majorVersion = other.majorVersion;
      this.minorVersion = other.minorVersion;
      this.loginScheme = other.loginScheme;

      // Locks only this store's map; the other store's map is read without taking its lock.
      synchronized (this.settings) {
         this.settings.clear();
         this.settings.putAll(other.settings);
      }
   }

   /**
    * Gets the current value of the configuration parameter
    *
    * @param key The key of the parameter to get the value of
    * @return The value of the config parameter or an empty string if not present
    */
   public String getValue(final String key) {
      // A null from the map, whether the key is absent or was cleared, becomes an empty string, so
      // callers never receive null.
      String value;
      synchronized (settings) {
         value = settings.get(key);
         if (value == null) {
            value = "";
         }
      }

      return value;
   }

   /**
    * Gets the current value of the configuration parameter as a boolean
    *
    * @param key The key of the parameter to get the value of
    * @return The value of the config parameter or false if not present
    */
   public Boolean getBoolean(final String key) {
      Boolean value = false;
      try {
         // Boolean.valueOf never throws; only the exact text "true", in any letter case, gives
         // true, and a missing key gives false.
         value = Boolean.valueOf(getValue(key));
      } catch (final NumberFormatException ex) {
         Log.e(TAG, "Can't convert value " + key, ex);
      }
      return value;
   }

   /**
    * Gets the current value of the configuration parameter as an
    * int
    *
    * @param key The key of the parameter to get the value of
    * @return The value of the config parameter or 0
    */
   public Integer getInteger(final String key) {
      Integer value = 0;
      try {
         // A missing key reads as an empty string, which fails to parse and falls back to 0 after
         // logging.
         value = Integer.valueOf(getValue(key));
      } catch (final NumberFormatException ex) {
         Log.e(TAG, "Can't convert value " + key, ex);
      }
      return value;
   }

   /**
    * Gets the current value of the configuration parameter as a
    * long
    *
    * @param key The key of the parameter to get the value of
    * @return The value of the config parameter or 0
    */
   public Long getLong(final String key) {
      Long value = 0L;
      try {
         // Text that is not a whole number, or is out of the long range, gives 0 after logging.
         value = Long.valueOf(getValue(key));
      } catch (final NumberFormatException ex) {
         Log.e(TAG, "Can't convert value " + key, ex);
      }
      return value;
   }

   /**
    * Sets the value of a parameter to the specified key.  If
    * the value is null, the parameter is cleared
    *
    * @param key   The key to set
    * @param value The value to set, or null to clear the key
    */
   public void setValue(final String key, final String value) {
      synchronized (settings) {
         settings.put(key, value);
      }
   }

   /**
    * Sets the value of a parameter to a boolean value
    *
    * @param key   The key to set
    * @param value The value to set
    */
   public void setBoolean(final String key, final Boolean value) {
      // A null value clears the key rather than storing the text "null".
      if (value != null) {
         setValue(key, String.valueOf(value));
      } else {
         remove(key);
      }
   }

   /**
    * Sets the value of a parameter to an integer value
    *
    * @param key   The key to set
    * @param value The value to set
    */
   public void setInteger(final String key, final Integer value) {
      if (value != null) {
         setValue(key, String.valueOf(value));
      } else {
         remove(key);
      }
   }

   /**
    * Sets the value of a parameter to a long value
    *
    * @param key   The key to set
    * @param value The value to set
    */
   public void setLong(final String key, final Long value) {
      if (value != null) {
         setValue(key, String.valueOf(value));
      } else {
         remove(key);
      }
   }

   /**
    * Adds a boolean value to the specified config map
    *
    * @param config The map to add the value to
    * @param key    The key to set
    * @param value  The value to set
    */
   public void addBoolean(final Map<String, String> config, final String key, final Boolean value) {
      // A null value adds nothing, so any existing entry in the map stays.
      if (value != null) {
         addString(config, key, String.valueOf(value));
      }
   }

   /**
    * Adds an integer value to the specified config map
    *
    * @param config The map to add the value to
    * @param key    The key to set
    * @param value  The value to set
    */
   public void addInteger(final Map<String, String> config, final String key, final Integer value) {
      if (value != null) {
         addString(config, key, String.valueOf(value));
      }
   }

   /**
    * Adds a long value to the specified config map
    *
    * @param config The map to add the value to
    * @param key    The key to set
    * @param value  The value to set
    */
   public void addLong(final Map<String, String> config, final String key, final Long value) {
      if (value != null) {
         addString(config, key, String.valueOf(value));
      }
   }

   /**
    * Adds a string to the specified config map
    *
    * @param config The map to add the value to
    * @param key    The key to set
    * @param value  The value to set (if non-empty)
    */
   public void addString(final Map<String, String> config, final String key, final String value) {
      // Null and empty values are skipped, so an empty attribute never overwrites an earlier value
      // in the map.
      if (!TextUtils.isEmpty(value)) {
         config.put(key, value);
      }
   }

   /**
    * Clears a parameter in the configuration
    *
    * @param key The key to clear
    */
   public void remove(final String key) {
      // Stores null under the key rather than removing the entry; getValue then returns an empty
      // string for it.
      setValue(key, null);
   }

   /**
    * Gets a value indicating whether or not the scheme of the
    * login server is known.
    */
   public boolean hasLoginScheme() {
      // Both null and empty count as no scheme.
      return !TextUtils.isEmpty(loginScheme);
   }

   /**
    * Parses the specified XML data from the server and update the
    * configuration parameters
    *
    * @param xml                 The XML data to read
    * @param clearExisting       A value indicating whether or not
    *                            prior settings should be cleared before applying
    *                            these new settings.
    * @param defaultReportServer The default server to report to if not set initially
    * @return A value indicating whether or not the XML was parsed successfully.
    */
   public boolean parseConfig(final String xml, final boolean clearExisting, final String defaultReportServer) {
      boolean parsed = false;
      // The lock covers the reset, the parse and the swap, so readers never see a half-applied
      // configuration.
      synchronized (settings) {
         if (clearExisting) {
            // When clearExisting is set, the reset happens even if parsing later fails, so a
            // failed parse with clearExisting still ends with the defaults.
            resetDefaults();
         }

         // We parse into a newly created map, in case
         // we can't successfully parse the entire XML - that
         // way, we don't overwrite any valid prior values
         final Map<String, String> newSettings = new HashMap<String, String>(settings);

         try {
            // Get parser for XML
            final XmlPullParser parser = XmlResponseParser.createPullParser(xml);

            String currentText = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
               final String name = parser.getName();

               switch (eventType) {
                  case XmlPullParser.START_TAG:
                     currentText = null;
                     if ("configuration".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("version".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addString(newSettings, "configuration_version", parser.getAttributeValue(i));
                              } else if ("settings".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addString(newSettings, "settings_configuration_version", parser.getAttributeValue(i));
                              }
                           }
                        }
                     } else if ("monitor".equalsIgnoreCase(name)) {
                        String reportServer = null;
                        String server = null;

                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 // Any value other than "yes", in any letter case, stores false.
                                 addBoolean(newSettings, "monitor_server_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 reportServer = parser.getAttributeValue(i);
                              } else if ("server".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 server = parser.getAttributeValue(i);
                              }
                           }
                        }

                        // The url attribute wins; if it is empty the server attribute is used, and
                        // if that is empty too the caller's default server.
                        if (TextUtils.isEmpty(reportServer)) {
                           reportServer = TextUtils.isEmpty(server) ? defaultReportServer : server;
                        }
                        addString(newSettings, "monitor_server", reportServer);

                        // Lastly, store the resolved IP address for the server
                        if (!TextUtils.isEmpty(reportServer)) {
                           final String ipAddr = NetworkUtils.resolveIpv4(reportServer);
                           addString(newSettings, "monitor_server_ip", ipAddr);
                        }
                     } else if ("heartbeat".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "heartbeat_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("interval".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 // An interval that is not a number falls back to ten minutes (10
                                 // * 60 * 1000 = 600000 ms).
                                 addLong(newSettings, "heartbeat_interval", XmlResponseParser.parseLongOrDefault(parser.getAttributeValue(i), 10L * 60L * 1000L));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 // Severity.valueOf throws on an unknown name, which aborts the
                                 // whole parse and keeps the prior settings.
                                 addInteger(newSettings, "heartbeat_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("location".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "location_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("interval".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 // The word "once" maps to an interval of 0, the same value as the
                                 // default location interval.
                                 addLong(newSettings, "location_interval", "once".equalsIgnoreCase(parser.getAttributeValue(i)) ? 0L : XmlResponseParser.parseLongOrDefault(parser.getAttributeValue(i), 0L));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "location_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("ipaddress".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "ip_address_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "ip_address_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("mac".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "mac_address_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "mac_address_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("cpu".equalsIgnoreCase(name)) {
                        // This element and memory skip only an empty severity value, unlike the
                        // other elements, which skip every empty attribute value.
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                              addBoolean(newSettings, "cpu_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                           } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i)) && !TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              addInteger(newSettings, "cpu_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                           }
                        }
                     } else if ("memory".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                              addBoolean(newSettings, "memory_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                           } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i)) && !TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              addInteger(newSettings, "memory_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                           }
                        }
                     } else if ("network".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "network_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "network_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("session".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "session_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "session_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("data".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "data_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "data_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("app".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "app_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "app_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("qos".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "qos_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "qos_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("none".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "none_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "none_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("direct".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "direct_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("severity".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addInteger(newSettings, "direct_severity", Severity.valueOf(parser.getAttributeValue(i)).getId());
                              }
                           }
                        }
                     } else if ("metadata".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "metadata_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addString(newSettings, "metadata_server", parser.getAttributeValue(i));
                              }
                           }
                        }
                     } else if ("debug".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "debug_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addString(newSettings, "debug_server", parser.getAttributeValue(i));
                              }
                           }
                        }
                     } else if ("set-get".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("active".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addBoolean(newSettings, "set_get_active", "yes".equalsIgnoreCase(parser.getAttributeValue(i)));
                              } else if ("url".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addString(newSettings, "set_get_server", parser.getAttributeValue(i));
                              }
                           }
                        }
                     } else if ("key".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addLong(newSettings, "key_id", XmlResponseParser.parseLongOrDefault(parser.getAttributeValue(i), 0L));
                              }
                           }
                        }
                     } else if ("limit".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (!TextUtils.isEmpty(parser.getAttributeValue(i))) {
                              if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                 addString(newSettings, "limit_id", parser.getAttributeValue(i));
                              }
                           }
                        }
                     } else if ("encryption".equalsIgnoreCase(name)) {
                        // Reads the children of this element until its own end tag, picking up the
                        // text of key and iv; the outer loop then continues after that end tag.
                        int nestedEventType = parser.next();
                        while (nestedEventType != XmlPullParser.END_DOCUMENT) {
                           final String nestedName = parser.getName();
                           switch (nestedEventType) {
                              case XmlPullParser.START_TAG:
                                 if ("key".equalsIgnoreCase(nestedName)) {
                                    // Steps to the text event inside the element; if the element
                                    // is empty, getText returns the end tag's text instead and
                                    // nothing is stored.
                                    parser.next();
                                    if (!TextUtils.isEmpty(parser.getText())) {
                                       addString(newSettings, "encrypt_key", parser.getText());
                                    }
                                 } else if ("iv".equalsIgnoreCase(nestedName)) {
                                    parser.next();
                                    if (!TextUtils.isEmpty(parser.getText())) {
                                       addString(newSettings, "encrypt_iv", parser.getText());
                                    }
                                 }
                                 break;

                              case XmlPullParser.END_TAG:
                                 if ("encryption".equalsIgnoreCase(nestedName)) {
                                    nestedEventType = XmlPullParser.END_DOCUMENT;
                                    continue;
                                 }
                                 break;

                              default:
                                 break;
                           }

                           nestedEventType = parser.next();
                        }
                     } else if ("asset-identification".equalsIgnoreCase(name)) {
                        // Reads nested elements until its own end tag
                        int nestedEventType;
                        String nestedName;
                        do {
                           nestedEventType = parser.next();
                           nestedName = parser.getName();
                           if (nestedEventType == XmlPullParser.START_TAG && "user_id".equalsIgnoreCase(nestedName)) {
                              parser.next();
                              if (!TextUtils.isEmpty(parser.getText())) {
                                 addString(newSettings, "assets_user_id", parser.getText());
                              }
                           }
                        } while (nestedEventType != XmlPullParser.END_DOCUMENT && !(nestedEventType == XmlPullParser.END_TAG && "asset-identification".equalsIgnoreCase(nestedName)));
                     }
                     break;

                  // Simple elements carry their value as text; the last text event seen is matched
                  // against the name of the closing tag.
                  case XmlPullParser.END_TAG:
                     // currentText is cleared at every start and end tag, so an element with no
                     // text of its own does not pick up the text of an earlier element.
                     if (!TextUtils.isEmpty(currentText)) {
                        if ("register".equalsIgnoreCase(name)) {
                           addString(newSettings, "register", currentText);
                        } else if ("comms".equalsIgnoreCase(name)) {
                           // A value that is not a number falls back to the given default, here
                           // 60000 ms.
                           addLong(newSettings, "delay_communication", XmlResponseParser.parseLongOrDefault(currentText, 60000L));
                        } else if ("slowstart".equalsIgnoreCase(name)) {
                           addLong(newSettings, "delay_slow_start", XmlResponseParser.parseLongOrDefault(currentText, 10000L));
                        } else if ("holdoff".equalsIgnoreCase(name)) {
                           addLong(newSettings, "holdoff", XmlResponseParser.parseLongOrDefault(currentText, 5000L));
                        } else if ("holdoff_limit".equalsIgnoreCase(name)) {
                           addLong(newSettings, "holdoff_limit", XmlResponseParser.parseLongOrDefault(currentText, 10L * 60L * 1000L));
                        } else if ("errorentry".equalsIgnoreCase(name)) {
                           addLong(newSettings, "delay_error_entry", XmlResponseParser.parseLongOrDefault(currentText, 5000L));
                        } else if ("errorexit".equalsIgnoreCase(name)) {
                           addLong(newSettings, "delay_error_exit", XmlResponseParser.parseLongOrDefault(currentText, 5000L));
                        } else if ("playbacksettle".equalsIgnoreCase(name)) {
                           addLong(newSettings, "delay_playback_settle", XmlResponseParser.parseLongOrDefault(currentText, 2000L));
                        } else if ("errorcontinue".equalsIgnoreCase(name)) {
                           addLong(newSettings, "delay_error_continue", XmlResponseParser.parseLongOrDefault(currentText, 60000L));
                        } else if ("key".equalsIgnoreCase(name)) {
                           addString(newSettings, "key_value", currentText);
                        } else if ("limit".equalsIgnoreCase(name)) {
                           // Unlike the limit start tag, which stores limit_id, the closing tag
                           // stores the element's text as limit_value.
                           addLong(newSettings, "limit_value", XmlResponseParser.parseLongOrDefault(currentText, 512L));
                        } else if ("direct".equalsIgnoreCase(name)) {
                           addString(newSettings, "direct_event_code_list", currentText);
                        } else if ("stall_sampling_period".equalsIgnoreCase(name)) {
                           addLong(newSettings, "stall_sampling_period", XmlResponseParser.parseLongOrDefault(currentText, 500L));
                        } else if ("offsetdrift".equalsIgnoreCase(name)) {
                           addLong(newSettings, "offsetdrift", XmlResponseParser.parseLongOrDefault(currentText, 1000L));
                        }
                     }
                     currentText = null;
                     break;

                  case XmlPullParser.TEXT:
                     currentText = parser.getText();
                     break;

                  default:
                     break;
               }

               eventType = parser.next();
            }
            parsed = true;
         } catch (final Exception ex) {
            Log.e(TAG, "parseConfig: Error while parsing XML", ex);
         }

         // Settings are replaced only after the whole document was read; a parse error or an
         // unknown severity name leaves the previous settings untouched.
         if (parsed) {
            settings.clear();
            settings.putAll(newSettings);
         }
      }

      return parsed;
   }

   /**
    * Initializes fields to be used for parsing internal config data
    */
   public void initFields() {
      subscriberId = "";
      deviceLabel = "";
      enabled = false;
      settingsSource = "";
      description = "";
      debugMode = false;
      status = "";
      majorVersion = "0";
      minorVersion = "0";
      loginScheme = null;
   }

   public void resetDefaults() {
      synchronized (settings) {
         settings.clear();

         // Initialization parameters
         setValue("configuration_version", "0");
         setValue("settings_configuration_version", "0");
         setValue("register", "999999999960000");

         // Configuration parameters
         setLong("delay_communication", 60L * 1000L);
         setLong("delay_slow_start", 10L * 1000L);
         setLong("holdoff", 5L * 1000L);
         setLong("holdoff_limit", 10L * 60L * 1000L);
         setInteger("attempts_max_login", 5);
         setInteger("attempts_max_login", 5);
         setLong("delay_error_entry", 5L * 1000L);
         setLong("delay_error_exit", 5L * 1000L);
         setLong("delay_playback_settle", 2L * 1000L);
         setLong("delay_error_continue", 60L * 1000L);
         setLong("stall_sampling_period", 500L);
         setLong("offsetdrift", 1000L);

         // MDS Server parameters
         setValue("mds_server", "");

         // Monitor reporting parameters
         String defaultMonitorServer = "reporting.example";
         setValue("monitor_server", defaultMonitorServer);
         // Starts a background lookup; monitor_server_ip is filled in later, and only if
         // monitor_server still holds this default at that time.
         fetchAndStore("monitor_server", "monitor_server_ip", defaultMonitorServer);
         setBoolean("monitor_server_active", true);

         // Metadata parameters
         setValue("metadata_server", "");
         setBoolean("metadata_active", true);

         // Debug reporting parameters
         setValue("debug_server", "");
         setBoolean("debug_active", true);

         // Set/Get reporting parameters
         setValue("set_get_server", "");
         setBoolean("set_get_active", true);

         // Heartbeat, location and other monitoring parameters
         setLong("heartbeat_interval", 10L * 60L * 1000L);
         setBoolean("heartbeat_active", true);
         // Each severity defaults to Integer.MAX_VALUE until the server sends a named severity.
         setInteger("heartbeat_severity", Integer.MAX_VALUE);
         setLong("location_interval", 0L);
         setBoolean("location_active", true);
         setInteger("location_severity", Integer.MAX_VALUE);
         setBoolean("ip_address_active", false);
         setInteger("ip_address_severity", Integer.MAX_VALUE);
         setBoolean("mac_address_active", false);
         setInteger("mac_address_severity", Integer.MAX_VALUE);
         setBoolean("cpu_active", true);
         setInteger("cpu_severity", Integer.MAX_VALUE);
         setBoolean("memory_active", true);
         setInteger("memory_severity", Integer.MAX_VALUE);
         setBoolean("network_active", true);
         setInteger("network_severity", Integer.MAX_VALUE);
         setBoolean("session_active", true);
         setInteger("session_severity", Integer.MAX_VALUE);
         setBoolean("data_active", true);
         setInteger("data_severity", Integer.MAX_VALUE);
         setBoolean("app_active", true);
         setInteger("app_severity", Integer.MAX_VALUE);
         setBoolean("qos_active", true);
         setInteger("qos_severity", Integer.MAX_VALUE);
         setBoolean("none_active", true);
         setInteger("none_severity", Integer.MAX_VALUE);
         setBoolean("direct_active", true);
         setInteger("direct_severity", Integer.MAX_VALUE);
         setValue("direct_event_code_list", "");

         // Encryption parameters
         setValue("encrypt_key", "0000000000000000");
         setValue("encrypt_iv", "0000000000000000");

         // Monitor security keys
         setLong("key_id", 0L);
         setValue("key_value", "0000000000000000");

         // Limit parameters
         setValue("limit_id", "cache");
         setLong("limit_value", 512L);

         // Stores null, so this user id reads as an empty string until the configuration supplies
         // one.
         setValue("assets_user_id", null);
      }
   }

   /**
    * Resolves a URL and updates the configuration entry to
    * the new target.  Note that after, a test-and-set is
    * performed to ensure that the key's value has not changed
    * in the interim, in order to prevent overwrites of other
    * data.
    *
    * @param key       The key whose value must still match the URI
    * @param valueKey  The key of the entry to update
    * @param uriString The URI of the host
    */
   public void fetchAndStore(final String key, final String valueKey, final String uriString) {

      // Run the request in the background
      final ConfigValueTask task = new ConfigValueTask(this, key, valueKey, uriString);
      // The serial executor runs these lookups one at a time in submission order, so an older
      // lookup cannot finish after a newer one.
      task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
   }

   /**
    * Stores the value if the existing key matches an expected value
    */
   public class ConfigValueTask extends AsyncTask<String, Void, String> {

      public ConfigStore owner;
      public String key;
      public String valueKey;
      public String expected;

      public ConfigValueTask(final ConfigStore owner, final String key, final String valueKey, final String expected) {
         this.owner = owner;
         this.key = key;
         this.valueKey = valueKey;
         this.expected = expected;
      }

      @Override
      public String doInBackground(final String... params) {
         // Runs on a background thread, so the host lookup never blocks the caller of
         // fetchAndStore.
         return NetworkUtils.resolveUrlHost(expected);
      }

      @Override
      public void onPostExecute(final String value) {
         // Runs on the main thread once the lookup finishes; the result is stored only while the
         // watched key still holds the URI that was resolved, so a newer server value set in the
         // meantime keeps its resolved address.
         final String currentValue = owner.getValue(key);
         if (expected.equals(currentValue)) {
            setValue(valueKey, value);
         }
      }
   }
}
