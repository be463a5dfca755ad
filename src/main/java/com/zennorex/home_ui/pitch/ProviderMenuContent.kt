/*
 * Builds the items of a provider dropdown from the shared option list, one item per option.
 * Choosing an item writes that option's id into the provider state and sets expanded to false,
 * which closes the menu.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ProviderMenuContent(
	private val providers: MutableState<List<AIProviderOption>>,
	private val provider: MutableState<String>,
	private val expanded: MutableState<Boolean>,
) {

	@Composable
	operator fun invoke(scope: ColumnScope) {
		val providerList = providers.value
		// Each click handler is remembered, keyed on the states and the option, so recomposition
		// reuses it instead of making a new lambda.
		providerList.forEach { option ->
			val onClick = remember(provider, option, expanded) {
				{
					provider.value  = option.id
					expanded.value  = false
				}
			}
			DropdownMenuItem(onClick = onClick) {
				Text(option.displayLabel)
			}
		}
	}
}
