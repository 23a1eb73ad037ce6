/*
 * Top-level helpers, exposed to Java as the Utils class, that fold small expressions into single
 * calls. They cover arithmetic rescaling, string building through StringBuilder or String plus,
 * list-valued map entries and FrameLayout params for a view. Some also wrap Kotlin and kotlinx
 * members that the file-wide invisible-member suppression lets the code reach. The concatenation
 * helpers write a null input as the text "null" instead of skipping it. Helpers that take a
 * caller's StringBuilder append to it in place and return its whole content, so the builder keeps
 * the added text.
 */
@file:JvmName("Utils")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.content.Context
import android.graphics.Canvas
import android.util.Log
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException

/**
 * Shifts, scales, then adds in float math: scaleOffset(5f, 1f, 2f, 3f) = (5 - 1) * 2 + 3 = 11.
 */
fun scaleOffset(v: Float, offset: Float, mult: Float, add: Float): Float {
    return (v - offset) * mult + add
}

/**
 * Multiplies before dividing, and Int division truncates toward zero: scaleInt(7, 1, 3, 4) = 6 * 3
 * / 4 = 18 / 4 = 4. A div of zero throws ArithmeticException, and a large product wraps around.
 */
fun scaleInt(v: Int, offset: Int, mult: Int, div: Int): Int {
    return (v - offset) * mult / div
}

/**
 * An index outside 0 until length throws before transform is invoked.
 */
fun CharSequence.mapCharAt(index: Int, transform: Function1<Char, Any?>): Any? {
    return transform.invoke(this[index])
}

/**
 * Passes the possibly wrapped context to init and returns whatever init returns.
 */
fun AnkoInternals.invokeWithWrappedContext(manager: ViewManager, theme: Int, init: Function1<Context, Any?>): Any? {
    val context = this.getContext(manager)
    val wrappedContext = this.wrapContextIfNeeded(context, theme)
    return init.invoke(wrappedContext)
}

/**
 * length only sets the builder's initial capacity, not a limit, so concatWithInt(1, "id", 7) still
 * gives "id7". A negative length throws.
 */
fun concatWithInt(length: Int, s: String?, value: Int): String {
    return StringBuilder(length).append(s).append(value).toString()
}

fun concatMixed(length: Int, s: String?, value: Int, offStr: String?, off: Int): String {
    return StringBuilder(length).append(s).append(value).append(offStr).append(off).toString()
}

fun concatStrings(length: Int, s1: String?, s2: String?): String {
    return StringBuilder(length).append(s1).append(s2).toString()
}

fun concatThreeStrings(length: Int, s1: String?, s2: String?, s3: String?): String {
    return StringBuilder(length).append(s1).append(s2).append(s3).toString()
}

/**
 * toHexString treats value as unsigned, so -1 appends "ffffffff" to the caller's builder.
 */
fun appendHex(value: Int, builder: StringBuilder): String {
    return builder.also {
        it.append(Integer.toHexString(value))
    }.toString()
}

fun appendExceptionLabel(rv: RecyclerView, builder: StringBuilder): String {
    return builder.also {
        it.append(rv.exceptionLabel())
    }.toString()
}

fun appendClassName(clazz: Class<*>, builder: StringBuilder): String {
    return builder.also {
        it.append(clazz.name)
    }.toString()
}

fun appendClassNameAndSuffix(clazz: Class<*>, builder: StringBuilder, suffix: String?): String {
    return builder.also {
        it.append(clazz.name)
        it.append(suffix)
    }.toString()
}

fun appendObjectClassName(obj: Any, builder: StringBuilder, suffix: String?): String {
    return builder.also {
        it.append(obj.javaClass.name)
        it.append(suffix)
    }.toString()
}

/**
 * Kotlin's plus on a nullable String turns a null receiver into "null", so null.concatStringInt(3)
 * is "null3".
 */
fun String?.concatStringInt(int: Int): String {
    return this + int
}

