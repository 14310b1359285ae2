/*
 * Test helpers that play the host. JsCallback records what the plug-in hands to JavaScript,
 * microphone and microphonePlays script what each shadow AudioRecord read returns, and
 * runMainLooper drains the main looper so callbacks posted to it run.
 */
package uts.sdk.modules.tswLuyinUts

import android.os.Looper
import io.dcloud.uts.UTSCallback
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** The host's JavaScript side: keeps each value it is handed, printing it under [name] if given. */
class JsCallback(private val name: String? = null) : UTSCallback() {
    val values = mutableListOf<Any?>()
    var offMainThread = false

    override fun invoke(vararg args: Any?) {
        // Sticky: once any call arrives off the main thread the flag stays true.
        offMainThread = offMainThread || Looper.myLooper() != Looper.getMainLooper()
        values.addAll(args)
        if (name != null) args.forEach { println("$name: " + if (it is TswLuyinUtsResult) "code=${it.code} data=${it.data}" else it) }
    }
}

/** The microphone answers each read of a buffer, offset and size with [read]. */
fun microphone(read: (ShortArray, Int, Int) -> Int) {
    val source = object : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, isBlocking: Boolean) =
            read(audioData, offset, size)
    }
    // The provider returns this one source for every AudioRecord, so all recorders share the same
    // read script.
    ShadowAudioRecord.setSourceProvider { source }
}

/** The microphone plays [samples], then reads 0 (no data). */
fun microphonePlays(samples: ShortArray) {
    var position = 0
    microphone { audioData, offset, size ->
        val count = minOf(size, samples.size - position)
        samples.copyInto(audioData, offset, position, position + count)
        position += count
        count
    }
}

/** Runs the main looper until [done] holds or [millis] have passed. */
fun runMainLooper(millis: Long = 10_000, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    // done is checked before every pass. The loop also ends after millis, so callers assert
    // afterwards; with the default done it always runs the full time.
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(2)
    }
}
