/*
 * Builds a ProvisionDelegateImpl from the scope's Context and ignores definition parameters, so
 * the scope must already hold a Context.
 */
package app.koin.definitions

import android.content.Context

import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegateImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val ProvisionDelegateDefinition: Function2<Scope, DefinitionParameters, ProvisionDelegateImpl> = {
    scope, _ ->
        ProvisionDelegateImpl(scope.get<Context>())
}
