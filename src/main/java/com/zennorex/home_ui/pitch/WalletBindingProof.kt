package com.zennorex.home_ui.pitch

/**
 * The ownership message a receiving wallet signs for a deck, and the check of a signed binding.
 */
object WalletBindingProof {
    fun requireHash(hash: String) = require(hash.matches(Regex("[a-f0-9]{64}"))) { "Invalid deck hash" }

    fun message(hash: String, wallet: String): ByteArray {
        requireHash(hash)
        return "PitchSwipe receiving wallet\nnetwork: solana:devnet\ndeck sha256: $hash\nwallet: $wallet".toByteArray(Charsets.UTF_8)
    }

    fun verify(binding: WalletBinding, hash: String) {
        requireHash(hash)
        require(binding.version == 1 && binding.sha256 == hash && binding.network == "solana:devnet") {
            "The wallet proof is for another deck or network."
        }
        require(
            SolanaSupportWire.verifySignature(
                SolanaSupportWire.publicKey(binding.wallet),
                message(hash, binding.wallet),
                SolanaSupportWire.decode58(binding.signature),
            ),
        ) { "The wallet proof signature does not verify." }
    }
}
