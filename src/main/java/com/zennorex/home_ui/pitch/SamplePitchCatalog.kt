/*
 * Accepts a sample file only when its id is listed, its SHA-256 equals the hosted catalog hash for
 * that id, and its decoded id agrees.
 */
package com.zennorex.home_ui.pitch

object SamplePitchCatalog {
    val ids = listOf("SV-088", "CS-021", "MN-014", "EVT-001", "EVT-002", "EVT-003")

    fun verify(id: String, bytes: ByteArray): Pair<String, ByteArray> {
        require(id in ids && ImportedDeckLinkCodec.sha256(bytes) == HostedDemoCatalog.hashes[id]) {
            "The fictional sample file failed verification."
        }
        require(ImportedPitchCodec.decode(bytes).id == id) { "The sample identity does not match." }
        return id to bytes
    }
}
