package com.lannebex.vdc;

import android.app.Application;

import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * VDC synchronous interface class
 * Using Renaissance events
 * 
 */
public interface Monitor {

    /**
     * MediaType used for application event REQUEST
     */
    enum MediaType {
       /**
        * The values are sent with the REQUEST event, so each constant's number must not change.
        * PVR(3) and NETWORK_PVR(5) keep their numbers while deprecated so the numbers stay stable.
        */
       UNKNOWN(0),
       LINEAR_CHANNEL(1),
       ON_DEMAND(2),
       @Deprecated
       PVR(3),
       IDLE(4),
       @Deprecated
       NETWORK_PVR(5),
       BROADCAST_CHANNEL(6);
       
       public final int value;
       MediaType(int value) {
            this.value = value;
       }
       public int getValue() {
          return value;
       }
    };
    
    /**
     * 
     * IdentifiedType used for application event REQUEST
     *
     */
    enum IdentifiedType {
        /**
         * UNKNOWN is -1, outside the 0-based range of the real types.
         */
        UNKNOWN(-1),
        REFERENCE(0),
        URL(1);

        public final int value;
        IdentifiedType(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    }
    
    /**
     * DeliveryType used for application event REQUEST
     *
     */
    enum DeliveryType {
        /**
         * UNKNOWN is -1, while the real delivery types start at 0.
         */
        UNKNOWN(-1),
        STREAM(0),
        DOWNLOAD(1),
        FILE(2);
        public final int value;
        DeliveryType(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    }
    
    /**
     * 
     * StreamType used for application event REQUEST
     *
     */
    enum StreamType {
        AUDIO(0),
        VIDEO(1),
        AUDIO_VIDEO(2);
        public final int value;
        StreamType(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    }
    
    /**
     * 
     * StartCause used for application event REQUEST
     */
    
    enum StartCause {
        /**
         * The numbers are contiguous from 0 to 23, grouped by source: internal automatic, remote
         * control, app user, panel, and device. UNKNOWN is -1.
         */
        UNKNOWN                  (-1),

        INT_AUTO_VIEWING          (0),
        INT_AUTO_RECORDING        (1),
        INT_AUTO_STARTUP          (2),
        INT_AUTO_SERVICE          (3),
        INT_AUTO_APPLICATION      (4),
        INT_AUTO_OTHER            (5),
        INT_AUTO_RETRY            (6),

        REMOTE_USER_INPUT         (7),
        REMOTE_USER_UPDOWN        (8),
        REMOTE_USER_FAVOURITE     (9),
        REMOTE_USER_CHANNEL      (10),
        REMOTE_USER_BANNER       (11),
        REMOTE_USER_GUIDE        (12),
        REMOTE_USER_OTHER        (13),

        APP_USER_INPUT           (14),
        APP_USER_UPDOWN          (15),
        APP_USER_FAVOURITE       (16),
        APP_USER_CHANNEL         (17),
        APP_USER_BANNER          (18),
        APP_USER_GUIDE           (19),
        APP_USER_OTHER           (20),

        PANEL_USER_INPUT         (21),
        PANEL_USER_UPDOWN        (22),

        DEVICE_AUTO_OTHER        (23);
        
        public final int value;
        StartCause(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    };
    
    /**
     * 
     * EndCause used for application event REQUEST
     */
    enum EndCause {
        /**
         * UNKNOWN is -1. The real causes run from 0 to 5 and are listed again in the
         * playbackStopped docs, so the two must be kept in step.
         */
        UNKNOWN                (-1),
        UPDOWN                  (0),
        CALL                    (1),
        END_OF_ASSET            (2),
        TERMINATED_BY_USER      (3),
        TERMINATED_BY_APP       (4),
        TERMINATED_BY_START     (5);
        
        public final int value;
        EndCause(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    };
    
    /**
     * 
     * Status
     */
    enum Status {
        /**
         * Declares no numeric values, so any mapping depends on ordinal order. Reordering these
         * constants would change that order.
         */
        OK,
        NO_COMMS,
        ERROR,
    };
    
    /**
     * 
     * Attribute keys public for GENERIC_APP_ATTRIBUTES_CHANGE
     */
    enum GenericAttributeKey {
        /**
         * Sent with GENERIC_APP_ATTRIBUTES_CHANGE. The keys run from 0 to 4, matching the '0' ..
         * '4' range in the genericAttributesChange docs.
         */
        KEY_0 (0),
        KEY_1 (1),
        KEY_2 (2),
        KEY_3 (3),
        KEY_4 (4);
        
        public final int value;
        GenericAttributeKey(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    }
    
    /**
     * 
     * LoginAttribute - login key used for LOGIN request
     *
     */
    enum LoginAttribute {
        /**
         * Declares no numeric values, so the constants are identified by name or ordinal. Renaming
         * or reordering one would change what login keys are built from it.
         */
        SUBSCRIBER_ID,
        ENCODE_SUBSCRIBER_ID,
        PLAYER_TYPE,
        PLAYER_VERSION,
        APP_VERSION,
        GD_OPERATOR_CODE,
        MIRIMON_URL,
        @Deprecated
        MIRIMON_SERVER,
        MDS_SERVER,
        USER_ID,
        ENCODE_USER_ID,
        GDPR_CONSENT,
        APP_ID,
        USER_TYPE,
        DEVICE_ID
    }
    /**
     *
     * LoadErrorType used for DATA_LOAD_ERROR event
     */
    enum LoadErrorType {
        /**
         * The numbers 0 to 6 follow declaration order. OTHER comes last as the catch-all.
         */
        SERVER_RESPONSE (0),
        NO_CONNECTION   (1),
        USER_ABORT      (2),
        SYSTEM_RESOURCE (3),
        DATA_OVERRUN    (4),
        DATA_UNDERRUN   (5),
        OTHER           (6);

        public final int value;
        LoadErrorType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };

    /**
     *
     * AppStatus used for APPLICATION_STATUS event
     */
    enum AppStatus {
        /**
         * The 0 to 4 range must match the AppStatus [0 ... 4] range in the applicationStatus docs.
         */
        ACTIVE          (0),
        INACTIVE        (1),
        ERROR           (2),
        NO_CONNECTION   (3),
        PREPARING       (4);

        public final int value;
        AppStatus(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };

