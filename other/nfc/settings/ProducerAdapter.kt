/*
 * Adapts a lambda to DataProducer, returning the lambda's result for the CorruptionException
 * passed in.
 */
package nfc.settings

import androidx.datastore.core.CorruptionException
import data.DataProducer

class ProducerAdapter<T>(private val produceNewData: (CorruptionException) -> T) : DataProducer<T> {
    override fun produceNewData(em: CorruptionException): T {
        return this.produceNewData.invoke(em)
    }
}
