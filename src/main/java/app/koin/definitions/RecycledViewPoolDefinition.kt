/*
 * Returns a new RecyclerView.RecycledViewPool on each call and uses neither the scope nor the
 * parameters.
 */
package app.koin.definitions

import androidx.recyclerview.widget.RecyclerView

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val RecycledViewPoolDefinition: Function2<Scope, DefinitionParameters, RecyclerView.RecycledViewPool> = {
    _, _ ->
        RecyclerView.RecycledViewPool()
}
