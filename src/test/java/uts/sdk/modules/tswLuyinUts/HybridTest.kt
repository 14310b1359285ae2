/*
 * Robolectric tests of the plug-in's PCM recording calls. Before each test RECORD_AUDIO is granted
 * and a scripted microphone is installed through the shadow AudioRecord source. Each test then
 * starts recording with a JsCallback, pumps the main looper until the expected chunks arrive, and
 * checks them. After each test recording is stopped, so the next test begins idle.
 */
package uts.sdk.modules.tswLuyinUts

import android.Manifest
import android.media.AudioRecord
import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HybridTest {
    /**
     * 2500 samples are 5000 bytes; with chunks of at most 2048 bytes that needs at least three
     * chunks, and the tests wait for exactly three. Products above 32767 wrap when narrowed to
     * Short, which is fine because only equality is checked.
     */
    private val samples = ShortArray(2500) { (it * 37).toShort() }
    /**
     * A getter, so each use shadows the application of the running test instead of holding one
     * from construction.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun grantAndPlay() {
        app.grantPermissions(Manifest.permission.RECORD_AUDIO)
        microphonePlays(samples)
    }

    @After
    fun stop() = stopRecordWithPCMByJs()

    @Test
    fun startHandsTheSamplesToJsAsBase64ChunksOnTheMainThread() {
        val js = JsCallback()
        startRecordWithPCMByJs(js)
        runMainLooper { js.values.size == 3 }
        val chunks = js.values.map { Base64.decode(it as String, Base64.NO_WRAP) }
        assertTrue(chunks.all { it.size <= 2048 } && js.values.none { (it as String).contains('\n') })
        // Concatenating the decoded chunks in arrival order and reading them as little-endian
        // 16-bit values checks byte order and that no sample is lost or doubled at a chunk border.
        val joined = ByteBuffer.wrap(chunks.reduce(ByteArray::plus)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        assertArrayEquals(samples, ShortArray(joined.remaining()).also { joined.get(it) })
        assertFalse(js.offMainThread)
    }

    @Test
    fun stopEndsTheChunksAndReleasesTheRecorderThenANewStartRecords() {
        // A million zero samples keep reads supplied for the whole test, so chunks can stop only
        // because of the stop call.
        microphonePlays(ShortArray(1_000_000))
        val first = JsCallback()
        startRecordWithPCMByJs(first)
        runMainLooper { first.values.isNotEmpty() }
        val recorder = Hybrid.audioRecord!!
        stopRecordWithPCMByJs()
        val count = first.values.size
        // Pumping for 200 ms after stop lets any chunk still posted to the main looper arrive; the
        // count must not grow.
        runMainLooper(200)
        assertEquals(count, first.values.size)
        // The recorder captured before stop must have been released.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.state)
        val second = JsCallback()
        startRecordWithPCMByJs(second)
        runMainLooper { second.values.isNotEmpty() }
        assertTrue(second.values.isNotEmpty())
    }

    @Test
    fun stopReleasesTheRecorderOnlyAfterAReadInProgress() {
        val reading = CountDownLatch(1)
        val readEnded = CountDownLatch(1)
        var releasedDuringRead = false
        // Each read signals, then blocks 300 ms, so the stop below lands during a read; the
        // recorder state seen when the read ends must still be initialized.
        microphone { _, _, size ->
            val recorder = Hybrid.audioRecord!!
            reading.countDown()
            Thread.sleep(300)
            releasedDuringRead = recorder.state == AudioRecord.STATE_UNINITIALIZED
            readEnded.countDown()
            size
        }
        startRecordWithPCMByJs(JsCallback())
        reading.await()
        stopRecordWithPCMByJs()
        readEnded.await()
        assertFalse(releasedDuringRead)
    }

    @Test
    fun errorPaths() {
        // A second start while recording is ignored.
        val first = JsCallback()
        val second = JsCallback()
        startRecordWithPCMByJs(first)
        startRecordWithPCMByJs(second)
        runMainLooper { first.values.size == 3 }
        assertTrue(first.values.size == 3 && second.values.isEmpty())
        // Stop when idle only warns.
        stopRecordWithPCMByJs()
        stopRecordWithPCMByJs()
        // A failing read ends the reader instead of retrying it at once.
        var reads = 0
        // Every read fails and is counted; exactly one read within 200 ms shows the reader stopped
        // after the first failure.
        microphone { _, _, _ -> reads++; AudioRecord.ERROR_DEAD_OBJECT }
        startRecordWithPCMByJs(JsCallback())
        runMainLooper(200)
        assertEquals(1, reads)
        stopRecordWithPCMByJs()
        // Without RECORD_AUDIO nothing starts, and a later stop only warns.
        app.denyPermissions(Manifest.permission.RECORD_AUDIO)
        val denied = JsCallback()
        startRecordWithPCMByJs(denied)
        runMainLooper(200)
        assertTrue(!Hybrid.isRecording && denied.values.isEmpty())
        stopRecordWithPCMByJs()
    }
}
