/*
 * A chat input bar: a rounded, bordered card holding a text field and a Send button. The typed
 * draft lives only inside this composable, so the caller never reads or resets it. Either a
 * keyboard action or the button hands the draft to onSendClicked and then clears it, so each
 * message is delivered once.
 */
package com.zennorex.core_ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.zennorex.core_ui.theme.LightLightGray
import com.zennorex.core_ui.theme.UltramarineBlue

@Composable
fun ChatFooter(
    modifier: Modifier = Modifier,
    onSendClicked: (String) -> Unit,
    shape: Shape = CircleShape,
) {
    // Plain remember keeps the draft across recompositions, but it is lost when the composable
    // leaves composition.
    var inputValue by remember { mutableStateOf("") }
    
    // The fixed 8dp padding comes before the caller's modifier, so any size or padding the caller
    // passes applies inside that margin.
    Card(
        modifier = Modifier
            .padding(8.dp)
            .then(modifier),
        shape = shape,
        border = BorderStroke(1.dp, LightLightGray)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the field all width the button leaves. Any IME action, not only
            // Send, passes non-blank text on and then clears it, as the button does.
            BasicTextField(
                value = inputValue,
                onValueChange = { inputValue = it },
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 0.dp, horizontal = 20.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(
                    onAny = {
                        if (inputValue.isNotBlank()) {
                            // The callback must run before the reset, because swapping the two
                            // lines would send an empty string.
                            onSendClicked(inputValue)
                            inputValue = ""
                        }
                    }
                )
            )
            // The button has no blank check of its own. It relies on enabled being false, so a
            // draft such as "   " disables it and never reaches onSendClicked.
            TextButton(
                onClick = {
                    onSendClicked(inputValue)
                    inputValue = ""
                },
                enabled = inputValue.isNotBlank(),
                colors = ButtonDefaults.textButtonColors(contentColor = UltramarineBlue)
            ) {
                Text("Send")
            }
        }
    }
}
