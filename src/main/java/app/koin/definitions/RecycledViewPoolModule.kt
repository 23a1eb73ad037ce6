/*
 * Registers RecycledViewPoolDefinition as scoped, so each scope reuses one pool.
 */
package app.koin.definitions

import org.koin.dsl.ScopeDSL

val RecycledViewPoolModule: ScopeDSL.() -> Unit = {
    scoped(definition = RecycledViewPoolDefinition)
}
