/*
 * Result object holding a numeric code and a JSON payload, both serialized non-null.
 */
package uts.sdk.modules.tswLuyinUts

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class TswLuyinUtsResult (
  @JsonNotNull
open var code: Number,
  @JsonNotNull
open var data: UTSJSONObject,
) : UTSObject()
