package com.zennorex.home_ui.pitch

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.zennorex.home_ui.R

/**
 * Font families are built once per process and shared by every composition.
 */
private val InspectionHeadingFont = FontFamily(Font(R.font.space_grotesk))
private val InspectionBodyFont = FontFamily(Font(R.font.inter))
private val InspectionMonoFont = FontFamily(Font(R.font.jetbrains_mono))
private val InspectionSymbolFont = FontFamily(Font(R.font.material_symbols))
/**
 * Custom getters read PitchColors on every access instead of copying the value once when the file
 * loads, so these aliases always match whatever PitchColors returns.
 */
private val inspectionBackground: Color get() = PitchColors.background
private val inspectionNight: Color get() = PitchColors.night
private val inspectionPanel: Color get() = PitchColors.panel
private val inspectionLow: Color get() = PitchColors.low
private val inspectionHigh: Color get() = PitchColors.high
private val inspectionCyan: Color get() = PitchColors.accent
private val inspectionWhite: Color get() = PitchColors.ink
private val inspectionBody: Color get() = PitchColors.body
private val inspectionMuted: Color get() = PitchColors.outline
private val inspectionSecondaryText: Color get() = PitchColors.muted
private val inspectionPink: Color get() = PitchColors.softPink
private val inspectionLime: Color get() = PitchColors.softSuccess

/**
 * Optional callbacks default to no-ops, so callers pass only the actions they handle.
 */
@Composable
fun PitchInspectionScreen(
    deck: DemoPitchDeck,
    onBack: () -> Unit,
    onPass: () -> Unit,
    onSupport: () -> Unit,
    isOwnPitch: Boolean = false,
    onSendOwnPitch: () -> Unit = {},
    onManageOwnPitch: () -> Unit = {},
    onEditVideo: () -> Unit = {},
    onCreatePitch: () -> Unit = {},
    onReceivingWallet: () -> Unit = {},
    onShareQr: () -> Unit = {},
    onSharePitch: () -> Unit = {},
    onDonate: () -> Unit = {},
    bottomBar: @Composable () -> Unit = {}
) {
    // This dark palette applies only to this screen's subtree and replaces any MaterialTheme
    // colors supplied by callers.
    MaterialTheme(
        colors = darkColors(
            primary = inspectionCyan,
            background = inspectionBackground,
            surface = inspectionPanel,
            onPrimary = inspectionNight,
            onSurface = inspectionBody
        )
    ) {
        // The content receives the Scaffold padding so it is laid out clear of the top bar and the
        // caller-supplied bottom bar.
        Scaffold(
            topBar = { PitchInspectionTopBar(onBack, isOwnPitch, deck) },
            bottomBar = bottomBar,
            backgroundColor = inspectionBackground
        ) { padding ->
            PitchInspectionContent(
                padding,
                deck,
                isOwnPitch,
                onCreatePitch,
                onEditVideo,
                onSendOwnPitch,
                onSupport,
                onDonate,
                onSharePitch,
                onShareQr,
                onReceivingWallet,
                onManageOwnPitch,
                onPass
            )
        }
    }
}
