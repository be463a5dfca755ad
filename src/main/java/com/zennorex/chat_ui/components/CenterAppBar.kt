/*
 * Draws a top bar with a back button at its start and the caller's content centred horizontally.
 * The back icon is drawn through withLinearGradient with pink and orange, and pressing it only
 * invokes onArrowBackPressed.
 */
package com.zennorex.chat_ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zennorex.chat_ui.R
import com.zennorex.core_ui.modifiers.withLinearGradient
import com.zennorex.core_ui.theme.orange
import com.zennorex.core_ui.theme.pink

@Composable
fun CenterAppBar(
    onArrowBackPressed: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Uses the standard Material top app bar elevation so the bar casts the same shadow as a
    // TopAppBar.
    Surface(
        elevation = AppBarDefaults.TopAppBarElevation
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This box and the trailing Spacer both have weight 1f, so they split the leftover
            // width equally and content() stays centred regardless of the button's width.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                IconButton(
                    onClick = onArrowBackPressed,
                    modifier = Modifier.height(IntrinsicSize.Max)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.baseline_chevron_left_24),
                        contentDescription = null,
                        modifier = Modifier
                            .size(40.dp)
                            .withLinearGradient(pink, orange)
                            .align(Alignment.Center)
                    )
                }
            }
            // Unweighted, so content is measured first at its own width; the two weighted slots
            // share only what remains.
            content()
            Spacer(Modifier.weight(1f))
        }
    }
}
