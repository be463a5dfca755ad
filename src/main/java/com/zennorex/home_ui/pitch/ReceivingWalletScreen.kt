/*
 * Runs a three-step flow that ties a receiving wallet to one stored pitch deck. It loads the
 * deck's hash and any binding the registry already holds, has the wallet gateway sign that hash to
 * make a candidate binding, then registers the candidate with the registry. ReceivingWalletScreen
 * owns the state and side effects and hands flags and callbacks to ReceivingWalletContent, which
 * only renders and reports taps. Loading and saving run blocking helpers on the IO dispatcher,
 * while signing runs on the composition's coroutine scope. Signing needs the loaded hash and
 * registering needs the signed candidate, so the steps must run in that order.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the screen's state and maps each user action to one background step. hash, binding and
 * candidate use deck.id as their remember key, so switching decks drops them. busy, busyLabel,
 * loaded, message and retryNonce have no key; only the load effect resets busy, loaded and
 * message.
 */
@Composable
fun ReceivingWalletScreen(
    deck: DemoPitchDeck,
    gateway: SolanaDevnetGateway,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // hash is the digest from the load step and the only value onVerify will sign; while it is
    // null, a Verify tap returns without doing anything.
    var hash by remember(deck.id) { mutableStateOf<String?>(null) }
    var binding by remember(deck.id) { mutableStateOf<WalletBinding?>(null) }
    // binding is what the registry already holds, which means the wallet is ready. candidate is a
    // freshly signed binding waiting to be registered; the content shows binding's wallet in
    // preference to candidate's.
    var candidate by remember(deck.id) { mutableStateOf<WalletBinding?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Only read while busy is true; each operation sets its own label before it sets busy.
    var busyLabel by remember { mutableStateOf("CHECKING WALLET…") }
    var loaded by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // retryNonce exists only as an effect key: incrementing it, for example from 0 to 1, restarts
    // the load effect for the same deck.
    var retryNonce by remember { mutableStateOf(0) }

    // Swallow back presses while an operation is running.
    BackHandler(enabled = busy) {}

    // Runs on entering the screen, on a deck change and on each retry. It clears loaded and
    // message first, so if this attempt fails, loaded stays false and the primary button falls
    // back to Retry.
    LaunchedEffect(deck.id, retryNonce) {
        busy = true
        busyLabel = "CHECKING WALLET…"
        loaded = false
        message = null
        try {
            val restored = withContext(Dispatchers.IO) {
                checkReceivingWallet(context, deck)
            }
            hash = restored.first
            binding = restored.second
            loaded = true
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            // Any other failure keeps loaded false and shows the exception text, or this fallback
            // when the exception has none.
            message = exception.message ?: "Could not check the receiving wallet."
        } finally {
            // Cleared in finally so the buttons re-enable after success, failure or cancellation
            // alike.
            busy = false
        }
    }

    // ready is true once a registered binding exists, and review is true while a signed candidate
    // waits. Wherever both could be set, the content checks ready first.
    ReceivingWalletContent(
        pitchName = deck.name,
        address = binding?.wallet ?: candidate?.wallet,
        ready = binding != null,
        review = candidate != null,
        loaded = loaded,
        busy = busy,
        busyLabel = busyLabel,
        message = message,
        onBack = onBack,
        onVerify = {
            val currentFingerprint = hash ?: return@ReceivingWalletContent
            candidate = null
            busy = true
            busyLabel = "APPROVE IN YOUR WALLET…"
            message = null
            scope.launch {
                // The candidate was cleared before launch, so during signing the address panel
                // shows only a registered wallet, if any. A failure leaves candidate null, and
                // with loaded still true the primary button returns to Verify.
                try {
                    candidate = gateway.signReceivingWallet(currentFingerprint)
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (exception: Exception) {
                    message = exception.message ?: "Verification canceled. Try again."
                } finally {
                    busy = false
                }
            }
        },
        onRegister = {
            val currentCandidate = candidate ?: return@ReceivingWalletContent
            busy = true
            busyLabel = "SAVING YOUR WALLET…"
            message = null
            scope.launch {
                // The candidate was captured before launch, so the save uses the binding the user
                // just reviewed.
                try {
                    binding = withContext(Dispatchers.IO) {
                        saveReceivingWallet(context, deck, currentCandidate)
                    }
                    // candidate is cleared only after the registry reply is stored in binding, so
                    // ready turns true and the screen moves to its last step. On failure the
                    // candidate stays, and the user can tap Register again.
                    candidate = null
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (exception: Exception) {
                    // This also shows the profile message that saveReceivingWallet throws when no
                    // registration is stored.
                    message = exception.message ?: "Could not save your wallet. Try again."
                } finally {
                    busy = false
                }
            }
        },
        onRetry = { retryNonce += 1 },
    )
}

/**
 * The font families are built once from bundled font resources. The color values below are
 * getters, so each read goes back to PitchColors instead of keeping a copied value.
 */
private val WalletHeading = FontFamily(Font(R.font.space_grotesk))
private val WalletBody = FontFamily(Font(R.font.inter))
private val WalletMono = FontFamily(Font(R.font.jetbrains_mono))
private val WalletSymbols = FontFamily(Font(R.font.material_symbols))
private val WalletCyan get() = PitchColors.accent
private val WalletGreen get() = PitchColors.softSuccess
private val WalletNight get() = PitchColors.night
private val WalletPanel get() = PitchColors.panel
private val WalletWhite get() = PitchColors.ink
private val WalletMuted get() = PitchColors.muted

/**
 * Small bold monospace caption used for step markers, status tags and the footer; its color
 * defaults to the accent.
 */
@Composable
private fun WalletLabel(
    text: String,
    color: Color = WalletCyan,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = WalletMono,
    )
}

/**
 * Renders the wallet flow from the flags it receives: it derives the step and accent from ready
 * and review, and every action goes back through the callbacks. Only copied, details and the
 * decoded logo are local state.
 */
@Composable
private fun ReceivingWalletContent(
    pitchName: String,
    address: String?,
    ready: Boolean,
    review: Boolean,
    loaded: Boolean,
    busy: Boolean,
    busyLabel: String,
    message: String?,
    onBack: () -> Unit,
    onVerify: () -> Unit,
    onRegister: () -> Unit,
    onRetry: () -> Unit,
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // copied is keyed on address, so the button text returns to Copy whenever a different address
    // is shown.
    var copied by remember(address) { mutableStateOf(false) }
    var details by remember { mutableStateOf(false) }
    // The bundled logo is decoded once and kept while this content stays in composition; use
    // closes the asset stream even if decoding throws.
    val logo = remember {
        context.assets.open("discovery/logo.png").use { stream ->
            BitmapFactory.decodeStream(stream).asImageBitmap()
        }
    }
    // Green marks the finished state; every earlier step uses the cyan accent.
    val accent = if (ready) WalletGreen else WalletCyan
    // phase indexes the three step labels: ready gives 2, a pending candidate gives 1, and
    // anything else gives 0. ready is checked first, so a registered wallet shows the last step
    // even if review is also true.
    val phase = if (ready) 2 else if (review) 1 else 0

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(WalletNight)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Disabled while busy, matching the screen's back handler, so both the on-screen
                // button and system back are blocked during an operation.
                IconButton(
                    onClick = onBack,
                    enabled = !busy,
                    modifier = Modifier
                        .semantics {
                            contentDescription = "Back"
                            role = Role.Button
                        }
                        .size(44.dp)
                        .background(WalletPanel, RoundedCornerShape(8.dp)),
                ) {
                    Text("\uE5C4", fontFamily = WalletSymbols, color = WalletWhite)
                }
                Image(
                    bitmap = logo,
                    contentDescription = "PitchSwipe logo",
                    modifier = Modifier.size(30.dp).clip(RoundedCornerShape(7.dp)),
                )
                Text(
                    text = "Receiving wallet",
                    modifier = Modifier.weight(1f),
                    color = WalletWhite,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = WalletHeading,
                )
            }
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(WalletNight)
                    .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Shown only between signing and registering.
                if (review && !ready) {
                    Text(
                        text = "Public address + proof. Fixed for this deck version.",
                        color = WalletMuted,
                        fontSize = 12.sp,
                        fontFamily = WalletBody,
                        textAlign = TextAlign.Center,
                    )
                }
                // The order of checks matters. ready wins first, then an unfinished load turns the
                // button into a reload, then a pending candidate registers, and only a loaded,
                // unsigned state signs. Example: when a load has failed, loaded is false and
                // binding is null, so the tap calls onRetry.
                Button(
                    // The primary action depends on the current step.
                    onClick = {
                        if (ready) {
                            onBack()
                        } else if (!loaded) {
                            onRetry()
                        } else if (review) {
                            onRegister()
                        } else {
                            onVerify()
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                    backgroundColor = WalletCyan,
                    contentColor = WalletNight,
                    disabledBackgroundColor = WalletPanel,
                    disabledContentColor = WalletMuted,
                ),
                ) {
                    // The label follows the same order as onClick, except that busy comes first so
                    // the in-progress label replaces the action name while the button is disabled.
                    Text(
                        text = when {
                            busy -> busyLabel
                            ready -> "Done"
                            !loaded -> "Retry"
                            review -> "Register wallet"
                            else -> "Verify"
                        },
                        color = WalletNight,
                    )
                }
                // This Retry runs signing again through onVerify, which discards the current
                // candidate. The primary Retry, by contrast, reloads.
                if (review && !ready) {
                    TextButton(onClick = onVerify, enabled = !busy) { Text("Retry") }
                }
                // The footer caption shows in every state.
                WalletLabel(
                    text = "DEVNET ONLY · TEST SOL",
                    color = WalletMuted,
                )
            }
        },
        backgroundColor = PitchColors.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Labels up to phase take the accent, and only the current one gets a tinted
                // background. Example: phase 1 colors 01 and 02, tints only 02, and leaves 03 in
                // the outline color.
                listOf("01 CONNECT", "02 CONFIRM", "03 READY").forEachIndexed { index, label ->
                    val current = index <= phase
                    WalletLabel(
                        text = label,
                        color = if (current) accent else PitchColors.outline,
                        modifier = Modifier
                            .background(
                                if (index == phase) accent.copy(alpha = 0.1f) else Color.Transparent,
                                RoundedCornerShape(5.dp),
                            )
                            .padding(horizontal = 7.dp, vertical = 8.dp),
                    )
                }
            }

            // The status card's icon, tag, title and hint all branch on ready first and then
            // review, matching phase.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Brush.linearGradient(listOf(WalletPanel, PitchColors.accentPanel)))
                    .border(1.dp, accent.copy(alpha = 0.22f), RoundedCornerShape(14.dp))
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .background(accent.copy(alpha = 0.08f), RoundedCornerShape(20.dp))
                        .border(1.dp, accent.copy(alpha = 0.4f), RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (ready) "\uE86C" else "\uE850",
                        fontFamily = WalletSymbols,
                        fontSize = 38.sp,
                        color = accent,
                    )
                }
                WalletLabel(
                    text = when {
                        ready -> "WALLET VERIFIED"
                        review -> "SIGNATURE VERIFIED"
                        else -> "YOUR RECEIVING WALLET"
                    },
                    color = accent,
                )
                Text(
                    text = when {
                        ready -> "Ready to receive."
                        review -> "Your wallet?"
                        else -> "Connect your wallet."
                    },
                    color = WalletWhite,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = WalletHeading,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = when {
                        ready -> "Support for this pitch goes here."
                        review -> "Check the address, then confirm."
                        else -> "Approve a message. No funds move. No SOL needed."
                    },
                    color = WalletMuted,
                    fontSize = 14.sp,
                    fontFamily = WalletBody,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp,
                )
                Divider(color = accent.copy(alpha = 0.15f))
                Text(
                    text = pitchName,
                    color = WalletWhite,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = WalletHeading,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }

            // address is the registered wallet if there is one, otherwise the pending candidate's;
            // with neither, the panel is left out.
            if (address != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(WalletNight, RoundedCornerShape(10.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        WalletLabel(
                            text = "RECEIVING ADDRESS",
                            color = WalletMuted,
                        )
                        // Copies the full address as plain text; copied stays true until the
                        // address changes.
                        TextButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(address))
                                copied = true
                            },
                        ) { Text(if (copied) "Copied" else "Copy", color = accent) }
                    }
                    // Selection also lets the user copy the address by hand.
                    SelectionContainer {
                        Text(
                            address,
                            color = WalletWhite,
                            fontFamily = WalletMono,
                            fontSize = 13.sp,
                        )
                    }
                }
            }

            // Shown during any operation; the button label names the current step.
            if (busy) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = WalletCyan,
                    backgroundColor = WalletPanel,
                )
            }
            // Errors from loading, signing and saving all arrive here as message, and each new
            // operation clears it first.
            if (message != null) {
                Text(
                    text = message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(WalletPanel, RoundedCornerShape(8.dp))
                        .padding(14.dp),
                    color = PitchColors.softPink,
                    fontSize = 13.sp,
                    fontFamily = WalletBody,
                    lineHeight = 19.sp,
                )
            }

            // details has no key, so the expanded state stays the same across steps.
            TextButton(onClick = { details = !details }) {
                Text(if (details) "Hide details" else "Details", color = WalletCyan)
            }
            if (details) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        "Your signature proves wallet control. Registering makes your address and proof public for this deck.",
                        color = WalletMuted,
                        fontSize = 13.sp,
                        fontFamily = WalletBody,
                        lineHeight = 20.sp,
                    )
                    Text(
                        "A new receiving address needs a new deck version. Supporters approve their own payments. This setup sends no funds.",
                        color = WalletMuted,
                        fontSize = 13.sp,
                        fontFamily = WalletBody,
                        lineHeight = 20.sp,
                    )
                }
            }
        }
    }
}

