/*
 * An ArrayAdapter of Any with no added behaviour, forwarding three constructors: empty,
 * list-backed and string-array-backed.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.widget.ArrayAdapter

class AgeRatingAdapter : ArrayAdapter<Any>
{
    constructor(context:Context, resource:Int) : super(context,resource)
    constructor(context:Context, resource:Int, ratings: MutableList<Any>) : super(context,resource,ratings)

    constructor(context:Context, resource:Int,  str: Array<String>) : super(context,resource,str)


}
