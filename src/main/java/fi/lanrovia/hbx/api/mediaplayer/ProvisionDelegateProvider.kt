package fi.lanrovia.hbx.api.mediaplayer

import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Koin Provider for {@link fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate}
 */
class ProvisionDelegateProvider(
        /**
         * Component implementation, entry point for getting a value
         */
        private val component: KoinComponent,
        /**
         * Optional qualifier to break ambiguity between same class
         */
        private val qualifier: Qualifier?,
        /**
         * Optional extra parameters to pass for value creation
         */
        private val function: Function0<DefinitionParameters>?): Function0<fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate> {

    /**
     * Resolves a new lookup on every call, so the scope and lifetime of the result follow the Koin
     * definition. A missing definition for this type and qualifier throws at call time, not at
     * construction.
     */
    override fun invoke() = component.getKoin().get<fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate>(qualifier, function)
}