fun String?.concatStringIntString(int: Int, rest: String?): String {
    return this + int + rest
}

fun String?.concatStringIntStringInt(int1: Int, mid: String?, int2: Int): String {
    return this + int1 + mid + int2
}

fun String?.concatStringLong(long: Long): String {
    return this + long
}

fun String?.concatStringLongString(long: Long, rest: String?): String {
    return this + long + rest
}

/**
 * A null view appends "null"; otherwise the view's toString is appended.
 */
fun String?.concatStringView(view: View?): String {
    return this + view
}

fun String?.concatStringFragment(fragment: Fragment?, rest: String?): String {
    return this + fragment + rest
}

fun String?.concatStringObject(obj: Any?): String {
    return this + obj
}

fun String?.concatPair(pair: String?): String {
    return this + pair
}

fun String?.concatTriple(mid: String?, tail: String?): String {
    return this + mid + tail
}

fun String?.concatQuad(mid: String?, tail: String?, end: String?): String {
    return this + mid + tail + end
}

fun String?.concatStringBoolean(bool: Boolean): String {
    return this + bool
}

/**
 * These receiver helpers return a String, but the appended text also stays in the receiver
 * builder.
 */
fun StringBuilder.appendIntChar(int: Int, char: Char): String {
    return this.also {
        it.append(int)
        it.append(char)
    }.toString()
}

fun StringBuilder.appendIntString(int: Int, rest: String?): String {
    return this.also {
        it.append(int)
        it.append(rest)
    }.toString()
}

fun StringBuilder.appendLongString(long: Long, rest: String?): String {
    return this.also {
        it.append(long)
        it.append(rest)
    }.toString()
}

fun StringBuilder.appendObjectString(obj: Any?, rest: String?): String {
    return this.also {
        it.append(obj)
        it.append(rest)
    }.toString()
}

fun StringBuilder.appendStringPair(first: String?, second: String?): String {
    return this.also {
        it.append(first)
        it.append(second)
    }.toString()
}

fun appendExceptionMessage(ex: JSONException, builder: StringBuilder): String {
    return builder.also {
        it.append(ex.message)
    }.toString()
}

fun stringBuilderWithChar(char: Char): StringBuilder {
    return StringBuilder().append(char)
}

/**
 * Returns the builder itself rather than a String, so callers can keep appending.
 */
fun stringBuilderWithCapacity(length: Int, a: String?, b: String?, c: String?, d: String?): StringBuilder {
    return StringBuilder(length).append(a).append(b).append(c).append(d)
}

fun newBuilderWithString(str: String?): StringBuilder {
    return StringBuilder().append(str)
}

fun newBuilder(str: String?): StringBuilder = StringBuilder().append(str)

fun stringBuilderMixed(a: String?, b: Int, c: String?, d: Int, e: String?): StringBuilder {
    return StringBuilder().append(a).append(b).append(c).append(d).append(e)
}

fun newBuilderFiveStrings(a: String?, b: String?, c: String?, d: String?, e: String?): StringBuilder {
    return StringBuilder().append(a).append(b).append(c).append(d).append(e)
}

fun stringBuilderWithMarker(a: String?, marker: SimpleTypeMarker?, b: String?): StringBuilder {
    return StringBuilder().append(a).append(marker).append(b)
}

/**
 * put replaces any list already stored under key, so earlier values there are dropped. The map
 * holds the same list instance that is returned, so filling it updates the entry.
 */
fun <K, V> LinkedHashMap<K, ArrayList<V>>.putNewList(key: K): ArrayList<V> {
    val list = ArrayList<V>()
    this.put(key, list)
    return list
}

/**
 * Does the same as putNewList, but for any MutableMap.
 */
fun <K, V> MutableMap<K, ArrayList<V>>.putNewListMap(key: K): ArrayList<V> {
    val list = ArrayList<V>()
    this.put(key, list)
    return list
}

/**
 * Ref.IntRef is the mutable box Kotlin uses for captured local vars, and its element starts at 0.
 */
