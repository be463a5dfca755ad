package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.AlertDialog
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The Surfpool test wallet of the profile [walletAddress] (its SurfpoolSelection owner). Without a
 * deck it picks the test wallet; with [pitchHash] it sends test SOL to that deck, as a donation
 * when [nfcTap], and closes with whether this wallet had supported the deck before.
 */
@Composable
fun SurfpoolWalletScreen(
    walletAddress: String,
    pitchHash: String? = null,
    pitchName: String? = null,
    nfcTap: Boolean = false,
    onWalletSelected: (String) -> Unit,
    onClose: (Boolean) -> Unit = {},
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val selection = remember(walletAddress) { SurfpoolSelection(context, walletAddress) }
    var testWallet by remember { mutableStateOf(selection.address) }
    var amount by remember { mutableStateOf("0.01") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    val kind = if (nfcTap) "donation" else "support"
    AlertDialog(
        onDismissRequest = { if (!busy) onBack() },
        title = { Text(pitchName?.let { if (nfcTap) "Donate to $it" else "Support $it" } ?: "SURFPOOL TEST WALLET") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Private test network • no real funds")
                Text(testWallet ?: "No test wallet yet.")
                if (pitchName != null) {
                    if (pitchHash == null) Text("This deck has no stored copy, so test support is unavailable.")
                    OutlinedTextField(value = amount, onValueChange = { amount = it }, label = { Text("Amount in TEST SOL") }, enabled = !busy)
                }
                message?.let { Text(it) }
                if (busy) LinearProgressIndicator()
            }
        },
        confirmButton = {
            val wallet = testWallet
            if (wallet == null || pitchName == null) {
                TextButton(enabled = !busy, onClick = {
                    // A test wallet is a fresh 32-byte address; it only exists on the test network.
                    val address = wallet ?: SolanaSupportWire.base58(ByteArray(32).also { SecureRandom().nextBytes(it) })
                    testWallet = address
                    onWalletSelected(address)
                    if (pitchName == null) onBack()
                }) { Text(if (wallet == null) "CREATE TEST WALLET" else "USE TEST WALLET") }
            } else {
                TextButton(enabled = !busy && pitchHash != null && solLamports(amount) != null, onClick = {
                    val hash = pitchHash ?: return@TextButton
                    val lamports = solLamports(amount) ?: return@TextButton
                    busy = true
                    message = null
                    scope.launch {
                        try {
                            val previously = withContext(Dispatchers.IO) { recordTestPayment(context, hash, wallet, lamports, kind) }
                            onClose(previously)
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            message = error.message ?: "Test payment could not be recorded."
                        } finally {
                            busy = false
                        }
                    }
                }) { Text(if (nfcTap) "DONATE TEST SOL" else "SEND TEST SOL") }
            }
        },
        dismissButton = { TextButton(enabled = !busy, onClick = onBack) { Text("BACK") } },
    )
}

/**
 * Records a test payment of the deck [hash] with the registry, which answers with the deck's test
 * support figures and whether [wallet] had paid the deck before.
 */
internal fun recordTestPayment(context: Context, hash: String, wallet: String, lamports: Long, kind: String): Boolean {
    require(hash.matches(Regex("[a-f0-9]{64}")))
    val token = RegistrationStore(context).credential().token
    with(URL("https://registry.example/v1/decks/$hash/test-support").openConnection() as HttpURLConnection) {
        try {
            connectTimeout = 5000; readTimeout = 5000; instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Content-Type", "application/json")
            val body = JSONObject().put("wallet", wallet).put("lamports", lamports.toString()).put("kind", kind)
            outputStream.use { it.write(body.toString().toByteArray()) }
            require(responseCode == 200) { "Test support is temporarily unavailable" }
            val raw = inputStream.bufferedReader().use { it.readText() }
            parseTestSupportBacking(raw, hash)
            return JSONObject(raw).getBoolean("previouslySupported")
        } finally {
            disconnect()
        }
    }
}
