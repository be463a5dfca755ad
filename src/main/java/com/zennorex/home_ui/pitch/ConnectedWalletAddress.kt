/*
 * Derives an address string from the first authorized account's public key.
 */
package com.zennorex.home_ui.pitch

import com.solana.mobilewalletadapter.clientlib.protocol.MobileWalletAdapterClient

internal suspend fun connectedWalletAddress(authorization: MobileWalletAdapterClient.AuthorizationResult): String =
    authorization.accounts.firstOrNull()?.publicKey
        ?.also { key -> require(key.size == 32) { "The wallet returned an invalid Solana account." } }
        ?.let(SolanaSupportWire::base58)
        ?: error("The wallet did not provide a Solana account.")
