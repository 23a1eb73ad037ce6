/*
 * Holds a single reason string, fixed at construction and read back through a getter.
 */
package fi.lanrovia.hbx.api.client.tv.model;

public class Dummy {

    public final String reason;

    public Dummy(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

}
