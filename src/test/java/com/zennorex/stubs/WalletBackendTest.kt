/*
 * Checks that a wallet binding for a deck hash is accepted only with the deck owner's token, even
 * when the Ed25519 signature over the binding message is valid.
 */
package com.zennorex.stubs

import com.zennorex.home_ui.pitch.SolanaSupportWire
import com.zennorex.home_ui.pitch.WalletBinding
import com.zennorex.home_ui.pitch.WalletBindingClient
import com.zennorex.home_ui.pitch.WalletBindingProof
import com.zennorex.stubs.Backend.credential
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletBackendTest {
    private val registry = WalletBindingClient("https://registry.example")

    @Test
    fun onlyTheDeckOwnerBindsASignedWallet() {
        val (ada, sha) = Backend.publisher("Ada", "Ledger")
        assertNull(registry.load(sha))
        val keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        // The last 32 bytes of the X.509-encoded Ed25519 public key are the raw key, which is
        // base58-encoded as the wallet address.
        val wallet = SolanaSupportWire.base58(keys.public.encoded.takeLast(32).toByteArray())
        val signature = Signature.getInstance("Ed25519").run {
            initSign(keys.private); update(WalletBindingProof.message(sha, wallet)); sign()
        }
        val binding = WalletBinding(sha256 = sha, wallet = wallet, signature = SolanaSupportWire.base58(signature))
        // Eve's sign-up makes her credential the current one, so her attempt is refused.
        Backend.signUp("Eve")
        assertThrows(IllegalStateException::class.java) { registry.register(binding, credential().token) }
        ada.use()
        // With Ada's registration back, the same binding is stored and returned unchanged.
        assertEquals(binding, registry.register(binding, credential().token))
        assertEquals(binding, registry.load(sha))
    }
}
