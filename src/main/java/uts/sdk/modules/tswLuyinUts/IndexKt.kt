/*
 * Exposes Hybrid to the UTS layer. myTest returns the greeting, and start and stop forward
 * directly. The ByJs variants turn a UTSCallback into a Kotlin function and store it in fnJS.
 */
@file:JvmName("IndexKt")

package uts.sdk.modules.tswLuyinUts

import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO

fun myTest(callback: (res: TswLuyinUtsResult) -> Unit) {
    // Runs the callback once, synchronously, with code 0 and data holding "name".
    return callback(TswLuyinUtsResult(0, _uO("name" to Hybrid.sayHi())));
}
fun startRecordWithPCM(onPCM: (base64PCM: String) -> Unit) {
  return Hybrid.startRecordWithPCM(onPCM);
}
fun stopRecordWithPCM() {
  return Hybrid.stopRecordWithPCM();
}
fun myTestByJs(callback: UTSCallback) {
    // 复用已缓存在回调上的函数
    if (callback.fnJS == null) {
        callback.fnJS = fun(res: TswLuyinUtsResult) {
            callback.invoke(res);
        }
    }
    myTest(callback.fnJS as (res: TswLuyinUtsResult) -> Unit);
}
fun startRecordWithPCMByJs(onPCM: UTSCallback) {
    // 复用已缓存在回调上的函数
    if (onPCM.fnJS == null) {
        onPCM.fnJS = fun(base64PCM: String) {
            onPCM.invoke(base64PCM);
        }
    }
    // The cached wrapper is what Hybrid stores, so each chunk reaches the JS callback.
    startRecordWithPCM(onPCM.fnJS as (base64PCM: String) -> Unit);
}
fun stopRecordWithPCMByJs() {
    stopRecordWithPCM();
}
