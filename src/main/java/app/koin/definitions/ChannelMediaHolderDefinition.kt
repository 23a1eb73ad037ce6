/*
 * Builds a ChannelMediaHolder whose allChannelsCategory is labelled with the localized general_all
 * text and coloured from all_categories_color. The scope must already provide a Context, and
 * definition parameters are ignored.
 */
package app.koin.definitions

import android.content.Context

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val ChannelMediaHolderDefinition: Function2<Scope, DefinitionParameters, ChannelMediaHolder> = {
    scope, _ ->
        ChannelMediaHolder().apply {
            val allText = StringService.getText(scope.get<Context>(), R.string.general_all)
            val category = ChannelCategory(allText)
            // Integer.toHexString prints the packed ARGB int without zero padding, so an opaque
            // colour becomes "#" followed by eight hex digits.
            category.color =
                    Integer.toHexString(scope.get<Context>().resources.getColor(R.color.all_categories_color)).let {
                        "#$it"
                    }

            allChannelsCategory = category
        }
}
