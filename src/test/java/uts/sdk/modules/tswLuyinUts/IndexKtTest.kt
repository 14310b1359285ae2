/*
 * Tests the greeting call and the map-to-JSON helper: myTestByJs must hand the callback one
 * TswLuyinUtsResult per call and keep the fnJS set by the first call, and toJSON must keep every
 * map entry.
 */
package uts.sdk.modules.tswLuyinUts

import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IndexKtTest {
    @Test
    fun myTestByJsDeliversTheGreetingOncePerCallThroughTheCachedFunction() {
        val js = JsCallback()
        myTestByJs(js)
        val cached = js.fnJS
        myTestByJs(js)
        assertEquals(cached, js.fnJS)
        assertEquals(2, js.values.size)
        val result = js.values[1] as TswLuyinUtsResult
        assertEquals(0, result.code)
        assertEquals("Hello, tsw-luyin-uts, I'm from Native!", result.data["name"])
    }

    @Test
    fun toJSONHoldsEachFieldOfTheMap() {
        val json: UTSJSONObject = mapOf("code" to 7, "text" to "hi").toJSON()
        assertEquals(mapOf("code" to 7, "text" to "hi"), json)
    }
}
