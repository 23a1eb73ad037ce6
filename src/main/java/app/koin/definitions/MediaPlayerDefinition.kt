/*
 * Creates a LanroviaMediaPlayer that draws on a given SurfaceView and registers one
 * LanroviaPlaybackController for all of its callbacks. The controller then receives the prepared,
 * completion, error, info, buffering and seek-complete events. The player is initialised with the
 * scope's Context before any listener is attached.
 */
package app.koin.definitions

import android.content.Context
import android.view.SurfaceView

import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import fi.lanrovia.hbx.mediaplayer.util.PlayerHelper

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val MediaPlayerDefinition: Function2<Scope, DefinitionParameters, LanroviaMediaPlayer> = {
    scope, params ->
        val (playerController: LanroviaPlaybackController, player: SurfaceView) = params
        val hbMediaPlayer = PlayerHelper.createMediaPlayer(scope.get<Context>(), player)

        hbMediaPlayer.initMediaPlayer(scope.get<Context>())
        hbMediaPlayer.setOnHBPreparedListener(playerController)
        hbMediaPlayer.setOnBHCompletionListener(playerController)
        hbMediaPlayer.setOnHBErrorListener(playerController)
        hbMediaPlayer.setOnHBInfoListener(playerController)
        hbMediaPlayer.setOnBufferingUpdateListener(playerController)
        hbMediaPlayer.setOnHBSeekCompleteListener(playerController)
        hbMediaPlayer
}
