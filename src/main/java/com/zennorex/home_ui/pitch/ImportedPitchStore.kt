/*
 * Keeps imported pitch decks as one HTML file per deck ID in a private folder, written and read
 * through AtomicFile. All public methods hold one lock shared by every instance, and reads decode
 * each file and require its decoded ID to match the file name.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.util.AtomicFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

class ImportedPitchStore(context: Context) {
    /**
     * The lock lives in the companion so that separate store instances still take turns on the
     * same files.
     */
    companion object { private val lock = Any() }
    private val directory = File(context.applicationContext.filesDir, "imported_pitches")
    /**
     * Returns decks newest first. A file that fails to read, exceeds the size cap, fails to decode
     * or decodes to another ID is skipped instead of failing the whole list.
     */
    fun load(): List<DemoPitchDeck> = synchronized(lock) {
        directory.listFiles().orEmpty()
            .filter { it.extension == "html" && validId(it.nameWithoutExtension) }
            .sortedByDescending { it.lastModified() }
            .mapNotNull { file ->
                runCatching {
                    val bytes = AtomicFile(file).openRead().use(::readBytesBounded)
                    ImportedPitchCodec.decode(bytes).takeIf { "${it.id}.html" == file.name }
                }.getOrNull()
            }
    }

    fun importDeck(bytes: ByteArray): DemoPitchDeck = synchronized(lock) {
        // Decoding first rejects bad input before any folder or file is touched, and it supplies
        // the ID used as the file name.
        val deck = ImportedPitchCodec.decode(bytes)
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IllegalStateException("Could not create deck storage. Free some space and try again.")
        }
        val target = AtomicFile(File(directory, "${deck.id}.html"))
        val stream = target.startWrite()
        try {
            stream.write(bytes)
            target.finishWrite(stream)
        } catch (error: Exception) {
            // Discards the partial write so the previous saved copy stays intact, then rethrows.
            target.failWrite(stream)
            throw error
        }
        deck
    }

    fun readBytes(id: String): ByteArray = synchronized(lock) {
        require(validId(id)) { "Invalid imported pitch ID." }
        AtomicFile(File(directory, "$id.html")).openRead().use {
            readBytesBounded(it)
        }.also { bytes ->
            require(ImportedPitchCodec.decode(bytes).id == id) { "The saved deck is damaged. Import it again." }
        }
    }

    private fun readBytesBounded(input: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) return output.toByteArray()
            // The check runs before the chunk is appended, so a total exactly equal to MAX_BYTES
            // is allowed, and the read that would push the total past it throws.
            require(output.size() + read <= ImportedPitchCodec.MAX_BYTES) { "Deck exceeds 1 MB." }
            output.write(buffer, 0, read)
        }
    }

    fun delete(id: String): Boolean = synchronized(lock) {
        require(validId(id)) { "Invalid imported pitch ID." }
        val target = File(directory, "$id.html")
        // AtomicFile keeps backup and temporary files beside the target, so all three names count
        // both for the return value and for the final check.
        val files = listOf(target, File(target.path + ".bak"), File(target.path + ".new"))
        val existed = files.any(File::exists)
        AtomicFile(target).delete()
        if (files.any(File::exists)) throw IllegalStateException("The saved file could not be deleted. Please try again.")
        existed
    }

    private fun validId(id: String) = id in HostedDemoCatalog.hashes ||
        Regex("IMPORT-[0-9a-f]{16}").matches(id)
}
