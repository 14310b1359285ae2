/*
 * Adds no members, so all of its behavior is inherited from AbsWXCallbackActivity.
 */
package com.talredex.android.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
