/*
 * Request body for key actions, serialized by Gson under the snake_case names given in
 * SerializedName.
 */
package org.lansaria.timeKey.webService

import com.google.gson.annotations.SerializedName

class ActionOnKeyBody(@field:SerializedName("mobile_qr") val mobileQr: String,
                      @field:SerializedName("phone_token")  val phoneToken: String,
                      @field:SerializedName("application")  val application: String)
