/*
 * Builds the app's LanroviaMediaPlayer by reflection, from class names held in string resources,
 * so the concrete player is picked by resource configuration. createMediaPlayer tries a (Context,
 * SurfaceView) constructor and then a (Context) one. createRadioPlayer tries a no-argument
 * constructor and then (Context, boolean), then initialises the player and arms it to start once
 * prepared. In both methods a missing class, a missing constructor, a failing constructor or an
 * instance of the wrong type ends in IllegalStateException rather than a null return.
 */
package fi.lanrovia.hbx.mediaplayer.util;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer;
import fi.lanrovia.hbx.mediaplayer.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PlayerHelper {

    private static final String TAG = "PlayerHelper";

    public static LanroviaMediaPlayer createMediaPlayer(@NonNull Context context, @NonNull SurfaceView surfaceView) {
        // A surface that already implements the player interface is the player itself, so no
        // reflective lookup or new instance is made.
        if (surfaceView instanceof LanroviaMediaPlayer) {
            return (LanroviaMediaPlayer) surfaceView;
        }

        LanroviaMediaPlayer lanroviaMediaPlayer = null;
        Class<?> playerClass = null;
        try {
            // The name comes from the media_player_class resource; if it names no loadable class,
            // ClassNotFoundException is logged below and the method then throws
            // IllegalStateException.
            playerClass = Class.forName(context.getString(R.string.media_player_class));
            Object playerInstance = null;
            try {
                Constructor<?> constructor = playerClass.getConstructor(Context.class, SurfaceView.class);
                playerInstance = constructor.newInstance(context, surfaceView);
            } catch (NoSuchMethodException e) {
                // Only a missing constructor reaches this fallback; an exception thrown inside the
                // two-argument constructor goes to the outer catch and skips this attempt.
                try {
                    Constructor<?> constructor = playerClass.getConstructor(Context.class);
                    playerInstance = constructor.newInstance(context);
                } catch (NoSuchMethodException ex) {
                    e.printStackTrace();
                }

            }
            // A class that loads but is not a LanroviaMediaPlayer is treated the same as a failed
            // load.
            if (playerInstance != null && playerInstance instanceof LanroviaMediaPlayer)
                lanroviaMediaPlayer = (LanroviaMediaPlayer) playerInstance;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Log.w(TAG, e);
        }

        // Every failure path above leaves the variable null, so this single check turns them all
        // into one exception.
        if (lanroviaMediaPlayer == null) {
            throw new IllegalStateException("Unable to initialize MediaPlayer");
        }

        return lanroviaMediaPlayer;
    }

    public static LanroviaMediaPlayer createRadioPlayer(@NonNull Context context) {

        LanroviaMediaPlayer lanroviaMediaPlayer = null;
        Class<?> playerClass = null;
        try {
            // The radio player uses its own class name from the radio_player_class resource,
            // independent of the media player's.
            playerClass = Class.forName(context.getString(R.string.radio_player_class));
            Object playerInstance = null;
            try {
                Constructor<?> constructor = playerClass.getConstructor();
                playerInstance = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                try {
                    Constructor<?> constructor = playerClass.getConstructor(Context.class, boolean.class);
                    // The fallback constructor is always given true for its boolean argument.
                    playerInstance = constructor.newInstance(context, true);
                } catch (NoSuchMethodException ex) {
                    e.printStackTrace();
                }

            }
            if (playerInstance != null && playerInstance instanceof LanroviaMediaPlayer)
                lanroviaMediaPlayer = (LanroviaMediaPlayer) playerInstance;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Log.w(TAG, e);
        }

        if (lanroviaMediaPlayer == null) {
            throw new IllegalStateException("Unable to initialize MediaPlayer");
        }

        // Only the radio path calls initMediaPlayer and installs the prepared listener here, so
        // playback starts by itself as soon as the player reports prepared.
        lanroviaMediaPlayer.initMediaPlayer(context);
        lanroviaMediaPlayer.setOnHBPreparedListener(lanroviaMediaPlayer::start);
        return lanroviaMediaPlayer;
    }
}
