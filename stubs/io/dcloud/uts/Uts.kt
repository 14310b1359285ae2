// Stand-in for the uni-app runtime's UTS types (io.dcloud.uts): only what the plug-in calls.
package io.dcloud.uts

import android.content.Context

annotation class JsonNotNull

open class UTSObject

/** A JSON object: the given map's fields, each readable by name. */
open class UTSJSONObject(map: Map<*, *>) : LinkedHashMap<String, Any?>() {
    init {
        map.forEach { (key, value) -> put(key.toString(), value) }
    }
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(mapOf(*pairs))

/** The host subclasses this to hand values to JavaScript; fnJS caches the plug-in's wrapper. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}

object UTSAndroid {
    /** The running application, as Android's ActivityThread knows it. */
    fun getAppContext(): Context? =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
}
