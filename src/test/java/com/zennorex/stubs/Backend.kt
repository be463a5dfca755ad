package com.zennorex.stubs

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zennorex.home_ui.pitch.HostedPitchConfig
import com.zennorex.home_ui.pitch.ImportedDeckHostingClient
import com.zennorex.home_ui.pitch.ProfileClient
import com.zennorex.home_ui.pitch.ProfileCredential
import com.zennorex.home_ui.pitch.RegisteredProfile
import com.zennorex.home_ui.pitch.RegistrationStore

/** Test users of the backend stand-in: each signs up with a fresh identity, and a test switches between them. */
object Backend {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    private val registration get() = context.getSharedPreferences("pitchswipe_registration", Context.MODE_PRIVATE)

    class User(val profile: RegisteredProfile, private val saved: Map<String, *>) {
        fun use() = registration.edit().clear().apply { saved.forEach { (k, v) -> putString(k, v as String) } }.commit()
    }

    fun signUp(name: String, deckSha256: String? = null): User {
        StubServer.start()
        registration.edit().clear().commit()
        val profile = ProfileClient().register(context, name, "$name@mail.example", deckSha256)
        return User(profile, registration.all.toMap())
    }

    fun credential(): ProfileCredential = RegistrationStore(context).credentialOrNull()!!

    /** Signs up [name] with a deck uploaded under the deck host and named by the profile. */
    fun publisher(name: String, title: String): Pair<User, String> {
        signUp(name)
        val sha = ImportedDeckHostingClient(HostedPitchConfig.BASE_URL).upload(deck(title), credential().token, credential().id).sha256
        ProfileClient().register(context, name, "$name@mail.example", sha)
        return User(RegistrationStore(context).load()!!, registration.all.toMap()) to sha
    }

    /** A minimal deck in the app's HTML format. */
    fun deck(title: String, body: String = "We cut invoice fraud by 40% for 120 clinics; raising a seed round.") =
        """<html><script type="application/json" id="pitchswipe-deck">{"schemaVersion":1,"title":"$title","category":"FINTECH",
        "summary":"Invoices checked","founder":{"name":"Ada"},"slides":[{"section":"Problem","title":"Fraud","body":"$body"}]}</script></html>""".toByteArray()
}
