/*
 * Asks the authorized wallet to sign an ownership message for a hash and returns the resulting
 * binding after passing it to verify.
 */
package com.zennorex.home_ui.pitch

import com.solana.mobilewalletadapter.clientlib.AdapterOperations
import com.solana.mobilewalletadapter.clientlib.protocol.MobileWalletAdapterClient

internal suspend fun AdapterOperations.signReceivingWallet(
    gateway: SolanaDevnetGateway,
    hash: String,
    authorization: MobileWalletAdapterClient.AuthorizationResult
): WalletBinding {
    val publicKey = authorization.accounts.first().publicKey
    val wallet = SolanaSupportWire.base58(publicKey)
    gateway.mutableConnectedWallet.value = wallet
    val message = WalletBindingProof.message(hash, wallet)
    // The signer address is pinned to the authorized key.
    val result = signMessagesDetached(arrayOf(message), arrayOf(publicKey))
    val signed = result.messages.single()
    // The wallet must echo the exact message and the same key, so a swapped account or altered
    // text cannot yield a binding.
    require(signed.message.contentEquals(message) && signed.addresses.single().contentEquals(publicKey)) {
        "The wallet returned a different ownership message or address."
    }
    return WalletBinding(
        sha256 = hash,
        wallet = wallet,
        signature = SolanaSupportWire.base58(signed.signatures.single())
    ).also { WalletBindingProof.verify(it, hash) }
}
