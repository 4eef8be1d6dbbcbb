package util

object ByteReader {
    /** The four bytes at offset as a little-endian Int. */
    fun readInt(offset: Int, bytes: ByteArray): Int =
        (bytes[offset].toInt() and 0xFF) or
            (bytes[offset + 1].toInt() and 0xFF shl 8) or
            (bytes[offset + 2].toInt() and 0xFF shl 16) or
            (bytes[offset + 3].toInt() and 0xFF shl 24)
}