    /**
     *
     * PlaybackErrorType used for playback error reports
     */
    enum PlaybackErrorType {
        /**
         * UNKNOWN is 10, placed last. Unlike the other enums, it is not -1.
         */
        PLAYER_SPECIFIC_CODE (0),
        FRAME_ERROR          (1),
        FRAME_LOSS           (2),
        UNDERFLOW            (3),
        OVERFLOW             (4),
        NO_ECM_SECTION       (5),
        NO_EMM_SECTION       (6),
        CONTROL_WORD_ERROR   (7),
        KEY_FAILURE          (8),
        DESCRAMBLER_ERROR    (9),
        UNKNOWN              (10);

        public final int value;
        PlaybackErrorType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };

    /**
     * 
     * StreamFunction
     */
    enum StreamFunction {
        /**
         * DOWNLOAD_ONLY, PLAYBACK_ONLY and DOWNLOAD_AND_PLAYBACK are the values getStreamHandle
         * accepts.
         */
        DOWNLOAD_ONLY (0),
        PLAYBACK_ONLY (1),
        DOWNLOAD_AND_PLAYBACK (2);

        public final int value;
        StreamFunction(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    };    

    /**
     * 
     * Severity levels used for application event REQUEST
     * which MIRIMON maps to those in RSyslog / SMNP
     *
     */
    enum Severity {
        
     // MIRIMON severity enumerated type RSyslog / SMNP severities            
        EMERGENCY(0),        // emerg == EMERGENCY
        /**
         * Each level puts its RSyslog/SNMP rank in bits 16 and up, so the ids are the rank times
         * 65536. For example, ALERT is 1 << 16 = 65536 and DEBUG is 7 << 16 = 458752.
         */
        ALERT( 1 << 16),        // alert == ALERT
        CRITICAL(2 << 16),        // crit == CRITICAL
        ERROR(3 << 16),        ///  err == ERROR
        WARNING(4 << 16),        // warn == WARNING
        NOTICE(5 << 16),        // notice == NOTICE
        INFO(6 << 16),         // info == INFORMATION
        DEBUG(7 << 16),        // debug == DEBUG
        
     // Additional   
        CLEARANCE(8 << 16),     // triggered to clear an issue flagged by a previous alert, error, warning level event
        /**
         * (1<<31)-1 is evaluated in int arithmetic. 1<<31 overflows to Integer.MIN_VALUE, and
         * subtracting 1 wraps around to Integer.MAX_VALUE (2147483647). That puts UNKNOWN above
         * every other level.
         */
        UNKNOWN((1<<31)-1);     // this can be used to indicate the presence of an unrecognised but newer severty level

        /**
         * Unlike the other enums' value fields, id is not final, so code can reassign it at run
         * time, and every user of that constant sees the change.
         */
        public int id;
     // constructor
        Severity (int Id) {
			this.id = Id;
		}
     // returns the ID
        public int getId () {
			return this.id;
		}        
    };

    /**
     * 
     * AreaType
     */
    enum AreaType {
        /**
         * The 0 to 31 range must match the AreaType [0 ... 31] range in the applicationStatus
         * docs. That gives 32 areas: 8 named ones and GENERIC1 to GENERIC24.
         */
        EPG             (0),
        VOD_PORTAL      (1),
        SEARCH          (2),
        SETTINGS        (3),
        CORE_UI         (4),
        LOGIN            (5),
        UPGRADE          (6),
        ROLLBACK         (7),
        GENERIC1        (8),
        GENERIC2        (9),
        GENERIC3        (10),
        GENERIC4        (11),
        GENERIC5        (12),
        GENERIC6        (13),
        GENERIC7        (14),
        GENERIC8        (15),
        GENERIC9        (16),
        GENERIC10       (17),
        GENERIC11       (18),
        GENERIC12       (19),
        GENERIC13       (20),
        GENERIC14       (21),
        GENERIC15       (22),
        GENERIC16       (23),
        GENERIC17       (24),
        GENERIC18       (25),
        GENERIC19       (26),
        GENERIC20       (27),
        GENERIC21       (28),
        GENERIC22       (29),
        GENERIC23       (30),
        GENERIC24       (31);
        
        public final int value;
        AreaType(int value) {
             this.value = value;
        }
        public int getValue() {
           return value;
        } 
    };

    /**
     * Each constant carries two flags that hasMandatoryFields checks. mandatory marks the keys a
     * video metadata map needs; here that is PROGRAMME_LABEL and RUNTIME. mandatoryB marks the
     * keys an audio map needs; here that is RUNTIME, ALBUM, ARTIST, TRACK and TRACK_NUMBER. The
     * constant names are the keys.
     */
    enum MetadataType1 {
        PROGRAMME_LABEL     (true , false) ,
        RUNTIME             (true, true) ,
        COUNTRY_OF_ORIGIN   (false , false) ,
        LANGUAGE            (false , false) ,
        GENRE               (false , false) ,
        SYNOPSIS            (false , false) ,
        PARENTAL_RATING     (false , false) ,
        SERIES_NUMBER       (false , false) ,
        EPISODE_NUMBER      (false , false) ,
        EPISODE_LABEL       (false , false) ,
        URL                 (false , false) ,
        ALBUM               (false , true) ,
        ARTIST              (false , true) ,
        TRACK               (false , true) ,
        TRACK_NUMBER        (false , true);

