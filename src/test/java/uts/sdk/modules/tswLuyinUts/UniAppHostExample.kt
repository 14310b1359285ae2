/*
 * Runs the plug-in end to end as a demo, not a check. It calls the greeting, then records the PCM
 * file named on the command line through the scripted microphone, then launches both WeChat
 * callback activities. Every value handed back is printed by the named callbacks, and each
 * activity prints where it resolved and whether it is finishing. Nothing is asserted, so the run
 * fails only on a thrown error, such as a missing -Dpcm or an unreadable file.
 */
package uts.sdk.modules.tswLuyinUts

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.util.Base64
import com.talredex.android.wxapi.WXEntryActivity
import com.talredex.android.wxapi.WXPayEntryActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The program's start: plays the uni-app host, which calls the plug-in's *ByJs functions, and WeChat.
 * Run: mvn -q test -Dtest=UniAppHostExample -Dpcm=FILE (raw 16-bit little-endian mono PCM, 16 kHz).
 */
@RunWith(RobolectricTestRunner::class)
class UniAppHostExample {
    @Test
    fun run() {
        myTestByJs(JsCallback("myTestByJs"))

        // error throws IllegalStateException when the property is absent, and readBytes loads the
        // whole file into memory.
        val pcm = File(System.getProperty("pcm") ?: error("give -Dpcm=FILE")).readBytes()
        // An odd trailing byte is dropped: a 5-byte file gives 2 samples.
        val samples = ShortArray(pcm.size / 2)
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        microphonePlays(samples)
        val onPCM = JsCallback("startRecordWithPCMByJs")
        startRecordWithPCMByJs(onPCM)
        // Waits up to 60 s until the decoded chunk bytes cover the file at two bytes per sample;
        // for example 16 000 samples need 32 000 bytes.
        runMainLooper(60_000) { onPCM.values.sumOf { Base64.decode(it as String, Base64.NO_WRAP).size } >= samples.size * 2 }
        stopRecordWithPCMByJs()

        for (activity in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            // Resolution uses the component alone; the command-type extra is added only for the
            // launch.
            val intent = Intent().setComponent(ComponentName("com.talredex.android", activity.name))
            val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
            println("WeChat: ${activity.simpleName} resolved to ${resolved?.activityInfo?.name}")
            val started = Robolectric.buildActivity(activity, intent.putExtra("_wxapi_command_type", 1)).setup().get()
            println("WeChat: ${activity.simpleName} finishing: ${started.isFinishing}")
        }
    }
}
