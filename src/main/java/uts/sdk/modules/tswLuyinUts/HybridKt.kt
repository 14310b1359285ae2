/*
 * Adds toJSON to any Map by wrapping it in a UTSJSONObject.
 */
@file:JvmName("HybridKt")

package uts.sdk.modules.tswLuyinUts

import io.dcloud.uts.UTSJSONObject

fun <K, V> Map<K, V>.toJSON(): UTSJSONObject {
  return UTSJSONObject(this)
}
