/*
 * Shows a YouTube pitch video in three ways: a thumbnail preview, a read-only section that plays
 * the video in a WebView, and an editor form that saves a new URL and description. The section
 * turns the deck's video URL into an id and hands it to the private player. The player builds one
 * WebView per id, loads a generated page that embeds the video in an iframe, follows the host
 * lifecycle, and tears the WebView down when it leaves composition. The editor keeps its field
 * text in Compose state. On save it reads source bytes off the main thread, rebuilds them through
 * ImportedPitchCodec.updatingVideo and passes the result to onSave. The internal helpers at the
 * end offer the same labels and save logic as standalone functions over MutableState.
 */
package com.zennorex.home_ui.pitch

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.zennorex.home_ui.R
import kotlin.comparisons.maxOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fills a rounded 16:9 box with the hqdefault thumbnail for id and centres one glyph from the
 * bundled symbols font on top. No player or WebView is created here.
 */
@Composable
fun PitchVideoPreview(id: String, modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp))
            .background(PitchColors.night),
        contentAlignment = Alignment.Center,
    ) {
        // The id goes into the thumbnail URL exactly as given, with no checks. The second argument
        // is the image's content description.
        AsyncImage("https://i.ytimg.com/vi/$id/hqdefault.jpg", "YouTube pitch video preview", Modifier.fillMaxSize())
        Text("\uE037", color = PitchColors.ink, fontSize = 42.sp, fontFamily = FontFamily(Font(R.font.material_symbols)))
    }
}
/**
 * Returns without drawing anything when the deck's URL gives no id. Otherwise it stacks a caption,
 * the player, a fallback note and, if there is one, the founder's description.
 */
@Composable
fun PitchVideoSection(deck: DemoPitchDeck) {
    // runCatching turns a throwing lookup into null, so both a throw and a null result end the
    // composable early.
    val id = runCatching { PitchVideoMetadata.videoId(deck.videoURL) }.getOrNull() ?: return
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("PITCH VIDEO · YOUTUBE", color = PitchColors.accent, fontSize = 11.sp, fontFamily = FontFamily(Font(R.font.jetbrains_mono)))
        YouTubePitchPlayer(id)
        Text("If this video is unavailable, continue reading the pitch below.", color = PitchColors.muted, fontSize = 12.sp)
        // A null, empty or whitespace-only description hides both the heading and the text.
        deck.videoDescription?.takeIf { it.isNotBlank() }?.let {
            Text("VIDEO DESCRIPTION · FOUNDER PROVIDED", color = PitchColors.muted, fontSize = 10.sp)
            Text(it, color = PitchColors.body, fontFamily = FontFamily(Font(R.font.inter)))
        }
    }
}

/**
 * Creates the WebView once per id and keys the lifecycle effect on it. Because of that, changing
 * id disposes and destroys the old WebView before the new one is attached.
 */
@Composable
private fun YouTubePitchPlayer(id: String) {
    val context = LocalContext.current
    val web = remember(id) {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            webChromeClient = WebChromeClient()
            settings.javaScriptEnabled = true
            // Together with autoplay=0 in the embed URL, this stops playback until the viewer
            // taps.
            settings.mediaPlaybackRequiresUserGesture = true
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                // Returning true cancels a navigation. Every main-frame navigation is stopped. A
                // subframe navigation goes ahead only over https to one of the two listed hosts.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                    request.isForMainFrame || request.url.scheme != "https" ||
                        request.url.host !in setOf("www.youtube-nocookie.com", "www.youtube.com")
            }
            val httpsOrigin = context.packageName.lowercase().let { "https://$it" }
            // The iframe is sandboxed, and its embed URL turns on the JS API. Once the API script
            // loads, the player listens for state changes. On state 0 (the API's ended state) it
            // cues the same id back at second 0, so the player shows the video again rather than
            // end-screen content.
            val html = """<!doctype html><html><head><meta name="viewport" content="width=device-width,initial-scale=1"><meta name="referrer" content="strict-origin-when-cross-origin"><style>html,body{margin:0;padding:0;width:100vw;height:100vh;min-height:210px;overflow:hidden;background:#000}iframe{display:block;position:fixed;inset:0;border:0;width:100vw;height:100vh;min-height:210px}</style></head><body><iframe id="pitch-player" title="YouTube pitch video" src="https://www.youtube-nocookie.com/embed/${id}?enablejsapi=1&amp;autoplay=0&amp;playsinline=1&amp;origin=${httpsOrigin}" allow="encrypted-media; picture-in-picture; fullscreen" sandbox="allow-scripts allow-same-origin allow-presentation" allowfullscreen></iframe><script>var pitchPlayer;function onYouTubeIframeAPIReady(){pitchPlayer=new YT.Player('pitch-player',{events:{onStateChange:function(event){if(event.data===0){event.target.cueVideoById('${id}',0);}}}});}</script><script src="https://www.youtube.com/iframe_api"></script></body></html>"""
            // Loads the generated HTML under the https origin rather than as a data: URL, which
            // gives the page a real origin for the embed.
            loadDataWithBaseURL(httpsOrigin, html, "text/html", "UTF-8", null)
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on both web and lifecycle, so a new WebView or a new lifecycle owner removes the old
    // observer before a new one is added.
    DisposableEffect(web, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> web.onPause()
                // Resume also restarts JavaScript timers, which are global to all WebViews in the
                // process.
                Lifecycle.Event.ON_RESUME -> { web.onResume(); web.resumeTimers() }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // Order matters here. The view is detached from its parent before destroy. Clients are
        // reset so no callbacks reach dropped objects, and the blank page stops media before the
        // WebView is freed.
        onDispose {
            lifecycle.removeObserver(observer)
            (web.parent as? ViewGroup)?.removeView(web)
            web.stopLoading(); web.webChromeClient = null; web.webViewClient = WebViewClient()
            web.loadUrl("about:blank"); web.clearHistory(); web.removeAllViews(); web.destroy()
        }
    }
    // Height is 16:9 of the available width, with a 210dp minimum.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // For example, 360dp of width gives 202.5dp, raised to 210dp, while 400dp gives 225dp.
        AndroidView({ web }, Modifier.fillMaxWidth().height(maxOf(210.dp, maxWidth * 9f / 16f)))
    }
}

