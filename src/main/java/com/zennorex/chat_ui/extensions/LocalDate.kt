/*
 * Formats a LocalDate as two-digit day, month and year joined by slashes, through one shared
 * formatter.
 */
package com.zennorex.chat_ui.extensions

import java.time.LocalDate
import java.time.format.DateTimeFormatter

val shortFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yy")

fun LocalDate.toShortString(): String = this.format(shortFormatter)
