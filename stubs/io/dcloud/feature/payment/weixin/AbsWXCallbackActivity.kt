// Stand-in for the uni-app runtime's WeChat callback activities. WeChat's sign-in, share and payment
// services are not rebuilt: each activity logs the extras that WeChat's intent gave it and finishes,
// telling nobody that anything succeeded.
package io.dcloud.feature.payment.weixin

import android.app.Activity
import android.os.Bundle
import android.util.Log

open class AbsWXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        Log.i(javaClass.simpleName, "extras: " + extras?.keySet()?.joinToString { "$it=${extras.get(it)}" })
        finish()
    }
}

open class AbsWXPayCallbackActivity : AbsWXCallbackActivity()
