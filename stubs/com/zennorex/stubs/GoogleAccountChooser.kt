// Stand-in for the Google account chooser that GoogleSignInClient.signInIntent opens (Google's sign-in service,
// which cannot run here): the activity result it gives back, answering the sign-in with the account a run names or
// refusing it. The account's ID token is an unsigned JWT carrying its email and name; nothing checks it.
package com.zennorex.stubs

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

object GoogleAccountChooser {

    /** The chooser's result when the user picks the account of [name] and [email]. */
    fun answer(name: String, email: String): Intent {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val claims = JSONObject().put("iss", "https://accounts.google.com").put("sub", email.hashCode().toUInt().toString())
            .put("email", email).put("name", name)
        val idToken = listOf(JSONObject().put("alg", "none").toString(), claims.toString())
            .joinToString(".", postfix = ".") { encoder.encodeToString(it.toByteArray()) }
        val account = JSONObject().put("id", claims.getString("sub")).put("tokenId", idToken).put("email", email)
            .put("displayName", name).put("expirationTime", Long.MAX_VALUE / 1000).put("obfuscatedIdentifier", email)
            .put("grantedScopes", JSONArray().put("openid").put("email").put("profile"))
        // GoogleSignInAccount's own JSON reader (obfuscated in the library) makes the account the chooser hands back.
        return Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()))
    }

    /** The chooser's result when the user closes it without picking an account. */
    fun refusal(): Intent = Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
}
