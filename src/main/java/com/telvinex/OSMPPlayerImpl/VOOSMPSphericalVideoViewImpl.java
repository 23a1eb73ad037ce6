/*
 * Combines a sensor head tracker's latest orientation with touch-driven heading and pitch offsets
 * into a 3x3 rotation for spherical video. The constructor builds the tracker from a Context.
 * start, stop, pause and resume forward to the tracker and return early, with an optional log,
 * when it was not created. The touch setters for pitch and heading add deltas, and getRotation
 * clamps and applies the sums on each call; it also updates the signed roll angle that
 * getSensorRoll reads back. The field of view is stored as given and only read back.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPSensor.Matrix3x3d;
import com.telvinex.OSMPSensor.Vector3d;
import com.telvinex.OSMPSensor.voSphericalVideoViewImpl;
import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOOSMPSphericalVideoViewImpl implements VOOSMPSphericalVideoView {
    /**
     * Null when the Context was null or creation failed; each tracking method checks this first.
     */
    public voSphericalVideoViewImpl mSphericalImpl = null;
    /**
     * Running pitch offset in degrees; getRotation clamps it in place against the current view
     * direction.
     */
    public float mTouchPitch = 0.0f;
    public float mTouchRoll = 0.0f;
    /**
     * Running yaw offset in degrees; getRotation pulls it back by one turn at ±360, so 370 becomes
     * 10.
     */
    public float mTouchHeading = 0.0f;
    /**
     * maxFOV is a compile-time constant, so this forward reference to it is legal and yields 65.
     */
    public float mFOV = maxFOV;
    public Context mContext = null;
    public static final String TAG = "@@@@VOOSMPSphericalVideoViewImpl";

    public VOOSMPSphericalVideoViewImpl(Context context) {
        if (context != null) {
            this.mContext = context;
            // The null check below covers both a null Context and a null result from the factory.
            this.mSphericalImpl = voSphericalVideoViewImpl.createFromContext(context);
        }

        if(mSphericalImpl == null) {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "failed to create instance of voSphericalVideoViewImpl");
            }
        }
    }

    public static final float maxFOV = 65.0f;
    public static final float minFOV = 1.0f;
    public void setFOV(float degree) {
        this.mFOV = degree;
    }
    public float getFOV() {
        return this.mFOV;
    }

    public void start() {
        if(this.mSphericalImpl == null)
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "mSphericalImpl is null");
            }
            return;
        }
        else
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "sensor start");
            }
        }
        this.mSphericalImpl.startTracking();
    }

    public void stop() {
        if(this.mSphericalImpl == null)
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "mSphericalImpl is null");
            }

            return;
        }
        else
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "sensor stop");
            }
        }
        this.mSphericalImpl.stopTracking();
    }

    public void pause() {
        if(this.mSphericalImpl == null)
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "mSphericalImpl is null");
            }

            return;
        }
        else
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "sensor pause");
            }
        }
        this.mSphericalImpl.pauseTracking();
    }

    public void resume() {
        if(this.mSphericalImpl == null)
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "mSphericalImpl is null");
            }

            return;
        }
        else
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "sensor resume");
            }
        }
        this.mSphericalImpl.resumeTracking();

    }


    public void setTouchPitch(float degree) {
        // Adds to the running pitch rather than replacing it, so callers pass per-gesture deltas;
        // the sum is limited only when getRotation runs.
        this.mTouchPitch += degree;
    }

    /**
     * Signed screen-plane roll in degrees, set by getRotation; it reads 0 until getRotation has
     * run once.
     */
    public float mSensorAngleY = 0.0f;

    public float getSensorRoll()
    {
        return mSensorAngleY;
    }

    @Deprecated
    public void setTouchRoll(float degree) {
        this.mTouchRoll = degree;
    }

    public void setTouchHeading(float degree) {
        this.mTouchHeading += degree;
    }

    //full sensor update
    public float[] getRotation() {
        float[] M = null;
        if(mSphericalImpl == null)
        {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "mSphericalImpl is null");
            }

            return null;
        }

        // The array must hold at least 11 elements; indices 0-2, 4-6 and 8-10 are read below as a
        // 3x3 rotation with a row stride of 4.
        M = mSphericalImpl.getLastHeadView();

        // Wraps by one turn per call only, so 750 becomes 390 on this call and 30 on the next.
        if (mTouchHeading >= 360) {
            mTouchHeading -= 360;
        } else if (mTouchHeading <= -360) {
            mTouchHeading += 360;
        }

        Matrix3x3d mx = new Matrix3x3d(M[0], M[1], M[2], M[4], M[5], M[6], M[8], M[9], M[10]);
        // First column of mx, taken from elements 0, 4 and 8.
        Vector3d v2obsDir = new Vector3d(M[0], M[4], M[8]);
        Vector3d dirVector = new Vector3d(0, 0, 1);
        Vector3d upVector = new Vector3d(0, 1, 0);
        Vector3d cameraVeire = new Vector3d(0, 0, 1);
        Vector3d leftVector = new Vector3d(1, 0, 0);
        // dirVector becomes mx applied to +Z, the current viewing direction.
        Matrix3x3d.mult(mx, dirVector, dirVector);

        //step 1: get the right vector

        //right direction = forward direction X up direction
        if (!dirVector.sameValues(cameraVeire))
        {
            // dir × +Z is perpendicular to both, but would have zero length if dir were +Z, which
            // is why that case takes the other branch.
            Vector3d.cross(dirVector, cameraVeire, leftVector);
        } else {
            // Fallback when dir matches +Z: up × dir, e.g. (0,1,0) × (0,0,1) = (1,0,0), a usable
            // right vector.
            Vector3d.cross(upVector, dirVector, leftVector);
        }

        //get the euler angle of rotating the screen plane
        leftVector.normalize();
        // Cosine of the angle between mx's first column and the right vector; the length check
        // avoids dividing by zero.
        double dot = Vector3d.dot(v2obsDir, leftVector);
        double lenProduct = v2obsDir.length() * leftVector.length();

        if (lenProduct != 0) {
            dot /= lenProduct;
        }


        // acos yields 0 to 180 degrees, so the sign is settled in the next steps.
        mSensorAngleY = (float) Math.toDegrees(Math.acos(dot));

        // Overwrites v2obsDir with right × column; if that points more than 90 degrees away from
        // the view direction, the roll is negated.
        Vector3d.cross(leftVector, v2obsDir, v2obsDir);
        double dot2 = Vector3d.dot(v2obsDir, dirVector);
        double angle2 = Math.toDegrees(Math.acos(dot2));

        if (angle2 > 90) {
            mSensorAngleY = -mSensorAngleY;
        }

        double x1 = leftVector.x;
        double y1 = leftVector.y;
        double z1 = leftVector.z;

        // keep the pitch at least 5 degrees away from the poles
        double maxPitch = Math.toDegrees(Math.acos(dirVector.z)) - 5.0;
        double minPitch = Math.toDegrees(-Math.acos(-dirVector.z)) + 5.0;
        if (this.mTouchPitch > maxPitch) {
            this.mTouchPitch = (float) maxPitch;
        } else if (this.mTouchPitch < minPitch) {
            this.mTouchPitch = (float) minPitch;
        }

        //rotate around the right vector by the touch pitch
        double cos = Math.cos(Math.toRadians(this.mTouchPitch));
        double sin = Math.sin(Math.toRadians(this.mTouchPitch));

        double cos1minu = 1.0 - cos;
        double ysin = y1 * sin;
        double xsin = x1 * sin;
        double zsin = z1 * sin;
        double y1z1cos1minu = y1 * z1 * cos1minu;
        double y1x1cos1minu = y1 * x1 * cos1minu;
        double x1z1cos1minu = x1 * z1 * cos1minu;
        // Axis-angle (Rodrigues) matrix for angle mTouchPitch about the unit right vector (x1, y1,
        // z1), which was normalized above.
        Matrix3x3d rollM = new Matrix3x3d(cos + x1 * x1 * cos1minu, x1 * y1 * cos1minu - zsin, x1 * z1 * cos1minu + ysin,
                y1 * x1 * cos1minu + zsin, cos + y1 * y1 * cos1minu, y1z1cos1minu - xsin,
                x1z1cos1minu - ysin, y1z1cos1minu + xsin, cos + z1 * z1 * cos1minu);

        // Rotation about the Z axis by mTouchHeading degrees.
        Matrix3x3d heading = new Matrix3x3d( //yaw
                Math.cos(Math.toRadians(this.mTouchHeading)), -Math.sin(Math.toRadians(this.mTouchHeading)), 0.0,
                Math.sin(Math.toRadians(this.mTouchHeading)), Math.cos(Math.toRadians(this.mTouchHeading)), 0.0,
                0.0, 0.0, 1.0);

        Matrix3x3d m = new Matrix3x3d();
        m.setIdentity();
        // The result is heading × pitch rotation × head view, so the tracker orientation is
        // applied first and the heading turn last.
        Matrix3x3d.mult(heading, rollM, m); //heading*roll
        Matrix3x3d.mult(m, mx, m);

        // Flattened to floats; the method returns null only when no tracker exists.
        return m.getArrayF();
    }
}
