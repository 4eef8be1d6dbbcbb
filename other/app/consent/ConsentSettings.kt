/*
 * Holds one of three consent backings, chosen by the constructor: an EnumMap from purpose to
 * status (order 1), an AtomicInteger (order 2) or a ConsentStore (order 0). setSource and
 * setSourceFromCode cast to the map, so they expect the order-1 form. Only that form has a custom
 * toString.
 */
package app.consent

import executors.ExecutorWrapper
import measurement.ConsentPurpose
import measurement.ConsentStatus
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicInteger

class ConsentSettings {


    var consentTypeOrderValue: Int

    var firebaseConsentSettings: Any? = null

    var firebaseHandler: AtomicInteger? = null

    var consentStore: ConsentStore? = null

    constructor() : this(1, EnumMap<ConsentPurpose, ConsentStatus>(ConsentPurpose::class.java))


    /**
     * The entries are copied into a new map, so later changes to the caller's map do not show up
     * here.
     */
    constructor(consentTypes: EnumMap<ConsentPurpose, ConsentStatus>) : this(1, EnumMap<ConsentPurpose, ConsentStatus>(ConsentPurpose::class.java)) {
        (this.firebaseConsentSettings as EnumMap<ConsentPurpose, ConsentStatus>).putAll(consentTypes)
    }

    constructor(executor: ExecutorWrapper) : this(2, AtomicInteger(0)) {

    }

    constructor(store: ConsentStore) : this(0, store) {

    }


    private constructor(order: Int, obj: Any) {

        this.consentTypeOrderValue = order

        // The order value decides which field gets the object. Any value other than 1 or 2 is
        // treated as a ConsentStore.
        if (order == 1) {
            this.firebaseConsentSettings = obj
            this.firebaseHandler = null
        } else if (order == 2) {
            this.firebaseHandler = obj as AtomicInteger
            this.firebaseConsentSettings = null
        } else {
            this.consentStore = obj as ConsentStore
        }
    }

    fun setSourceFromCode(
        consentPurpose: ConsentPurpose,
        code: Int,
    ) {
        // For example, code -30 maps to TCF, both 0 and -20 map to API, and an unlisted code such
        // as 5 maps to UNSET.
        val source =
            when (code) {
                0 -> {
                    ConsentStatus.API
                }
                -10 -> {
                    ConsentStatus.MANIFEST
                }
                -20 -> {
                    ConsentStatus.API
                }
                -30 -> {
                    ConsentStatus.TCF
                }
                30 -> {
                    ConsentStatus.INITIALIZATION
                }
                else -> {
                    ConsentStatus.UNSET
                }
            }
        (this.firebaseConsentSettings as EnumMap<ConsentPurpose, ConsentStatus>)[consentPurpose] = source
    }

    fun setSource(consentPurpose: ConsentPurpose, status: ConsentStatus) {
        (this.firebaseConsentSettings as EnumMap<ConsentPurpose, ConsentStatus>)[consentPurpose] = status
    }


    override fun toString(): String {

        return if (consentTypeOrderValue == 1) {   // Use the EnumMap consent type (below)

            val result = StringBuilder("1")

            // The output is "1" followed by one character per purpose, in enum order. An absent
            // purpose uses UNSET's character, so the length is always one more than the number of
            // purposes.
            for (pkey in ConsentPurpose.values()) {
                val pvalue= (this.firebaseConsentSettings as EnumMap<ConsentPurpose, ConsentStatus>).get(pkey) ?: ConsentStatus.UNSET
                result.append( pvalue.character)
            }

            result.toString()
        } else {
            super.toString()
        }
    }


}
