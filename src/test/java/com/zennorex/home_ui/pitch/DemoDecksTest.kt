/*
 * Checks that the demo decks survive export and decoding. Each deck's HTML export must hash to its
 * catalog value and decode back to an equal deck. The asset copies of the sample pitches must
 * verify and decode to the same decks. The codec must refuse a wrong schema version, an extra
 * script and a blank title.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DemoDecksTest {
    @Test
    fun eachDemoExportHashesToItsCatalogValueAndDecodesBack() {
        // The catalog must list exactly the demo ids, no more and no fewer.
        assertEquals(HostedDemoCatalog.hashes.keys, eventPitchDecks.map { it.id }.toSet())
        eventPitchDecks.forEach { deck ->
            val bytes = HostedDemoExport.html(deck)
            assertEquals(deck.id, HostedDemoCatalog.hashes[deck.id], HostedDemoExport.sha256(bytes))
            assertEquals(deck, ImportedPitchCodec.decode(bytes))
        }
    }

    @Test
    fun codecRefusesFaultyDeckFiles() {
        val html = String(HostedDemoExport.html(demoPitchDecks[0]), Charsets.UTF_8)
        // Each replace does nothing if its target text is absent, which would leave valid HTML and
        // fail assertThrows, so these strings must match the export exactly.
        listOf(
            html.replace("\"schemaVersion\":1", "\"schemaVersion\":2"),
            html.replace("</head>", "<script>alert(1)</script></head>"),
            html.replace("\"title\":\"SYNAPSE VAULT\"", "\"title\":\" \""),
        ).forEach { faulty ->
            assertThrows(IllegalArgumentException::class.java) { ImportedPitchCodec.decode(faulty.toByteArray()) }
        }
    }

    @Test
    fun demoPitchesLoadFromAssets() {
        val context: Context = ApplicationProvider.getApplicationContext()
        SamplePitchCatalog.ids.forEach { id ->
            val (_, bytes) = context.assets.open("examples/$id.html").use { SamplePitchCatalog.verify(id, it.readBytes()) }
            assertEquals(eventPitchDecks.single { it.id == id }, ImportedPitchCodec.decode(bytes))
        }
    }
}
