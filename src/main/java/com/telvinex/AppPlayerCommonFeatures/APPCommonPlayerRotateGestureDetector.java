package com.telvinex.AppPlayerCommonFeatures;

import android.view.MotionEvent;

/**
 * To do all actions of rotate gestures
 */
public class APPCommonPlayerRotateGestureDetector {
    public static final int INVALID_POINTER_ID = -1;
    public float mAngle;

    public float fX;
    public float fY;
    public float sX;
    public float sY;

    public int ptrID1;
    public int ptrID2;
    public boolean firstTouch; // the first touch event
    public OnRotationGestureListener mListener;

    /**
     * Construct an instance of APPCommonPlayerRotateGestureDetector
     * @param listener Gesture listener, may be null
     */
    public APPCommonPlayerRotateGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
    }

    /**
     * The listener for rotation events.
     */
    public interface OnRotationGestureListener {
        /**
         * Responds to rotation event, called whenever the two pointers touched by the user are
         * moved.
         *
         * @param detector The detector reporting the event - use this to retrieve extended info
         *                 about event state.
         */
        public void onRotation(APPCommonPlayerRotateGestureDetector detector);

    }

    /**
     * Return the rotation angle happened.
     * @return Rotation angle in degrees
     */
    public float getAngle() {
        return mAngle;
    }

    /**
     * Reduce the input angle value modulo 360 degrees
     * @param angle Angle value
     * @return float Angle result
     */
    public float ClipAngleTo0_360(float angle) {
        // Java's % keeps the sign of the dividend, so -30 stays -30 rather than becoming 330; the
        // result lies in (-360, 360).
        float ret = angle % 360.0f;

        return ret;
    }

    /**
     * Find the difference between angleStart and angleEnd, wrapped back by 360 degrees
     * when it falls outside [-180, 180]
     * @param angleStart Start angle
     * @param angleEnd End angle
     * @return angleStart minus angleEnd
     */
    public float findAngleDelta(float angleStart, float angleEnd) {
        angleStart = ClipAngleTo0_360(angleStart);
        angleEnd = ClipAngleTo0_360(angleEnd);

        // Wrapping keeps the rotation step on the short way round: 170 minus -170 gives 340, which
        // becomes -20.
        float delta = angleStart - angleEnd;
        if (delta < -180.0f) {
            delta = 360.0f + delta;
        } else if (delta > 180.0f) {
            delta = delta - 360.0f;
        }

        return delta;
    }

    /**
     * Get the angle between two lines.
     * @param x1
     *        point
     * @param y1
     *        point
     * @param x2
     *        point
     * @param y2
     *        point
     * @param x3
     *        point
     * @param y3
     *        point
     * @param x4
     *        point
     * @param y4
     *        point
     * @return float
     */
    private float angleBetweenLines(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Each line runs from its second point to its first; atan2 returns radians in [-pi, pi],
        // converted to degrees below.
        float angle1 = (float) Math.atan2((y1 - y2), (x1 - x2));
        float angle2 = (float) Math.atan2((y3 - y4), (x3 - x4));
        return findAngleDelta((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
    }

    /**
     * Accepts MotionEvents and dispatches events to a {@link OnRotationGestureListener} when a
     * rotate gesture occurs.
     *
     * @param event
     *        The event to process.
     *
     * @return Always true.
     */
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                sX = event.getX();
                sY = event.getY();
                ptrID1 = event.getPointerId(0);
                mAngle = 0.f;
                firstTouch = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mAngle = 0.f;
                firstTouch = true;
                // getX() reads pointer index 0, not the pointer that just went down, so fX and fY
                // hold the first finger until the next move overwrites them.
                fX = event.getX();
                fY = event.getY();
                ptrID2 = event.getPointerId(event.getActionIndex());

                break;

            case MotionEvent.ACTION_MOVE:

                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    // findPointerIndex returns -1 if an ID is no longer in the event; the check
                    // above only guards the stored IDs.
                    float nxt1X = event.getX(event.findPointerIndex(ptrID1));
                    float nxt1Y = event.getY(event.findPointerIndex(ptrID1));
                    float nxt2X = event.getX(event.findPointerIndex(ptrID2));
                    float nxt2Y = event.getY(event.findPointerIndex(ptrID2));

                    // The first move after a pointer goes down reports 0 degrees, because the
                    // stored points may still be the pointers' starting positions.
                    if (firstTouch) {
                        mAngle = 0;
                        firstTouch = false;
                    } else {
                        // The previous line is compared with the current one, so mAngle is the
                        // step since the last move, not the total.
                        mAngle = angleBetweenLines(fX, fY, sX, sY,
                                nxt2X, nxt2Y, nxt1X, nxt1Y);
                    }

                    if (mListener != null) {
                        mListener.onRotation(this);
                    }

                    // The current points become the reference for the next move's delta.
                    fX = nxt2X;
                    fY = nxt2Y;
                    sX = nxt1X;
                    sY = nxt1Y;
                }

                break;

            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                ptrID2 = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_CANCEL:
                ptrID1 = INVALID_POINTER_ID;
                ptrID2 = INVALID_POINTER_ID;
                break;

            default:
                break;

        }

        return true;
    }
}
