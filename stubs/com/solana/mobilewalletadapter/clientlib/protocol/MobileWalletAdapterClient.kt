// Stand-in for the Mobile Wallet Adapter client library's protocol types (not served by any registry):
// only the results the app reads.
package com.solana.mobilewalletadapter.clientlib.protocol

class MobileWalletAdapterClient private constructor() {
    class AuthorizedAccount(val publicKey: ByteArray)
    class AuthorizationResult(val authToken: String, val accounts: Array<AuthorizedAccount>)
    class SignPayloadsResult(val signedPayloads: Array<ByteArray>)
    class SignedMessage(val message: ByteArray, val signatures: Array<ByteArray>, val addresses: Array<ByteArray>)
    class SignMessagesResult(val messages: Array<SignedMessage>)
}
