package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * To do all actions of scale gestures
 * 
 */
public class APPCommonPlayerScaleGestureDetector {

    public OnAPPCommonPlayerScaleGestureListener mListener = null;
    public Context mContext = null;
    public float mMaxFOV = 0;
    public float scaledFOV = 0;
    public float distEnd = 0;
    public float distStart = 0;
    public float FOVPerDist = 0;

    /**
     * Construct an instance of APPCommonPlayerScaleGestureDetector
     * @param context
     *        The application context of the ScaleGestureListener
     * @param maxFov
     *        The max fov of the current player
     * @param listener
     *        Gesture listener, may be null
     */
    public APPCommonPlayerScaleGestureDetector(Context context, float maxFov,
            OnAPPCommonPlayerScaleGestureListener listener) {

        mContext = context;
        mListener = listener;
        mMaxFOV = maxFov;

        WindowManager mgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mgr.getDefaultDisplay().getMetrics(metrics);

        int shortEdg = metrics.widthPixels >= metrics.heightPixels ?
                metrics.heightPixels : metrics.widthPixels;
        // Pinching across the whole short screen edge changes the field of view by the full
        // maximum; with a max of 90 and a 1080 px edge, each pixel is about 0.083.
        FOVPerDist = mMaxFOV / shortEdg;

    }

    /**
     * The listener for scale
     */
    public interface OnAPPCommonPlayerScaleGestureListener {
        /**
         * Responds to scaling event
         * 
         * @param detector
         *        Scale Gesture Detector
         */
        public void OnScale(APPCommonPlayerScaleGestureDetector detector);

    }

    /**
     *  Return the fov value when scaling
     * @return Value of fov
     */
    public float getScaledFOV() {
        return scaledFOV;
    }

    /**
     * Accepts MotionEvents and dispatches events to a
     * {@link OnAPPCommonPlayerScaleGestureListener} when a scale gesture occurs.
     * 
     * @param event
     *        The event to process.
     */
    public void onTouchEvent(MotionEvent event) {

        // Only the first two pointers are used; third and later fingers are ignored.
        if (event.getPointerCount() >= 2) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                float dx = Math.abs(event.getX(0) - event.getX(1));
                float dy = Math.abs(event.getY(0) - event.getY(1));
                distEnd = (float) Math.sqrt(dx * dx + dy * dy);
                // Spreading the fingers lowers the field of view and pinching raises it; each move
                // reports only the change since the previous move.
                if (distEnd > distStart) {
                    scaledFOV = (distEnd - distStart) * (-1 * FOVPerDist);
                } else {
                    scaledFOV = (distStart - distEnd) * FOVPerDist;
                }
                distStart = distEnd;
                if (mListener != null) {
                    mListener.OnScale(this);
                }
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {

                float dx = Math.abs(event.getX(0) - event.getX(1));
                float dy = Math.abs(event.getY(0) - event.getY(1));
                // The baseline resets when a second finger lands, so the first move does not jump
                // from a stale distance.
                distStart = (float) Math.sqrt(dx * dx + dy * dy);
            }
        }

    }
}
