package com.zennorex.home_ui.pitch

/**
 * A key function that returns each pitch's id as its key.
 */
internal object ReceivedPitchIdKey : (ReceivedPitch) -> Any {
    override fun invoke(pitch: ReceivedPitch): Any = pitch.id
}
