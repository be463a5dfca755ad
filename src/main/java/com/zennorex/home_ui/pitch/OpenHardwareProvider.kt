/*
 * Supplies the open-hardware action, which is always the OpenHardwareNoOp object.
 */
package com.zennorex.home_ui.pitch

internal val OpenHardwareProvider: () -> () -> Unit = { OpenHardwareNoOp }
