package com.telvinex.OSMPSensor;

/** Stand-in for the player SDK's 3-vector of its 360-video sensor code (the SDK is not available). */
public class Vector3d {
    public double x;
    public double y;
    public double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static double dot(Vector3d a, Vector3d b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /** result = a x b; result may be a or b. */
    public static void cross(Vector3d a, Vector3d b, Vector3d result) {
        double cx = a.y * b.z - a.z * b.y;
        double cy = a.z * b.x - a.x * b.z;
        double cz = a.x * b.y - a.y * b.x;
        result.x = cx;
        result.y = cy;
        result.z = cz;
    }

    public double length() {
        return Math.sqrt(dot(this, this));
    }

    public void normalize() {
        double length = length();
        if (length != 0) {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    public boolean sameValues(Vector3d other) {
        return x == other.x && y == other.y && z == other.z;
    }
}
