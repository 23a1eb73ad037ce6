package fi.lanrovia.hbx.api.app

import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {
    single { ChannelMediaHolder() }
    // One RecycledViewPool per "EPG_PROGRAM" scope, so views are recycled only among lists sharing
    // that scope.
    scope(named("EPG_PROGRAM")) { scoped { RecyclerView.RecycledViewPool() } }
    single { ProvisionDelegate() }
    // A factory, so every injection gets a new player rather than a shared one.
    factory { LanroviaMediaPlayer() }
}
