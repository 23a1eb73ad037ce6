// Stand-in for org.jetbrains.anko's wrapContent (anko-sdk, not served here).
package org.jetbrains.anko

import android.view.ViewGroup

val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT
