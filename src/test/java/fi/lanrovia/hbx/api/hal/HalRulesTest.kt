package fi.lanrovia.hbx.api.hal

import android.app.Application
import com.fasterxml.jackson.databind.ObjectMapper
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.Access
import fi.lanrovia.hbx.api.hal.datastructures.DeviceResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.StringReader

/**
 * The rules the HAL jobs rest on: the query JSON the client posts and the choice of class by
 * profile.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HalRulesTest {

    private fun read(json: String): ReadableRepresentation =
        JsonRepresentationFactory().readRepresentation("application/hal+json", StringReader(json))

    private fun resource(profile: String?, name: String = "", extra: String = "") = read(
        """{"_links":{"self":{"href":"http://h/a/x"${if (profile == null) "" else ",\"profile\":\"$profile\""},"name":"$name"},"xrtv:push-intent":{"href":"http://h/p"}},
           "name":"n","deviceId":"d","id":"i"$extra}""")

    @Test
    fun queryJsonCarriesTermsAndParameters() {
        val filter = MediaQueryFilter().setProfile(MediaProfileTerm.CHANNEL).addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            .addTerm(SearchTerm.of("long win"), Logic.MUST).addTerm(OrderTerm.LATEST)
            .setLimit(20).setPage(2).setView(MediaQueryFilter.MediaView.FULL)
        val json = ObjectMapper().readValue(filter.toString(), Map::class.java)
        assertEquals(listOf(
            mapOf("type" to "profile", "term" to "ch vd"),
            mapOf("type" to "search", "term" to "long* win*", "logic" to "must"),
            mapOf("type" to "order", "term" to "latest")), (json["query"] as Map<*, *>)["terms"])
        assertEquals("20", json["limit"])
        assertEquals("2", json["page"])
        assertEquals("full", json["view"])
        assertEquals("latest", filter.getValueForTerm("order"))
        assertEquals("long* win*", filter.getValueForTerm("search"))

        // a query resource without a query still takes parameters
        assertEquals("""{"query":{"terms":[]},"limit":"5"}""", MediaQueryFilter(read("""{"query":null}""")).setLimit(5).toString())
    }

    @Test
    fun classIsChosenByProfile() {
        assertTrue(HalObjectInstantiator.getObjectFromReadableRepresentation(resource(null)) is DeviceResource)
        try {
            HalObjectInstantiator.getObjectFromReadableRepresentation(resource("http://h/profiles/unknown/"))
            throw AssertionError("an unknown profile must not map")
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("http://h/profiles/unknown/"))
        }
        val types = listOf("lpvr", "npvr", "catchup", "cn-listed-md-pv").map {
            (HalObjectInstantiator.getObjectFromReadableRepresentation(
                resource(Access.PROFILE_STRING_RECORD, it)) as Access).type
        }
        assertEquals(listOf(Access.Type.RECORD_LPVR, Access.Type.RECORD_NPVR, Access.Type.CATCHUP, Access.Type.CONDITIONAL), types)

        // a category's type comes from its name, wherever the word stands
        val categories = listOf("film club", "new movies", "best film", "recommended for you", "news")
            .map { MediaCategory(read("""{"_links":{"self":{"href":"http://h/c/1"}},"name":"$it"}""")).type }
        assertEquals(listOf(MediaCategory.Type.MOVIE, MediaCategory.Type.MOVIE, MediaCategory.Type.MOVIE,
            MediaCategory.Type.RECOMMENDED, MediaCategory.Type.OTHER), categories)
    }
}