/**
 * The SHA-256 of the deck's stored file and the wallet binding the registry holds for it, if any.
 */
internal fun checkReceivingWallet(context: Context, deck: DemoPitchDeck): Pair<String?, WalletBinding?> {
    // Reads the deck's stored bytes and hashes them, then looks the hash up in the registry. This
    // blocks on file and network I/O, which is why the screen calls it on the IO dispatcher.
    val hash = ImportedDeckLinkCodec.sha256(ImportedPitchStore(context).readBytes(deck.id))
    // The hash is returned with the lookup result, so the screen later signs the same value it
    // looked up.
    return hash to WalletBindingClient("https://registry.example").load(hash)
}

/**
 * Registers the signed binding under the registered profile's token and returns what the registry
 * saved.
 */
internal fun saveReceivingWallet(context: Context, deck: DemoPitchDeck, binding: WalletBinding): WalletBinding {
    // Both the profile check and the token come from RegistrationStore. The check runs first, so a
    // missing profile fails with a readable message before the registry is contacted.
    val registration = RegistrationStore(context)
    // checkNotNull throws IllegalStateException with this text, which onRegister then shows as its
    // message.
    checkNotNull(registration.load()) { "Register your profile before setting a receiving wallet" }
    // The registry's response, not the submitted binding, becomes the screen's binding.
    return WalletBindingClient("https://registry.example").register(binding, registration.credential().token)
}
