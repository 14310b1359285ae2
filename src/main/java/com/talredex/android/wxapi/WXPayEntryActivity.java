/*
 * Declares an empty body, so its behavior comes wholly from AbsWXPayCallbackActivity.
 */
package com.talredex.android.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
    
}