/**
 * source is read only when Save is pressed. onSave gets the rebuilt bytes, and onClose runs only
 * after a save succeeds.
 */
@Composable
fun PitchVideoEditor(deck: DemoPitchDeck, source: () -> ByteArray?, onSave: suspend (ByteArray) -> Unit, onClose: () -> Unit) {
    // Keyed on deck.id, so switching decks reloads both fields from the new deck. busy and error
    // are not keyed and carry over.
    var url by remember(deck.id) { mutableStateOf(deck.videoURL.orEmpty()) }
    var description by remember(deck.id) { mutableStateOf(deck.videoDescription.orEmpty()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val body = FontFamily(Font(R.font.inter))
    val fieldColors = TextFieldDefaults.outlinedTextFieldColors(
        textColor = PitchColors.ink, backgroundColor = PitchColors.panel, focusedBorderColor = PitchColors.accent,
        unfocusedBorderColor = PitchColors.muted, focusedLabelColor = PitchColors.accent, unfocusedLabelColor = PitchColors.muted,
        cursorColor = PitchColors.accent,
    )
    MaterialTheme(colors = darkColors(primary = PitchColors.accent, surface = PitchColors.panel, onPrimary = PitchColors.night, onSurface = PitchColors.body)) {
        Scaffold(
            topBar = { TopAppBar(title = { Text("Pitch video") }, actions = { TextButton(onClose) { Text("Close") } }) },
            backgroundColor = PitchColors.background,
        ) { LazyColumn(Modifier.padding(it).imePadding()
                .padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { Text("Keep a short 30-90 second preview. Supply public captions and audio transcript text for founder-entrepreneur accessibility.", color = PitchColors.muted, fontFamily = body) }
            item { OutlinedTextField(url, { url = it }, label = { Text("YouTube URL or video ID") }, colors = fieldColors, modifier = Modifier.fillMaxWidth()) }
            item { OutlinedTextField(description, { description = it }, label = { Text("Captions and spoken transcript") }, minLines = 6, colors = fieldColors, modifier = Modifier.fillMaxWidth()) }
            item { Text("Powered by YouTube. Viewers watch directly on YouTube and can open the video there.", color = PitchColors.muted, fontSize = 12.sp) }
            // A failed save adds this row. The next press clears it.
            if (error.isNotEmpty()) item { Text(error, color = PitchColors.critical) }
            // While busy, the button is disabled, so a second press cannot start a parallel save.
            item { Button({ busy = true; error = ""; scope.launch {
                // A null result from source becomes a thrown error, so it takes the same failure
                // path as a codec or onSave exception. busy is reset after either outcome,
                // including after onClose on success.
                runCatching { val bytes = withContext(Dispatchers.IO) { source.invoke() }?: kotlin.error("That photo could not be prepared."); onSave(ImportedPitchCodec.updatingVideo(bytes, url, description)) }
                    .onSuccess { onClose() }.onFailure { error = it.message?: "Pitch video could not be updated." }; busy = false
            } }, enabled = !busy, colors = ButtonDefaults.buttonColors(backgroundColor = PitchColors.accent, contentColor = PitchColors.night)) { Text("Save pitch video") } }
        } }
    }
}

// The pieces PitchVideoEditorContent calls, as PitchVideoEditor has them inline.
@Composable internal fun urlFieldLabel() = Text("YouTube URL or video ID")
@Composable internal fun descriptionFieldLabel() = Text("Captions and spoken transcript")
/**
 * The label changes while busy, so the button shows that a save is under way.
 */
@Composable internal fun saveButtonLabel(busy: Boolean) = Text(if (busy) "Saving pitch video" else "Save pitch video")
@Composable internal fun clearVideoLabel() = Text("Remove video")
/**
 * Empties both fields in place. Nothing is saved until the save handler runs.
 */
internal fun clearVideoClickHandler(url: MutableState<String>, description: MutableState<String>): () -> Unit = { url.value = ""; description.value = "" }
/**
 * Same flow as the editor's button, but onSave accepts a nullable array. Success only clears busy
 * and leaves closing to the caller. Failure stores the message, or a default, in error.
 */
internal fun saveClickHandler(scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String>, onSave: suspend (ByteArray?) -> Unit, source: () -> ByteArray?, url: MutableState<String>, description: MutableState<String>): () -> Unit = {
    busy.value = true; error.value = ""
    scope.launch {
        runCatching { val bytes = withContext(Dispatchers.IO) { source.invoke() } ?: kotlin.error("That photo could not be prepared."); onSave(ImportedPitchCodec.updatingVideo(bytes, url.value, description.value)) }
            .onFailure { error.value = it.message ?: "Pitch video could not be updated." }; busy.value = false
    }
}
