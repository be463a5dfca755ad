package com.zennorex.home_ui.pitch

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import com.solana.mobilewalletadapter.clientlib.LocalWallet
import com.sun.net.httpserver.HttpHandler
import com.zennorex.stubs.DevnetRpcStub
import com.zennorex.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SolanaDevnetGatewayTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val rpc = DevnetRpcStub()
    /** While set, sendTransaction is carried out but its answer is lost on the way back. */
    @Volatile private var loseSendAnswers = false
    private val deck get() = eventPitchDecks.first { it.id == "EVT-002" }
    private val payer = SolanaSupportWire.base58(LocalWallet.publicKey)

    @Before
    fun startStandIns() {
        StubServer.start()
        StubServer.route("api.devnet.solana.com", HttpHandler { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = rpc.answer(body).toByteArray()
            if (loseSendAnswers && "sendTransaction" in body) exchange.sendResponseHeaders(502, -1)
            else exchange.sendResponseHeaders(200, answer.size.toLong()).also { exchange.responseBody.write(answer) }
            exchange.close()
        })
    }

    private fun waitForText(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun supportIsSentConfirmedAndCountedInTheTotals() {
        val gateway = SolanaDevnetGateway(compose.activity)
        compose.setContent { SolanaSupportDialog(deck, gateway) {} }
        waitForText(devnetPitchRecipients.getValue("EVT-002"))
        compose.onNodeWithText("Send").performClick()
        waitForText("Already supported")
        val record = gateway.records.value.single()
        assertEquals(payer to 10_000_000L, record.supporterWallet to record.amountAtomic)
        val totals = deckBackingDisplay(deck, gateway.records.value)
        assertEquals(listOf("0.01", "DEVNET SOL", "1"), listOf(totals.total, totals.unitLabel, totals.supporters.toString()))
    }

    @Test
    fun pendingPaymentIsReconciledByCheckPendingPayment() {
        val gateway = SolanaDevnetGateway(compose.activity)
        loseSendAnswers = true
        compose.setContent { SolanaSupportDialog(deck, gateway) {} }
        waitForText(devnetPitchRecipients.getValue("EVT-002"))
        compose.onNodeWithText("Send").performClick()
        waitForText("Check pending payment")
        assertTrue(gateway.records.value.isEmpty())
        loseSendAnswers = false
        compose.onNodeWithText("Check pending payment").performClick()
        waitForText("Already supported")
        assertTrue(gateway.pending.value.isEmpty())
        assertEquals(listOf("EVT-002"), gateway.records.value.map { it.pitchId })
    }

    @Test
    fun receivingWalletIsSignedRegisteredAndReadBack() {
        val context = compose.activity.applicationContext
        val owned = demoPitchDecks.first()
        ImportedPitchStore(context).importDeck(HostedDemoExport.html(owned))
        ProfileClient().register(context, "Ada", "ada@example.org", ImportedDeckLinkCodec.sha256(HostedDemoExport.html(owned)))
        val gateway = SolanaDevnetGateway(compose.activity)
        compose.setContent { ReceivingWalletScreen(owned, gateway) {} }
        waitForText("Verify")
        compose.onNodeWithText("Verify").performClick()
        waitForText("Register wallet")
        compose.onNodeWithText("Register wallet").performClick()
        waitForText("WALLET VERIFIED")
        assertEquals(payer, runBlocking { gateway.receivingAddress(owned.id) })
    }

    @Test
    fun sharedScanFindsARecordedPayment() = runBlocking {
        val gateway = SolanaDevnetGateway(compose.activity)
        val signature = gateway.sendSupport("EVT-002", devnetPitchRecipients.getValue("EVT-002"), 30_000_000)
        val repository = DevnetBackingRepository(compose.activity)
        repository.refresh("EVT-002", force = true)
        val state = repository.states.value.getValue("EVT-002")
        assertEquals(SharedBackingStatus.Loaded, state.status)
        assertEquals(listOf(signature), state.records.map { it.transactionSignature })
        assertEquals(gateway.records.value, state.records)
    }

    @Test
    fun testSupportInSurfpoolModeIsRecordedAndReported() {
        val context = compose.activity.applicationContext
        val bytes = HostedDemoExport.html(demoPitchDecks.first())
        val hash = ImportedDeckLinkCodec.sha256(bytes)
        val profile = ProfileClient().register(context, "Ada", "ada@example.org", null)
        ImportedDeckHostingClient("https://pitch-archive.example").upload(bytes, RegistrationStore(context).credential().token)
        var previouslySupported: Boolean? = null
        compose.setContent {
            SurfpoolWalletScreen(profile.id, hash, "Deck", onWalletSelected = { SurfpoolSelection(context, profile.id).connected(it) },
                onClose = { previouslySupported = it }, onBack = {})
        }
        compose.onNodeWithText("CREATE TEST WALLET").performClick()
        compose.onNodeWithText("SEND TEST SOL").performClick()
        compose.waitUntil(30_000) { previouslySupported != null }
        assertEquals(false, previouslySupported)
        val backing = fetchTestSupportBacking(hash)
        assertEquals(listOf("0.01", "0.01", "TEST SOL"), listOf(backing.total, backing.support?.total, backing.unitLabel))
        assertTrue(SurfpoolSelection(context, profile.id).active)
    }
}
