/*
 * Holds one profile entry, a key with its value and data type, as a plain mutable object. The
 * public fields and the getters and setters reach the same state, and nothing is validated.
 */
package com.lannebex.vdc;

public class ProfileData {

    public String key;
    public String value;
    public Monitor.ProfileDataType dataType;

    public ProfileData(String key, String value, Monitor.ProfileDataType dataType) {
        this.key = key;
        this.value = value;
        this.dataType = dataType;
    }

    public Monitor.ProfileDataType getDataType() {
        return dataType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setDataType(Monitor.ProfileDataType dataType) {
        this.dataType = dataType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
