package com.zennorex.home_ui.pitch

// Formats one byte as two lowercase hex digits.
internal object HexByteFormatter : (Byte) -> CharSequence {
    /**
     * Negative bytes print unsigned: -1 gives "ff", and 10 gives "0a".
     */
    override fun invoke(byte: Byte): CharSequence =
        "%02x".format(byte)
}
