/*
 * Hosts child widget fragments, one for each HbxComponent that yields one, all added into a single
 * container layout through the child fragment manager. The component list has to be set, normally
 * through newInstance, before onCreateView builds the children. init and refreshComponents both
 * just call init on each gathered child.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxComponent

import java.util.LinkedList

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class ComponentFragment : DataAccessFragment() {

    private var containerView: View? = null
    private var components: List<HbxComponent>? = null
    private lateinit var mComponentFragments: MutableList<ComponentFragmentBase>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, so child fragments gathered here outlive view
        // recreation and are reattached by the child fragment manager rather than added again.
        mComponentFragments = LinkedList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        containerView = inflater.inflate(R.layout.fragment_widget_container, container, false)
        if (null != containerView) {
            val containerLayout = containerView!!.findViewById<View>(R.id.widget_container) as LinearLayoutCompat

            // Children are built only when components are set and none were gathered yet, so a
            // recreated view does not add them a second time.
            if (null != components && mComponentFragments.isEmpty()) {
                for (component in components!!) {
                    // A component whose createWidget returns null adds no child.
                    val fragment = component.createWidget()
                    if (null != fragment) {
                        val fragmentManager = childFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        // The component identifier becomes the fragment tag, so a child can later
                        // be found by that tag.
                        fragmentTransaction.add(containerLayout.id, fragment, component.identifier)
                        fragmentTransaction.commit()

                        this.mComponentFragments.add(fragment)
                    }
                }

                // Ensure the transactions above complete.
                childFragmentManager.executePendingTransactions()
            }
        }

        return containerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun init() {
        for (curComp in mComponentFragments) {
            curComp.init()
        }

        return
    }

    fun setComponents(componentList: List<HbxComponent>) {
        this.components = componentList
    }

    /**
     * Same as init; public so callers can make every child reload its content.
     */
    fun refreshComponents() {
        for (curComp in mComponentFragments) {
            curComp.init()
        }
    }

    companion object {

        /**
         * Components are set before the fragment is attached, so they are already there when
         * onCreateView runs.
         */
        fun newInstance(componentList: List<HbxComponent>): ComponentFragment {
            val fragment = ComponentFragment()
            fragment.setComponents(componentList)
            return fragment
        }
    }
}