        /**
         * keymap field indicates if a predefined field is mandatory or not
         * mandatory : for video mandatory and for audio does not matter
         * mandatoryb : mandatory for audio but not for video
         * */
        public final boolean mandatory;
        public final boolean mandatoryB;
        MetadataType1 (boolean mandatory, boolean mandatoryb) {
            this.mandatory = mandatory;
            this.mandatoryB = mandatoryb;
        }
        public boolean isMandatory () {
            return mandatory;
        }
        public boolean isMandatoryB () {
            return mandatoryB;
        }
        /**
         * Compares the key with each constant name, ignoring case, so "runtime" and "RUNTIME" both
         * match. A null key gives false, because equalsIgnoreCase(null) returns false.
         */
        public static boolean containKey (String key) {
            boolean result = false;
            for (MetadataType1 type : MetadataType1.values ()) {
                if (type.toString ().equalsIgnoreCase (key)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Returns false for an empty map, and throws NullPointerException for a null one, because
         * size() is called first. A non-empty map passes if it holds every key whose mandatory
         * flag is set, or failing that every key whose mandatoryB flag is set. Keys are matched
         * ignoring case.
         */
        public static boolean hasMandatoryFields (Map metadata) {
            boolean result = metadata.size () > 0;
            if (result) {
                // The copy into a case-insensitive TreeMap lets "Runtime", "RUNTIME" and "runtime"
                // all match RUNTIME. Raw keys that differ only in case collapse to one entry. A
                // null key or a non-String key in the input makes putAll throw.
                TreeMap<String,Object> theTreeMap = new TreeMap<String, Object> (String.CASE_INSENSITIVE_ORDER);
                theTreeMap.putAll (metadata);
                for (MetadataType1 type : MetadataType1.values ()) {
                    String key = type.toString ();
                    // With the TreeMap already case-insensitive, the lower- and upper-case lookups
                    // find the same entry. Either one alone would give the same result.
                    if (type.isMandatory () &&
                            !(theTreeMap.containsKey (key.toLowerCase ()) ||
                                    theTreeMap.containsKey (key.toUpperCase ()))) {
                        result = false;
                        break;
                    }
                }
                // The first pass failed, so the map is tested again against the mandatoryB set.
                // For example, {"runtime": "98.5"} fails the first pass because PROGRAMME_LABEL is
                // missing. It passes the second because it holds RUNTIME but none of ALBUM,
                // ARTIST, TRACK or TRACK_NUMBER.
                if (result == false) {
                    // Reset to true so the second pass decides the result alone. Every mandatoryB
                    // key must be present for it to stay true.
                    result = true;
                    for (MetadataType1 type : MetadataType1.values ()) {
                        String key = type.toString ();
                        if (type.isMandatoryB () &&
                                !(theTreeMap.containsKey (key.toLowerCase ()) ||
                                        theTreeMap.containsKey (key.toUpperCase ()))) {
                            result = false;
                            break;
                        }
                    }
                }
            }
            return result;
        }
    }


    /**
     * The alternative metadata key set for playbackRequest. FULL_LABEL and SHORT_LABEL are
     * mandatory.
     */
    enum MetadataType2 {
        FULL_LABEL		    (true),
        SHORT_LABEL    		(true),
        EPG_DIGITS		    (false);

        /** whether the field is mandatory or not */
        public final boolean mandatory;

        MetadataType2 (boolean b){
            this.mandatory = b;
        }

        public boolean isMandatory (){
            return mandatory;
        }

        /**
         * Matches the constant name ignoring case. A null key gives false.
         */
        public static boolean containKey(String key) {
            boolean ret = false;
            for (MetadataType2 type : MetadataType2.values()) {
                if (type.toString().equalsIgnoreCase(key)) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }

        /**
         * Unlike MetadataType1, this matches keys only in their exact upper-case or lower-case
         * enum spelling, because the map is not copied into a case-insensitive one. For example,
         * "FULL_LABEL" and "full_label" match, but "Full_Label" does not. An empty map gives false
         * and a null map throws.
         */
        public static boolean hasMandatoryFields(Map list) {
            boolean hasMandatoryfields = list.size() > 0;
            if(hasMandatoryfields) {
                for (MetadataType2 type : MetadataType2.values()) {
                    String key = type.toString();
                    if(type.isMandatory()) {
                        // Both FULL_LABEL and SHORT_LABEL must be present. EPG_DIGITS is never
                        // required.
                        if (!(list.containsKey(key.toUpperCase()) || list.containsKey(key.toLowerCase()))) {
                            hasMandatoryfields = false;
                            break;
                        }
                    }
                }
            }
            return  hasMandatoryfields;
        }
    }

    /**
     * Profile data type
     */
    enum ProfileDataType {
        NUMBER,
        STRING,
        LIST,
        DATE,
        URL,
        BLOB
    };

    enum ProfileSetType {
        WRITE_ONCE,
        KEEP_HISTORY,
        IGNORE_HISTORY,
        ADD_NUMBER,
        APPEND
    };

    interface OnProfileGetListener {
        /**
         * On success
         * @param profileResponse The response
         */
        void onSuccess (ProfileGetResponse profileResponse);

        /**
         * On fail
         */
        void onError ();
    }


    /**
     * Profile data privacy types
     */
    enum ProfilePrivacyType {
        SECRET,
        PRIVATE,
        SHARED,
        PUBLIC
    };

	/**
	 * A plain mutable holder passed to OnProfileGetListener.onSuccess. Every field is public, so
	 * the setters are not the only way to change it.
	 */
	class ProfileGetResponse {

		public String key;
		public String appId;
		public ProfileDataType type;
		public Object value;
		public long lastModified;

        /**
         * Starts false on every new response. Nothing in this class reads or sets it.
         */
        public boolean flagged = false;
 
		/**
		 * @return the appId
		 */
		public String getAppId() {
			return appId;
		}
 
		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}
 
		/**
		 * @return the lastModified
		 */
		public long getLastModified() {
			return lastModified;
		}
 
		/**
		 * @return the type
		 */
		public ProfileDataType getType() {
			return type;
		}
 
		/**
		 * @return the value
		 */
		public Object getValue() {
			return value;
		}
 
		/**
		 * @param appId the appId to set
		 */
		public void setAppId(String appId) {
			this.appId = appId;
		}
 
		/**
		 * @param key the key to set
		 */
		public void setKey(String key) {
			this.key = key;
		}
 
		/**
		 * @param lastModified the lastModified to set
		 */
		public void setLastModified(long lastModified) {
			this.lastModified = lastModified;
		}

		/**
		 * Takes the enum name as a String, not a ProfileDataType. Enum.valueOf matches
		 * case-sensitively, so "number" is not NUMBER. Any name that does not match, and a null
		 * type, falls back to STRING rather than throwing.
		 */
		public void setType(String type) {
            try {

                // Throws IllegalArgumentException for an unknown name and NullPointerException for
                // null. Both are caught just below.
                this.type = Enum.valueOf(ProfileDataType.class, type);
            }catch (Exception e) {
                this.type = ProfileDataType.STRING;
            }
        }
 
		/**
		 * @param value the value to set
		 */
		public void setValue(Object value) {
			this.value = value;
		}
	}

    /**
     * Initialise VDC
     * @param context context of this application
     */
    void init (Application context);
    
    /**
     * get a stream handle
     * @param function required stream function
     * @return stream handle
     */
    int getStreamHandle (StreamFunction function);

    /**
     * Monitor.LOGIN event request descibed in Renaissance Event Interface
     * key type see Monitor.LoginAttribute above
     * @return status
     */
    Status login ();
    /**
     * Monitor.LOGIN event request descibed above
     * @param params login key-value pairs described above
     * @return status
     */
    Status login (Map params);

    /**
     * Monitor.LOGOUT event request descibed in Renaissance Event Interface
     * @return status
     */
    Status logout ();

    /**
     * Monitor.APPLICATION_STATUS event request descibed above
     * only:
     * AreaType [EPG...GENERIC24] = [0 ... 31]
     * AppStatus [ACTIVE ... PREPARING] = [0 ... 4]
     * AppCause [UNKNOWN = -1 ... ] TBD
     * @param area AreaType
     * @param status status
     * @param appCause cause integer enumerated ?
     * @return status
     */
    Status applicationStatus (AreaType area, AppStatus status, int appCause);
    /**
     * Monitor.APPLICATION_STATUS event request descibed above
     * only:
     * AreaType [EPG...GENERIC24] = [0 ... 31]
     * AppStatus [ACTIVE ... PREPARING] = [0 ... 4]
     * AppCause [UNKNOWN = -1 ... ] TBD
     * @param area AreaType
     * @param status status
     * @param appCause cause integer enumerated ?
     * @param sysTime time in seconds since 1-1-1970
     * @return status
     */
    Status applicationStatus (AreaType area, AppStatus status, int appCause, long sysTime);

    /**
     * Monitor.GENERIC_APP_ATTRIBUTES_CHANGE event request descibed above
     * key = '0' .. '4' = value
     * @param keyValues keys and values
     * @return status
     */
    Status genericAttributesChange (Map keyValues);
    /**
     * Monitor.GENERIC_APP_ATTRIBUTES_CHANGE event request descibed above
     * key = '0' .. '4' = value
     * @param playerHandle stream handle
     * @param keyValues keys and values
     * @return status
     */
    Status genericAttributesChangeWithStreamHandle (int playerHandle, Map keyValues);

    /**
     * Monitor.APPLICATION_LOG_POINT event request descibed in Renaissance Event Interface
     * @deprecated use directEvent instead
     * @param eventNumber event number
     * @param intdata4 general integer data 4
     * @param intdata5 general integer data 5
     * @return status
     */
    @Deprecated
    Status applicationLogPoint (int eventNumber, int intdata4, int intdata5);
    /**
     * Monitor.DATA_COMPLETE event request descibed in Renaissance Event Interface
     * @deprecated use dataLoadComplete instead
     * @param deliveryType delivery type
     * @return status
     */
    @Deprecated
    Status dataComplete (DeliveryType deliveryType);

    /**
     * Monitor.DATA_ERROR event request descibed in Renaissance Event Interface
     * @deprecated use dataLoadError instead
     * @param timeToError Time To error
     * @return status
     */
    @Deprecated
    Status dataError (int timeToError);

    /**
     * Monitor.DATA_STARTING event request descibed in Renaissance Event Interface
     * @deprecated use dataLoadStarting instead
     * @param profile profile
     * @param deliveryType delivery type
     * @return status
     */
    @Deprecated
    Status dataStarting (String profile, DeliveryType deliveryType);

    /**
     * Data load starting event request
     * @deprecated use dataLoadStarting with asset details instead
     * @return status
     */
    @Deprecated
    Status dataLoadStarting ();
    /**
     * Data load starting event request
     * @deprecated use dataLoadStarting with asset details instead
     * @param now the current epoch milliseconds
     * @return status
     */
    @Deprecated
    Status dataLoadStarting (long now);

    /**
     * Data load starting event request
     * @param idType id type
     * @param id id
     * @param mediaType media type
     * @param url url
     * @param customFields custom fields
     * @return status
     */
    Status dataLoadStarting (IdentifiedType idType, String id, MediaType mediaType, String url, Map customFields);
    /**
     * Data load starting event request
     * @param idType id type
     * @param id id
     * @param mediaType media type
     * @param url url
     * @param customFields custom fields
     * @param timestamp epoch time as long
     * @return status
     */
    Status dataLoadStarting (IdentifiedType idType, String id, MediaType mediaType, String url, Map customFields, long timestamp);
    /**
     * Data load starting event request
     * @param idType id type
     * @param id id
     * @param playerHandle stream handle
     * @param mediaType media type
     * @param url url
     * @param customFields custom fields
     * @return status
     */
    Status dataLoadStartingWithStreamHandle (IdentifiedType idType, String id, int playerHandle, MediaType mediaType, String url, Map customFields);
    /**
     * Data load starting event request
     * @param idType id type
     * @param id id
     * @param playerHandle stream handle
     * @param mediaType media type
     * @param url url
     * @param customFields custom fields
     * @param timestamp epoch time as long
     * @return status
     */
    Status dataLoadStartingWithStreamHandle (IdentifiedType idType, String id, int playerHandle, MediaType mediaType, String url, Map customFields, long timestamp);

    /**
     * Monitor.ERROR event request descibed in Renaissance Event Interface
     * @param code value
     * @return status
     */
    Status dataLoadError (LoadErrorType code, long now);
    /**
     * Monitor.ERROR event request descibed in Renaissance Event Interface
     * @param code value
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @return status
     */
    Status dataLoadErrorWithStreamHandle (int playerHandle, LoadErrorType code, long now);
    /**
     * Monitor.ERROR event request descibed in Renaissance Event Interface
     * @param code value
     * @param now the current epoch milliseconds
     * @param url RL string
     * @return status
     */
    Status dataLoadError (LoadErrorType code, long now, long url);
    /**
     * Monitor.ERROR event request descibed in Renaissance Event Interface
     * @param code value
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @param url RL string
     * @return status
     */
    Status dataLoadErrorWithStreamHandle (int playerHandle, LoadErrorType code, long now, long url);

    /**
     * Monitor.OVERRUN event request descibed in Renaissance Event Interface
     * @param deliveryType delivery type
     * @return status
     */
    Status dataOverrun (DeliveryType deliveryType);
    /**
     * Monitor.OVERRUN event request descibed in Renaissance Event Interface
     * @param deliveryType delivery type
     * @param timestamp epoch time as long
     * @return status
     */
    Status dataOverrun (DeliveryType deliveryType,long timestamp);

    /**
     * Monitor.UNDERRUN event request descibed in Renaissance Event Interface
     * @param deliveryType delivery type
     * @return status
     */
    Status dataUnderrun (DeliveryType deliveryType);
    /**
     * Monitor.UNDERRUN event request descibed in Renaissance Event Interface
     * @param deliveryType delivery type
     * @param timestamp epoch time as long
     * @return status
     */
    Status dataUnderrun (DeliveryType deliveryType, long timestamp);

    /**
     * Monitor.PLAYBACK_REQUEST event request descibed in Renaissance Event Interface
     * @deprecated use playbackRequest instead
     * @param idType id type
     * @param id id
     * @param quality quality
     * @param mediaType media type
     * @param streamType stream type
     * @param startCause start cause
     * @param customFields custom fields
     * @return status
     */
    @Deprecated
    Status playbackRequest (IdentifiedType idType, String id ,  DeliveryType quality , MediaType mediaType, StreamType streamType, StartCause startCause, Map customFields);

    /**
     * Monitor.PLAYBACK_REQUEST event request descibed in Renaissance Event Interface
     * @deprecated use playbackRequest instead
     * @param idType id type
     * @param id id
     * @param quality quality
     * @param mediaType media type
     * @param streamType stream type
     * @param startCause start cause
     * @param customFields custom fields
     * @param timestamp epoch time as long
     * @return status
     */
    @Deprecated
    Status playbackRequest (IdentifiedType idType, String id ,  DeliveryType quality , MediaType mediaType, StreamType streamType, StartCause startCause, Map customFields, long timestamp);

    /**
     * Monitor.PLAYBACK_REQUEST event request descibed above
     * both:
     * metadataList = 'ProgrammeLabel', 'Runtime', 'CountryOfOrigin', 'Language', 'Genre', 'Synopsis', 'ParentalRating', 'SeriesNumber', 'EpisodeNumber', 'EpisodeLabel', 'Url', 'Album', 'Artist', 'Track', 'TrackNumber'
     *                or
     *               'ShortLabel', 'FullLabel', 'EpgDigits'
     * @param playerHandle stream handle
     * @param idType id type
     * @param id id
     * @param quality quality
     * @param mediaType media type
     * @param streamType stream type
     * @param startCause start cause
     * @param url url
     * @param protocol protocol
     * @param headers headers
     * @param metadataList metadata list
     * @return status
     */
    Status playbackRequestWithStreamHandle (IdentifiedType idType, String id , int playerHandle ,  DeliveryType quality , MediaType mediaType, StreamType streamType, StartCause startCause, String url, String protocol, Map headers, Map metadataList);
    /**
     * Monitor.PLAYBACK_REQUEST event request descibed above
     * both:
     * metadataList = 'ProgrammeLabel', 'Runtime', 'CountryOfOrigin', 'Language', 'Genre', 'Synopsis', 'ParentalRating', 'SeriesNumber', 'EpisodeNumber', 'EpisodeLabel', 'Url', 'Album', 'Artist', 'Track', 'TrackNumber'
     *                or
     *               'ShortLabel', 'FullLabel', 'EpgDigits'
     * @param playerHandle stream handle
     * @param idType id type
     * @param id id
     * @param quality quality
     * @param mediaType media type
     * @param streamType stream type
     * @param startCause start cause
     * @param url url
     * @param protocol protocol
     * @param headers headers
     * @param metadataList metadata list
     * @param timestamp epoch time as long
     * @return status
     */
    Status playbackRequestWithStreamHandle (IdentifiedType idType, String id , int playerHandle ,  DeliveryType quality , MediaType mediaType, StreamType streamType, StartCause startCause, String url, String protocol, Map headers, Map metadataList, long timestamp);

    /**
     * Monitor.PLAYBACK_REQUEST event request descibed above
     * both:
     * metadataList = 'ProgrammeLabel', 'Runtime', 'CountryOfOrigin', 'Language', 'Genre', 'Synopsis', 'ParentalRating', 'SeriesNumber', 'EpisodeNumber', 'EpisodeLabel', 'Url', 'Album', 'Artist', 'Track', 'TrackNumber'
     *                or
     *               'ShortLabel', 'FullLabel', 'EpgDigits'
     * @param idType id type
     * @param id id
     * @param quality quality
     * @param mediaType media type
     * @param streamType stream type
     * @param startCause start cause
     * @param url url
     * @param protocol protocol
     * @param headers headers
     * @param metadataList metadata list
     * @return status
     */
    Status playbackRequest (IdentifiedType idType, String id ,  DeliveryType quality , MediaType mediaType, StreamType streamType, StartCause startCause, String url, String protocol, Map headers, Map metadataList);
    /**
     * Monitor.PLAYBACK_REQUEST event request descibed above
     * both:
     * metadataList = 'ProgrammeLabel', 'Runtime', 'CountryOfOrigin', 'Language', 'Genre', 'Synopsis', 'ParentalRating', 'SeriesNumber', 'EpisodeNumber', 'EpisodeLabel', 'Url', 'Album', 'Artist', 'Track', 'TrackNumber'
     *                or
     *               'ShortLabel', 'FullLabel', 'EpgDigits'
     * @param idType id type
     * @param id id
     * @param quality quality
     * @param mediaType media type
     * @param streamType stream type
     * @param startCause start cause
     * @param url url
     * @param protocol protocol
     * @param headers headers
     * @param metadataList metadata list
     * @param timestamp epoch time as long
     * @return status
     */
    Status playbackRequest (IdentifiedType idType, String id ,  DeliveryType quality , MediaType mediaType, StreamType streamType, StartCause startCause, String url, String protocol, Map headers, Map metadataList, long timestamp);

    /**
     * Monitor.START_PLAYBACK event request descibed in Renaissance Event Interface
     * @return status
     */
    @Deprecated
    Status playbackStartRequested ();


    /**
     * Monitor.PLAYBACK_STARTED event request descibed above
     * both:
     * startCause:
     * INT_AUTO_VIEWING          (0),
     * INT_AUTO_RECORDING        (1),
     * INT_AUTO_STARTUP          (2),
     * INT_AUTO_SERVICE          (3),
     * INT_AUTO_APPLICATION      (4),
     * INT_AUTO_OTHER            (5),
     * INT_AUTO_RETRY            (6),
     * REMOTE_USER_INPUT         (7),
     * REMOTE_USER_UPDOWN        (8),
     * REMOTE_USER_FAVOURITE     (9),
     * REMOTE_USER_CHANNEL      (10),
     * REMOTE_USER_BANNER       (11),
     * REMOTE_USER_GUIDE        (12),
     * REMOTE_USER_OTHER        (13),
     * APP_USER_INPUT           (14),
     * APP_USER_UPDOWN          (15),
     * APP_USER_FAVOURITE       (16),
     * APP_USER_CHANNEL         (17),
     * APP_USER_BANNER          (18),
     * APP_USER_GUIDE           (19),
     * APP_USER_OTHER           (20),
     * PANEL_USER_INPUT         (21),
     * PANEL_USER_UPDOWN        (22),
     * DEVICE_AUTO_OTHER        (23);
     * @param startCause start cause
     * @param width width
     * @param height height
     * @param protocol protocol
     * @return status
     */
    Status playbackStarted (long now, StartCause startCause, int width, int height, String protocol);

    /**
     * Monitor.PLAYBACK_STARTED_VIDEO event request descibed above
     * both:
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @param width width
     * @param height height
     * @return status
     */
    Status playbackStartedVideoWithStreamHandle (int playerHandle, long now, int width, int height);
    /**
     * Monitor.PLAYBACK_STARTED_VIDEO event request descibed above
     * both:
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @param mediaTime media time
     * @param width width
     * @param height height
     * @return status
     */    
    Status playbackStartedVideoWithStreamHandle (int playerHandle, long now, int width, int height, long mediaTime);
    /**
     * Monitor.PLAYBACK_STARTED_VIDEO event request descibed above
     * both:
     * @param now the current epoch milliseconds
     * @param width video frame width
     * @param height video frame height
     * @return status
     */    
    Status playbackStartedVideo (long now, int width, int height);
    /**
     * Monitor.PLAYBACK_STARTED_VIDEO event request descibed above
     * both:
     * @param now the current epoch milliseconds
     * @param width video frame width
     * @param height video frame height
     * @param mediaTime media time
     * @return status
     */
    Status playbackStartedVideo (long now, int width, int height,long mediaTime);

    /**
     * Monitor.PLAYBACK_STARTED_AUDIO event request descibed above
     * both:
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @param protocol protocol
     * @return status
     */
    Status playbackStartedAudioWithStreamHandle (int playerHandle, long now, String protocol);
    /**
     * Monitor.PLAYBACK_STARTED_AUDIO event request descibed above
     * both:
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @param protocol protocol
     * @param mediaTime media time
     * @return status
     */
    Status playbackStartedAudioWithStreamHandle (int playerHandle, long now, String protocol, long mediaTime);
    /**
     * Monitor.PLAYBACK_STARTED_AUDIO event request descibed above
     * both:
     * @param now the current epoch milliseconds
     * @param protocol protocol
     * @return status
     */
    Status playbackStartedAudio (long now, String protocol);
    /**
     * Monitor.PLAYBACK_STARTED_AUDIO event request descibed above
     * both:
     * @param now the current epoch milliseconds
     * @param protocol protocol
     * @param mediaTime media time
     * @return status
     */
    Status playbackStartedAudio (long now, String protocol, long mediaTime);

    /**
     * Monitor.STOP_REQUESTED event request descibed in Renaissance Event Interface
     * @return status
     */
    Status playbackStopRequested ();
    /**
     * Monitor.STOP_REQUESTED event request descibed above
     * @param now the current epoch milliseconds
     * @return status
     */
    Status playbackStopRequested (long now);
    /**
     * Monitor.STOP_REQUESTED event request descibed above
     * @param playerHandle stream handle
     * @return status
     */
    Status playbackStopRequestedWithStreamHandle (int playerHandle);
    /**
     * Monitor.STOP_REQUESTED event request descibed above
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @return status
     */
    Status playbackStopRequestedWithStreamHandle (int playerHandle, long now);

    /**
     * Monitor.PLAYBACK_STOPPED event request descibed above
     * both:
     * endCause:
     * UPDOWN              (0),
     * CALL                (1),
     * END_OF_ASSET        (2),
     * TERMINATED_BY_USER  (3),
     * TERMINATED_BY_APP   (4),
     * TERMINATED_BY_START (5);
     *
     * @param now the current epoch milliseconds
     * @param endCause end cause
     * @return status
     */
    Status playbackStopped (long now, EndCause endCause);

    /**
     * Monitor.PLAYBACK_STOPPED event request descibed above
     * both:
     * endCause:
     * UPDOWN              (0),
     * CALL                (1),
     * END_OF_ASSET        (2),
     * TERMINATED_BY_USER  (3),
     * TERMINATED_BY_APP   (4),
     * TERMINATED_BY_START (5);
     *
     * @param now the current epoch milliseconds
     * @param endCause end cause
     * @param mediaTime media time
     * @return status
     */
    Status playbackStopped (long now, EndCause endCause, long mediaTime);
    Status playbackStoppedWithStreamHandle (int playerHandle, long now, EndCause endCause);
    Status playbackStoppedWithStreamHandle (int playerHandle, long now, EndCause endCause, long mediaTime);

    /**
     * Monitor.PLAYBACK_PAUSED event request descibed above
     * @param now the current epoch milliseconds
     * @return status
     */
    Status playbackPaused (long now);
    /**
     * Monitor.PLAYBACK_PAUSED event request descibed above
     * @param now the current epoch milliseconds
     * @param mediaTime media time
     * @return status
     */
    Status playbackPaused (long now, long mediaTime);
    Status playbackPausedWithStreamHandle (int playerHandle, long now);
    Status playbackPausedWithStreamHandle (int playerHandle, long now, long mediaTime);

    /**
     * Monitor.PLAYBACK_RESUMED event request descibed above
     * @param now the current epoch milliseconds
     * @return status
     */
    Status playbackResumed (long now);
    /**
     * Monitor.PLAYBACK_RESUMED event request descibed above
     * @param now the current epoch milliseconds
     * @param mediaTime media time
     * @return status
     */
    Status playbackResumed (long now, long mediaTime);
    Status playbackResumedWithStreamHandle (int playerHandle, long now);
    Status playbackResumedWithStreamHandle (int playerHandle, long now, long mediaTime);

    /**
     * Monitor.PLAYBACK_ACCELERATED event request descibed above
     * @param now the current epoch milliseconds
     * @param acceleration acceleration factor
     * @return status
     */
    Status playbackAccelerated (long now, float acceleration);
    /**
     * Monitor.PLAYBACK_ACCELERATED event request descibed above
     * @param now the current epoch milliseconds
     * @param acceleration acceleration factor
     * @param mediaTime media time
     * @return status
     */
    Status playbackAccelerated (long now, float acceleration, long mediaTime);
    Status playbackAcceleratedWithStreamHandle (int playerHandle, long now, float acceleration);
    Status playbackAcceleratedWithStreamHandle (int playerHandle, long now, float acceleration, long mediaTime);

    /**
     * Monitor.PLAYBACK_SEEK event request descibed above
     * @param now the current epoch milliseconds
     * @return status
     */
    Status playbackSeek (long now);
    /**
     * Monitor.PLAYBACK_SEEK event request descibed above
     * @param now the current epoch milliseconds
     * @param mediaTime media time
     * @return status
     */
    Status playbackSeek (long now, long mediaTime);
    Status playbackSeekWithStreamHandle (int playerHandle, long now);
    Status playbackSeekWithStreamHandle (int playerHandle, long now, long mediaTime);

    /**
     * Monitor.START_PLAYING event request descibed in Renaissance Event Interface
     * @param now the current epoch milliseconds
     * @return status
     */
    Status contentReadyToPlay (long now);

    /**
     * Monitor.START_PLAYING event request descibed above
     * @param now the current epoch milliseconds
     * @param mediaTime media time
     * @return status
     */
    Status contentReadyToPlay (long now, long mediaTime);
    Status contentReadyToPlayWithStreamHandle (int playerHandle, long now);
    Status contentReadyToPlayWithStreamHandle (int playerHandle, long now, long mediaTime);

    /**
     * Monitor.CLOSE_SOCKET event request descibed in Renaissance Event Interface
     * @return status
     */
    Status dataLoadComplete ();

    /**
     * Monitor.CLOSE_SOCKET event request descibed above
     * @param now the current epoch milliseconds
     * @return status
     */
    Status dataLoadComplete (long now);

    /**
     * Monitor.OPEN_SOCKET event request descibed above
     * @param timeToOpen time to open
     * @param url url
     * @param protocol protocol
     * @return status
     */
    Status dataLoadServer (String url, String protocol, long timeToOpen);
    /**
     * Monitor.OPEN_SOCKET event request descibed above
     * @param playerHandle stream
     * @param timeToOpen time to open
     * @param url url
     * @param protocol protocol
     * @return status
     */
    Status dataLoadServerWithStreamHandle (int playerHandle, String url, String protocol, long timeToOpen);
    /**
     * Monitor.OPEN_SOCKET event request descibed above
     * @param url url
     * @param protocol protocol
     * @return status
     */
    Status dataLoadServer (String url, String protocol);
    /**
     * Monitor.OPEN_SOCKET event request descibed above
     * @param playerHandle stream handle
     * @param url url
     * @param protocol protocol
     * @return status
     */
    Status dataLoadServerWithStreamHandle (int playerHandle, String url, String protocol);

    /**
     * Monitor.CLOSE_SOCKET event request descibed above
     * @param playerHandle stream handle
     * @return status
     */
    Status dataLoadCompleteWithStreamHandle (int playerHandle);
    /**
     * Monitor.CLOSE_SOCKET event request descibed above
     * @param playerHandle stream handle
     * @param now the current epoch milliseconds
     * @return status
     */
    Status dataLoadCompleteWithStreamHandle (int playerHandle, long now);

    Status playbackResumedVideo (long now);
    Status playbackResumedVideoWithStreamHandle (int playerHandle, long now);
    Status playbackResumedVideo (long now, long mediaTime);
    Status playbackResumedVideoWithStreamHandle (int playerHandle, long now, long mediaTime);
    Status playbackResumedAudio (long now);
    Status playbackResumedAudioWithStreamHandle (int playerHandle, long now);
    Status playbackResumedAudio (long now, long mediaTime);
    Status playbackResumedAudioWithStreamHandle (int playerHandle, long now, long mediaTime);

    Status playbackErrorReport (int intData3, StreamType mediaType, PlaybackErrorType errorType, int additionalInfo);
    Status playbackErrorReportWithStreamHandle (int playerHandle, int intData3, StreamType mediaType, PlaybackErrorType errorType, int additionalInfo);
    Status playbackErrorReport (int intData3, StreamType mediaType, PlaybackErrorType errorType, int additionalInfo , long eventUtcTime);
    Status playbackErrorReportWithStreamHandle (int playerHandle, int intData3, StreamType mediaType, PlaybackErrorType errorType, int additionalInfo , long eventUtcTime);

    Status playbackProgress (long progress, long bitrate, boolean IdrPresent, long numberBFrames, long numberPFrames, long numberIFrames, long totalDataloaded,StreamType streamType, long PMT , long CAT);
    Status playbackProgressWithStreamHandle (int playerHandle, long progress, long bitrate, boolean IdrPresent, long numberBFrames, long numberPFrames, long numberIFrames, long totalDataloaded,StreamType streamType, long PMT , long CAT);
    Status playbackProgress (long progress, long bitrate, boolean IdrPresent, long numberBFrames, long numberPFrames, long numberIFrames, long totalDataloaded,StreamType streamType, long PMT , long CAT, long eventUTCTime);
    Status playbackProgressWithStreamHandle (int playerHandle, long progress, long bitrate, boolean IdrPresent, long numberBFrames, long numberPFrames, long numberIFrames, long totalDataloaded,StreamType streamType, long PMT , long CAT, long eventUTCTime);

    /**
     * Playback progress event request
     * @deprecated use playbackProgress with frame statistics instead
     * @param progress progress
     * @param bitrate bit rate
     * @param IdrPresent IDR present
     * @return status
     */
    @Deprecated
    Status playbackProgress (long progress, long bitrate, boolean IdrPresent);

    /**
     * Monitor.ERROR event request descibed in Renaissance Event Interface
     * @deprecated use playbackErrorReport instead
     * @param errorCode error code
     * @return status
     */
    @Deprecated
    Status playbackError (int errorCode);

    /**
     * Monitor.BITRATES event request descibed in Renaissance Event Interface
     * @deprecated use playbackProgress instead
     * @param bps bit rate in bits per second
     * @param width width
     * @return status
     */
    @Deprecated
    Status statisticsBitrate (int bps, int width);

    /**
     * Monitor.FRAME_ERRORS event request descibed in Renaissance Event Interface
     * @deprecated use playbackErrorReport instead
     * @param errorCount error count
     * @return status
     */
    @Deprecated
    Status statisticsFrameErrors (int errorCount);

    /**
     * Monitor.GENERIC_APP_ATTRIBUTES_CHANGE event request descibed above
     * key = '0' .. '4' = value
     * @param keyValues keys and values as generic strings
     * @return status
     */
    Status playbackMetadataChange (long now, Map keyValues);
    /**
     * Monitor.GENERIC_APP_ATTRIBUTES_CHANGE event request descibed above
     * key = '0' .. '4' = value
     * @param playerHandle stream handle
     * @param keyValues keys and values as generic strings
     * @return status
     */
    Status playbackMetadataChangeWithStreamHandle (int playerHandle, long now, Map keyValues);

    Status playbackConsumptionMethodChange (long now, String consumptionMethod);
    Status playbackConsumptionMethodChangeWithStreamHandle (int playerHandle, long now, String consumptionMethod);
    Status playbackConsumptionMethodChange (long now, String consumptionMethod, long mediaTime);
    Status playbackConsumptionMethodChangeWithStreamHandle (int playerHandle, long now, String consumptionMethod, long mediaTime);

    Status playbackResolutionChange (long now, int width, int height);
    Status playbackResolutionChangeWithStreamHandle (int playerHandle, long now, int width, int height);
    /**
     * mediaTime is a boxed Long here, while the other overloads use a primitive long. A null
     * argument therefore compiles and reaches the implementation.
     */
    Status playbackResolutionChange (long now, int width, int height, Long mediaTime);
    Status playbackResolutionChangeWithStreamHandle (int playerHandle, long now, int width, int height, Long mediaTime);

    /**
     * Monitor.DIRECT_EVENT event request descibed in Renaissance Event Interface
     * @param eventCode event code
     * @param argument1 argument 1
     * @param argument2 argument 2
     * @param argument3 argument 3
     * @param argument4 argument 4
     * @return status
     */
    Status directEvent (int eventCode, long argument1, long argument2, long argument3, long argument4, Severity severity);
    /**
     * Monitor.DIRECT_EVENT event request descibed in Renaissance Event Interface
     * @param playerHandle stream code
     * @param eventCode event code
     * @param argument1 argument 1
     * @param argument2 argument 2
     * @param argument3 argument 3
     * @param argument4 argument 4
     * @return status
     */
    Status directEventWithStreamHandle (int playerHandle, int eventCode, long argument1, long argument2, long argument3, long argument4, Severity severity);
    /**
     * Monitor.DIRECT_EVENT event request descibed in Renaissance Event Interface
     * @deprecated use directEvent instead
     * @param eventCode event code
     * @param argument1 argument 1
     * @param argument2 argument 2
     * @param argument3 argument 3
     * @param argument4 argument 4
     * @return status
     */
    @Deprecated
    Status directEvent (int eventCode, long argument1, long argument2, long argument3, long argument4);
    /**
     * Monitor.DIRECT_EVENT event request descibed in Renaissance Event Interface
     * @deprecated use directEvent with a severity instead
     * @param eventCode event code
     * @param argument1 argument 1
     * @param argument2 argument 2
     * @param argument3 argument 3
     * @param argument4 argument 4
     * @param now event time
     * @return status
     */
    @Deprecated
    Status directEvent (int eventCode, long argument1, long argument2, long argument3, long argument4, long now);
    /**
     * Monitor.DIRECT_EVENT event request descibed in Renaissance Event Interface
     * @param eventCode event code
     * @param argument1 argument 1
     * @param argument2 argument 2
     * @param argument3 argument 3
     * @param argument4 argument 4
     * @param severity MIRIMON severity type
     * @param now current time in ms since 1-1-1970
     * @return status
     */
    Status directEvent (int eventCode, long argument1, long argument2, long argument3, long argument4, Severity severity, long now);
    /**
     * Monitor.DIRECT_EVENT event request descibed in Renaissance Event Interface
     * @param playerHandle stream code
     * @param eventCode event code
     * @param argument1 argument 1
     * @param argument2 argument 2
     * @param argument3 argument 3
     * @param argument4 argument 4
     * @param severity MIRIMON severity type
     * @param now current time in ms since 1-1-1970
     * @return status
     */
    Status directEventWithStreamHandle (int playerHandle, int eventCode, long argument1, long argument2, long argument3, long argument4, Severity severity, long now);

    Status playbackLanguageChange (long now, String language);
    Status playbackLanguageChange (long now, String language, long mediaTime);
    Status playbackLanguageChangeWithStreamHandle (int playerHandle, long now, String language);
    Status playbackLanguageChangeWithStreamHandle (int playerHandle, long now, String language, long mediaTime);

    /**
     * Pairs with getStreamHandle and releases the handle that was passed in.
     */
    void freeStreamHandle (int playerHandle);
    
    /**
     * @return the generated uid, this uid should be the same for the entire lifecycle of the application until the application is installed.
     */
    String getGeneratedUid ();

    /**
     * store profile on MDS
     */
    Status profileSet (String key, String value);

    /**
     * The two-argument profileSet takes no set type, data type or privacy, so the implementation
     * decides those for it.
     */
    Status profileSet (String key, String value, ProfileSetType setType, ProfileDataType type, ProfilePrivacyType privacy);
     
    /**
    * get profiles
    */
    Status profileGet(String key, OnProfileGetListener handler);

    /**
     * To initialise metadatas set and will be used in each call to send metadata
     * use metadataDetails , metadataIdentity and metadataDuration to update metadatas
     */
    @Deprecated
    void metadataInitialise();

    /**
     * @param programmeLabel mandatory for video
     * @param runtime e.g. 1hour 38minutes 5seconds => 98.5 minutes; mandatory for audio
     * @param countryOfOrigin
     * @param language delivered video audio language ISO 639 format e.g. eng-uk
     * @param genre
     * @param synopsis
     * @param parentalRating
     * @param seriesNumber
     */
    @Deprecated 
    Status metadataDetails (String programmeLabel,
                            String runtime,
                            String countryOfOrigin,
                            String language,
                            String genre,
                            String synopsis,
                            String parentalRating,
                            String seriesNumber);

    /**
     * Sets X,Y resolution of the metadata
     * @param x
     * @param y
     * @return Status
     */
    Status metadataDimensions(int x, int y);

    /**
     * Set ID and mediaType of the metadata
     * this should be called before and after seeking, and everytime that media changed
     * @param id asset id of current media
     * @param type music/movie
     * @param isFullReplacement if this flag is set, the new metadata will discard the old metadata
     * @param isCompressedPackage if the compression package (GZ) being used
     * @return
     */
    @Deprecated
    Status metadataIdentity (String id , MediaType type , boolean isFullReplacement , boolean isCompressedPackage);

    /**
     * Duration of stream in milliseconds
     * meaningful for on-demand and network-pvr
     * @param duration
     * @return Status
     */
    @Deprecated
    Status metadataDuration(long duration);
    
    /**
     * Encode a string using the same algorithm as employed in the MDS client.
     * @param string string
     * @return Encoded string
     */
    String encode (String string); 

}