fun intRef(): Ref.IntRef {
    return Ref.IntRef()
}

/**
 * The params are always FrameLayout ones, whatever the view's parent is, and they replace any
 * params already set.
 */
fun setLayoutParamsWithGravity(width: Int, height: Int, gravity: Int, view: View) {
    view.setLayoutParams(FrameLayout.LayoutParams(width, height, gravity))
}

/**
 * init runs on the new params before setLayoutParams, so its changes are already in place when the
 * view requests layout.
 */
fun setLayoutParamsConfigured(width: Int, height: Int, gravity: Int, init: FrameLayout.LayoutParams.() -> Unit, view: View) {
    view.setLayoutParams(FrameLayout.LayoutParams(width, height, gravity).apply(init))
}

fun setLayoutSize(width: Int, height: Int, view: View) {
    view.setLayoutParams(FrameLayout.LayoutParams(width, height))
}

fun setLayoutSizeConfigured(width: Int, height: Int, init: FrameLayout.LayoutParams.() -> Unit, view: View) {
    view.setLayoutParams(FrameLayout.LayoutParams(width, height).apply(init))
}

/**
 * Pops every save above count; Canvas throws IllegalArgumentException when count is below 1.
 */
fun Canvas.restoreCanvasCount(count: Int) {
    this.restoreToCount(count)
}

// cancelConsumed is internal to kotlinx.coroutines
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun ReceiveChannel<*>.cancelConsumedChannel(cause: Throwable?) {
    this.cancelConsumed(cause)
}

/**
 * Unlike the append helpers above, this returns nothing, and only the receiver changes.
 */
fun StringBuilder.appendFourStrings(a: String?, b: String?, c: String?, d: String?) {
    this.append(a)
    this.append(b)
    this.append(c)
    this.append(d)
}

/**
 * Reads the bits this field describes out of the packed flags int.
 */
fun Flags.BooleanFlagField.getBooleanFlag(flags: Int): Boolean {
    return this.get(flags)
}

/**
 * toString on a null receiver gives "null", so null.lengthPlus(2) is 4 + 2 = 6.
 */
fun String?.lengthPlus(extra: Int): Int {
    return this.toString().length + extra
}

fun buildIntString(a: String?, value: Int, c: String?): StringBuilder {
    return StringBuilder().append(a).append(value).append(c)
}

fun buildPairString(a: String?, b: String?): StringBuilder {
    return StringBuilder().append(a).append(b)
}

fun newBuilderWithStrings(a: String?, b: String?, c: String?): StringBuilder {
    return StringBuilder().append(a).append(b).append(c)
}

/**
 * element starts as null and is typed Any?, so callers cast on read.
 */
fun objectRef(): Ref.ObjectRef<Any?> {
    return Ref.ObjectRef<Any?>()
}

/**
 * Appends the same text as appendClassNameAndSuffix but returns Unit, so the result is read from
 * builder.
 */
fun appendClassNameSuffix(clazz: Class<*>, builder: StringBuilder, suffix: String?) {
    builder.apply {
        append(clazz.name)
        append(suffix)
    }
}

/**
 * value is appended to the receiver before logging, so the builder still holds it after the call.
 */
fun StringBuilder.logErrorWithInt(value: Int, tag: String?) {
    Log.e(tag, this.apply { append(value) }.toString())
}

fun StringBuilder.logWarningWithString(msg: String?, tag: String?) {
    Log.w(tag, this.apply { append(msg) }.toString())
}

/**
 * Delegates straight to logWarningWithString: it appends msg, then logs the whole builder at
 * warning level.
 */
fun StringBuilder.appendAndLog(msg: String?, tag: String?) = logWarningWithString(msg, tag)

/**
 * msg.toString() turns null into "null". The returned map is new, empty and unrelated to the log
 * call.
 */
fun logWarningMap(tag: String?, msg: String?): LinkedHashMap<Any?, Any?> {
    Log.w(tag, msg.toString())
    return LinkedHashMap<Any?, Any?>()
}
