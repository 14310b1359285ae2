/*
 * Robolectric tests that each WeChat callback activity resolves by its class name in the
 * com.talredex.android package and is already finishing once set up. The shared helper builds one
 * intent carrying a command-type extra, uses it both for package-manager resolution and to launch
 * the activity, then checks isFinishing.
 */
package com.talredex.android.wxapi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXCallbackTest {
    private fun <T : Activity> resolvesAndFinishes(activity: Class<T>) {
        val intent = Intent().setComponent(ComponentName("com.talredex.android", activity.name)).putExtra("_wxapi_command_type", 1)
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
        // resolveActivity gives null when no declared activity matches, so the safe calls turn
        // that into a failed comparison with null instead of an exception.
        assertEquals(activity.name, resolved?.activityInfo?.name)
        assertTrue(Robolectric.buildActivity(activity, intent).setup().get().isFinishing)
    }

    @Test
    fun wxEntryActivityResolvesByNameAndFinishes() = resolvesAndFinishes(WXEntryActivity::class.java)

    @Test
    fun wxPayEntryActivityResolvesByNameAndFinishes() = resolvesAndFinishes(WXPayEntryActivity::class.java)
}
