package org.lansaria.timeKey.webService

import c3.b_2

/**
 * The same three values are sent for the activate, confirm and deactivate calls.
 */
class ActionOnKeyBody(@field:b_2("mobile_qr") val mobileQr: String,
                      @field:b_2("phone_token")  val phoneToken: String,
                      @field:b_2("application")  val application: String)
