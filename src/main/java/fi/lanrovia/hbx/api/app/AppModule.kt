/*
 * Declares the Koin module the application starts with: single shared instances, a media player
 * created anew on each request, and RecycledViewPoolModule definitions confined to scopes named
 * EPG_PROGRAM.
 */
package fi.lanrovia.hbx.api.app

import app.koin.definitions.ChannelMediaHolderDefinition
import app.koin.definitions.MediaPlayerDefinition
import app.koin.definitions.ProvisionDelegateDefinition
import app.koin.definitions.RecycledViewPoolModule
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {
    single(definition = ChannelMediaHolderDefinition)
    scope(named("EPG_PROGRAM"), RecycledViewPoolModule)
    single<ProvisionDelegate>(definition = ProvisionDelegateDefinition)
    factory(definition = MediaPlayerDefinition)
}
