package org.lansaria.access.key

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A key with its display settings; everything but the id is stored as JSON under the id.
 */
abstract class SimpleKey(
    override val id: String,
    override val mobileId: String,
    override val name: String,
    val color: Int,
    val backgroundIndex: Int,
    override val isDefault: Boolean,
    val compromised: Boolean,
    val remoteInfo: RemoteExtra?
) : Key {

    /**
     * A compromised key is not valid; any other is usable.
     */
    override fun validate() = if (compromised) KeyAction.NOT_VALID else KeyAction.USE

    override fun formSaveValue(): String =
        Gson().toJson(KeyInfo(mobileId, name, color, backgroundIndex, isDefault, compromised, remoteInfo))

    /**
     * The stored fields of a key, as fromStorage reads them.
     */
    class KeyInfo(
        @SerializedName("mobileId") val mobileId: String,
        @SerializedName("name") val name: String,
        @SerializedName("color") val color: Int,
        @SerializedName("backgroundIndex") val backgroundIndex: Int,
        @SerializedName("isDefault") val isDefault: Boolean,
        @SerializedName("compromised") val compromised: Boolean,
        @SerializedName("remoteInfo") val remoteInfo: RemoteExtra?
    )

    companion object {
        fun fromStorage(value: String): KeyInfo = Gson().fromJson(value, KeyInfo::class.java)
    }
}
