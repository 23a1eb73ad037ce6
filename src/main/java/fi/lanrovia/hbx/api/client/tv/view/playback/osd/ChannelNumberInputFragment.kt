/*
 * Gathers remote-control digits into a channel number and shows it on screen. A digit is accepted
 * only while the entered text is still a prefix of some known channel number. Those numbers come
 * from channelMediaHolder's list and are loaded into a compressed trie in onCreate. Each accepted
 * digit re-arms the timeout through tickle. When the timeout fires, the collected text goes to
 * every Listener and the entry is cleared. listeners and numberTrie are created in onCreate, so
 * addListener and onNumberInput must come after it.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.common.base.Preconditions

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

import java.util.LinkedList

/**
 * ChannelNumberInput fragment
 */
class ChannelNumberInputFragment : AbstractOSDFragment() {
    var numberView: TextView? = null
    var enteredNumber: String? = ""
    var numberTrie: ChannelNumberTrie? = null
    /**
     * A rejected digit changes neither the text nor the timer. With channels "12" and "130", after
     * "1" the digit "3" is accepted as "13", but "4" is dropped because "14" leads nowhere.
     */
    fun onNumberInput(number: String) {
        /*
     * Ask the channel trie if it accepts the given partial number.
     */
        val tmp = enteredNumber + number
        if (numberTrie!!.root.acceptsPrefix(tmp)) {
            enteredNumber = tmp
        } else {
            return
        }
        /*
     * Update UI and re-arm timeout. Successful channel selection is dispatched via timeout handling.
     */numberView!!.text = enteredNumber
        tickle()
    }

    override val timeout: Long
        get() = 1000

    override fun onTimeout() {
        super.onTimeout()
        // An empty entry notifies nobody. A partial entry such as "13", when only "130" exists, is
        // still dispatched as typed.
        if (!enteredNumber.isNullOrEmpty()) {
            for (l: Listener in listeners!!) {
                l.onChannelSelected(enteredNumber)
            }
            enteredNumber = ""
            numberView!!.text = enteredNumber
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners registered before onCreate would hit the !! on a null set, which is why the
        // set is created here.
        listeners = HashSet()
        enteredNumber = ""
        numberTrie = ChannelNumberTrie()
        for (media: ChannelMedia in channelMediaHolder.channelMediaList) {
            // Inserting a duplicate number leaves the trie unchanged, and an empty number adds
            // nothing.
            numberTrie!!.root.insert(media.getChannelNumber())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: ViewGroup = inflater.inflate(R.layout.fragment_osd, container, false) as ViewGroup
        numberView = rootView.findViewById(R.id.text_field)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    var listeners: MutableSet<Listener>? = null
    fun addListener(listener: Listener) {
        listeners!!.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners!!.remove(listener)
    }

    /**
     * Simple trie for channel numbers. Allows one to see if partial
     * number prefix is acceptable.
     */
    class ChannelNumberTrie {
        /**
         * The root keeps an empty prefix, so it matches any input and its children hold the first
         * characters of every number.
         */
        val root: TrieNode = TrieNode()

        /*
     * Node of a reduced radix tree; each node holds a prefix string.
     */
        class TrieNode {
            // Stays null until something is inserted below this node. Splits create an ArrayList,
            // while plain appends create a LinkedList.
            var children: MutableList<TrieNode>? = null
            var prefix: String = ""
            // Inserting "13" into a child "12" splits it into "1", with children "2" (keeping the
            // old children) and "3".
            fun insert(s: String) {

                Preconditions.checkNotNull(s)
                val cpl = commonPrefixLength(s)
                // A non-root node that shares no leading character with s has nothing to insert,
                // so it returns.
                if (prefix.isNotEmpty() && cpl <= 0) {
                    return
                }
                // s diverges inside this prefix. The prefix is cut at the divergence point, the
                // old tail moves down with the existing children, and s's remainder becomes its
                // sibling. That remainder may be empty, marking a number that ends at this point.
                if (cpl < prefix.length) {
                    val overlap = prefix.substring(cpl)
                    val suffix = s.substring(cpl)
                    prefix = prefix.substring(0, cpl)
                    val overlapNode = TrieNode()
                    overlapNode.prefix = overlap
                    overlapNode.children = children
                    val suffixNode = TrieNode()
                    suffixNode.prefix = suffix
                    val newChildren: MutableList<TrieNode> = ArrayList()
                    newChildren.add(overlapNode)
                    newChildren.add(suffixNode)
                    children = newChildren
                } else if (s.length > cpl) {
                    val suffix = s.substring(cpl)
                    if (children != null) {
                        // Children start with distinct characters, so at most one can match, and
                        // the remainder descends into that child.
                        for (t: TrieNode in children!!) {
                            val l = t.commonPrefixLength(suffix)
                            if (l > 0) {
                                t.insert(suffix)
                                return
                            }
                        }
                    }

                    val node = TrieNode()
                    node.prefix = suffix
                    if (children == null) {
                        children = LinkedList()
                    }
                    children!!.add(node)
                }
            }

            // True when s can be read along one path from this node. It may stop inside a prefix
            // or at its end. For example, on node "130", "13" is accepted but "14" is not.
            fun acceptsPrefix(s: String): Boolean {

                val cpl = commonPrefixLength(s)
                if ((prefix.length > 0) && (cpl <= 0)) {
                    return false
                }
                if (cpl < prefix.length) {
                    // Accepted only if s ran out inside this prefix; a mismatch partway through
                    // rejects it.
                    return (cpl == s.length)
                }
                // cpl can never exceed the prefix length, so past the previous branch it must
                // equal it.
                Preconditions.checkState(cpl == prefix.length)
                if (s.length > cpl) {
                    val suffix = s.substring(cpl)
                    if (children != null) {
                        for (t: TrieNode in children!!) {
                            if (t.acceptsPrefix(suffix)) {
                                return true
                            }
                        }
                    }
                    return false
                }
                return s.length == cpl
            }

            // Counts matching leading characters, limited by both lengths. For prefix "130", s
            // "13" gives 2 and s "2" gives 0.
            fun commonPrefixLength(s: String): Int {
                Preconditions.checkNotNull(s)
                val max = prefix.length
                for (x in 0 until max) {
                    if (x >= s.length) {
                        return x
                    }
                    if (prefix[x] != s.get(x)) {
                        return x
                    }
                }
                return prefix.length
            }
        }
    }

    /**
     * Receives the text as typed, which need not be a complete channel number.
     */
    interface Listener {
        fun onChannelSelected(channelNumber: String?)
    }
}
