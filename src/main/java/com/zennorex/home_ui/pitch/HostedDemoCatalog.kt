/*
 * Maps known demo pitch IDs to 64-character hex strings and resolves a hex string back to its ID.
 * The table holds three non-event IDs plus EVT-001 to EVT-021, the same event keys as
 * devnetPitchRecipients. pitchId always returns an ID: the catalogued one when the hash matches
 * exactly, otherwise one built from the hash itself.
 */
package com.zennorex.home_ui.pitch

object HostedDemoCatalog {
    val hashes = mapOf(
        "SV-088" to "118d7c60462890a594b68b2206986c342e1b76cabaf83b7922f59405dcc823a5",
        "CS-021" to "dc6ade9c0da51b18269b36748bafe92bc4e48f675f9449fda3bb0b764fb58154",
        "MN-014" to "6b7c443882af2f6afe7eb8d6fe8846a423205a87c92cc694e109a4987c3a0d9d",
        "EVT-001" to "27784fa6e07d3d6e7a03e493312cf49c9277f7f222143c46c025789ccff924d6",
        "EVT-002" to "378402dc58093a9e97f2c579fdc883ff9412dcebaa92f6207986e871226e1ff5",
        "EVT-003" to "6e8a944afc837feaf87a1afe23d5e68291ec543bbdc9e36e48aeaf9a4bfbeaf1",
        "EVT-004" to "645b289fbea95d83d35a90b2d6ee12e2a03753b29c77d37e2efff73319827c83",
        "EVT-005" to "cdadb66d7cbd3177e84268a794f66e740038cfdd333157717a07a0c67549e1b0",
        "EVT-006" to "032ab14795aa3efe11e81291c2bb80050fa3252a8f9b60d453e43824b559f09b",
        "EVT-007" to "90ce4cbc01e2c64913672e45c626a962aadcbfb6325e30ca821647b842eb2c13",
        "EVT-008" to "7e4dc3127920cab602ee530a2308a6c5fffbda67d0ee2e537700d10db2af9a72",
        "EVT-009" to "be844a627d93bd18a4bc252a72d78bc8c997fd48a3161bec4c5a6564ad2eb03e",
        "EVT-010" to "37d55d836d9e0c381daeab88aebcfb72c1b86f3810111e280c526cdb4ab92223",
        "EVT-011" to "cae63cbd09fd55728e4522e4df966b2526b7b814faae021aac72877c6dc05cfc",
        "EVT-012" to "455107c87295c9dbd788551c98b51b12d312cc47591ff5a330306f791797d28e",
        "EVT-013" to "9d7bf86868cb3fde23c3b5f290922a3f2e7f9b1329d6d43447826dfb42d64954",
        "EVT-014" to "c85f1e5498485f0a0159a450bc9336dbba09d32f95b8510a1b140f6b99373297",
        "EVT-015" to "348f5d4fa3734df1e9ede1c4913c240e75d5e869eddba105460607ce1f1a9f7c",
        "EVT-016" to "75aee4f70ade6fc71b90fb5489eefbf2fbd01155488e1cf694e0c4777119e9fe",
        "EVT-017" to "ef0b0ae5cc71740f57641dea2c8fa8c3eeaa38e3f774c7ba408f534c7ed4a57d",
        "EVT-018" to "623495eab4c978596cce1cd1f44078a4c781869d9ec14affc433a3eb8c462539",
        "EVT-019" to "773f9d91de8890b4617c8e7c33fce4baaeddb93c22df8008d9dfd293f123f862",
        "EVT-020" to "e2a71c2a512b1077070c29be57116dd25bc57a9a35b71e21c85d09c0896bfcd8",
        "EVT-021" to "d31b206fa92569b33595f0f1ec79780d113e0eee6c25dc6bd895673728556db1"
    )

    /**
     * Searches all 24 entries in insertion order. Matching is exact and case-sensitive, so an
     * upper-case form of a listed value finds nothing. If two entries shared a value, the first
     * one would win.
     */
    fun idForHash(hash: String): String? = hashes.entries.firstOrNull { it.value == hash }?.key
    /**
     * An unknown hash becomes "IMPORT-" plus its first 16 characters; for example, "abc" gives
     * IMPORT-abc. Unknown hashes that share those 16 characters get the same ID.
     */
    fun pitchId(hash: String): String = idForHash(hash) ?: ("IMPORT-" + hash.take(16))
}
