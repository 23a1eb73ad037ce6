package com.lannebex.vdc;

/**
 * Save log event as a entry
 * that will be part of exported. 
 */
public class LogEvent {

    public String name;
    public String[] properties;
    public Object result;
    public long timestamp;
    public String header;
    public boolean checked;

    /**
     * Constructor for an event without a result.
     *
     * @param name event name
     * @param timestamp event timestamp
     * @param properties array of properties
     */
    public LogEvent(final String name, final long timestamp, final String[] properties) {
        this(name, timestamp, properties, null);
    }

    /**
     * Constructor.
     *
     * @param name event name
     * @param timestamp event timestamp
     * @param properties array of properties
     * @param result event result
     */
    public LogEvent(final String name, final long timestamp, final String[] properties, final Object result) {
        this.name = name;
        this.timestamp = timestamp;
        // The array is copied, so later changes to the caller's array do not affect this event;
        // null becomes an empty array.
        if(properties != null) {
            this.properties = properties.clone();
        } else {
            this.properties = new String[0];
        }
        this.result = result;
    }

    /**
     * Get event report header.
     *
     * @return event report header.
     */
    public String getHeader() {
        return header;
    }

    /**
     * Get event name
     *
     * @return event name
     */
    public String getName() {
        return name;
    }

    /**
     * Get event properties array
     *
     * @return list of properties
     */
    public String[] getProperties() {
        // Returns the internal array itself, not a copy, so callers that modify items change the
        // event.
        if(properties == null) {
            /**
             * DO NOT MODIFY INTERNAL PROPERTIES ARRAY ITEMS !!!
             */
            properties = new String[] {};
        }
        return properties;
    }

    /**
     * Get event result object
     *
     * @return event result object
     */
    public Object getResult() {
        return result;
    }

    /**
     * Get event timestamp
     *
     * @return event timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return check mark
     */
    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Mark as checked
     *
     * @param checked checked
     */
    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    /**
     * Set event report header.
     *
     * @param header event report header.
     */
    public void setHeader(final String header) {
        this.header = header;
    }

    /**
     * Updates event name
     *
     * @param name event name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Updates event properties from array
     *
     * @param properties properties
     */
    public void setProperties(final String[] properties) {
        if(properties != null) {
            this.properties =  properties.clone();
        } else {
            this.properties = new String[0];
        }
    }

    /**
     * Updates event result
     *
     * @param result result
     */
    public void setResult(final Monitor.Status result) {
        this.result = result;
    }

    /**
     * Updates event timestamp
     *
     * @param timestamp timestamp
     */
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }
}
