package protocol

/** Receives one message from the reader, its type byte first, as the codec unframed it. */
interface ReplyCallback {
    fun onReply(parsed: ByteArray)
}
