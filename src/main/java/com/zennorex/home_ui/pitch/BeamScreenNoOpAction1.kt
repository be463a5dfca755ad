/*
 * Holds an empty action that does nothing when it is invoked.
 */
package com.zennorex.home_ui.pitch

private val BeamScreenNoOpAction1: () -> Unit = { }
