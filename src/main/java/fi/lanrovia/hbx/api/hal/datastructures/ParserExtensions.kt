/*
 * Converts untyped parsed values into typed lists and maps, silently dropping entries of the wrong
 * type. It also provides coroutine helpers and functions that split a HAL link list. Each split
 * passes the matching links to a callback and returns the remaining ones, so calls can be chained
 * on what is left.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.util.Log
import com.theoryinpractise.halbuilder.api.Link
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

inline fun <reified T> Any?.asListOfType(): List<T> {
    return when {
        this !is List<*> -> listOf() //"Object is not kind of list"
        // An empty list passes this check, so it is returned as is; on a mixed list a new filtered
        // list is returned instead.
        all { it is T } -> this as List<T> //Type check OK
        else -> filterIsInstance<T>() //Type check failed, filter wrong types
    }
}

inline fun <reified K, reified V> Map<*, *>.asMapOfType(): Map<K, V> {
    return when {
        // Casts unchecked, so when every entry already matches, the caller gets this same map
        // instance rather than a copy.
        all { it.key is K && it.value is V } -> this as Map<K, V> //Type check OK
        else -> {
            Log.w("asMapOfType", "Type check failed, filtering map content")
            this.filter { // Type check failed, filter wrong types
                it.key is K && it.value is V
            } as Map<K, V>
        }
    }
}

inline fun <reified K, reified V> Any?.asMapOfType(): Map<K, V> {
    return when (this) {
        is Map<*, *> -> asMapOfType()
        else -> mapOf() //"Object is not kind of map"
    }
}

inline fun <reified K, reified V> Any?.asMutableMapOfType(): MutableMap<K, V> {
    // A null or non-map receiver gives a new empty map. Otherwise toMutableMap copies, so edits
    // never reach the source map.
    return this?.asMapOfType<K, V>()?.toMutableMap() ?: mutableMapOf()
}

// Runs f for every element concurrently and collects the results in the original order
suspend fun <T, R> Iterable<T>.pmap(f: suspend (T) -> R): List<R> = withContext(Dispatchers.Default) {
    // Every async is started before any await, so the calls run in parallel while results keep the
    // input order.
    map { async { f(it) } }.map { it.await() }
}

@ExperimentalCoroutinesApi
suspend fun <T> Deferred<T>.getResult(): T {
    // await suspends until completion and rethrows a failure, so getCompleted afterwards can only
    // return the value.
    await()
    return getCompleted()
}

fun List<Link>.takeKey(key: String, applyToResult: (List<Link>) -> Unit): List<Link> {
    return takeKeys(listOf(key), applyToResult)
}

fun List<Link>.takeKeys(keys: List<String>, applyToResult: (List<Link>) -> Unit): List<Link> {
    // partition keeps the original order in both halves, so both the callback and the returned
    // list see links in source order.
    val (matchedKey, rest) = partition { keys.contains(it.rel) }
    applyToResult(matchedKey)
    return rest
}

fun List<Link>.takeProfile(profile: String, name: String, applyToResult: (List<Link>) -> Unit): List<Link> {
    return takeProfile(profile, listOf(name), applyToResult)
}

fun List<Link>.takeProfile(
    profile: String,
    names: List<String>,
    applyToResult: (List<Link>) -> Unit
): List<Link> {
    // A link must match both the profile and one of the rel names; a matching rel under another
    // profile stays in the rest.
    val (matchedKey, rest) = partition { it.profile == profile && names.contains(it.rel) }
    applyToResult(matchedKey)
    return rest
}
