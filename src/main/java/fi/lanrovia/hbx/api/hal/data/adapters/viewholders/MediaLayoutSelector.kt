/*
 * Maps item classes to layout resource ids for a RecyclerView adapter and gives each class an
 * integer view type. A class's view type is its index in typeClasses, so getType and getTypeClass
 * convert between class and type. getLayout turns either form into a layout id and falls back to
 * the default layout when the class has no entry.
 */
package fi.lanrovia.hbx.api.hal.data.adapters.viewholders

import java.util.LinkedHashMap
import java.util.LinkedList

class MediaLayoutSelector(defaultLayout: Int = 0) {
    /**
     * Registration order defines the view types, so the list is only appended to.
     */
    private val typeClasses: MutableList<Class<*>> = LinkedList()
    private val layoutsByClass: MutableMap<Class<*>, Int> = LinkedHashMap()
    private var defaultLayout: Int
    /**
     * Returns this so calls chain. For example, addClassView(A, 10).addClassView(B, 20) gives
     * getType(B) == 1 and getLayout(1) == 20. Registering a class twice replaces its layout but
     * adds a second list entry, and getType keeps returning the first index.
     */
    fun addClassView(type: Class<*>, layout: Int): MediaLayoutSelector {
        synchronized(layoutsByClass) {
            layoutsByClass.put(type, layout)
            typeClasses.add(type)
        }
        return this
    }

    fun getDefaultLayoutResource(): Int {
        return defaultLayout
    }

    fun getLayout(): Int {
        return defaultLayout
    }

    fun getLayout(type: Int): Int {
        if (type >= typeClasses.size || type < 0) {
            throw IllegalStateException("Probable misuse of get Layout when type: $type")
        }
        return if (layoutsByClass.containsKey(typeClasses[type])) layoutsByClass[typeClasses[type]]!! else defaultLayout
    }

    fun getLayout(type: Class<*>?): Int {
        // A null or unregistered class yields the default layout, because addClassView never
        // stores a null key.
        return if (layoutsByClass.containsKey(type)) layoutsByClass[type]!! else defaultLayout
    }

    fun getMapSize(): Int {
        return layoutsByClass.size
    }

    fun getType(type: Class<*>): Int {
        val t = typeClasses.indexOf(type)
        if (t >= typeClasses.size || t < 0) {
            throw IllegalStateException("Missing Layout for: $type")
        }
        return t
    }

    fun getTypeClass(type: Int): Class<*> {
        // An index outside the list throws the list's IndexOutOfBoundsException, not the
        // IllegalStateException thrown by getLayout(Int).
        return typeClasses[type]
    }

    fun setLayout(layout: Int) {
        defaultLayout = layout
    }

    companion object {
        @JvmField
        val TAG: String = MediaLayoutSelector::class.java.simpleName
    }

    init {
        this.defaultLayout = defaultLayout
    }
}
