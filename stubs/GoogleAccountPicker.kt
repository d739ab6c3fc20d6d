// Stand-in for the host's part of Google sign-in: Google's account picker (SignInHubActivity and
// Play services behind it) can't be had here. It answers the app's signInIntent as the picker
// would: with the chosen account (its e-mail and an id token, a JWT whose payload carries the
// e-mail), or with the status of a cancelled or failed pick. Compiled with the tests.
package com.brarebex.losolivoscliente.stubs

import android.content.Intent
import android.util.Base64
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.json.JSONArray
import org.json.JSONObject

object GoogleAccountPicker {
    /** The picker's answer when the user picks the account of [email]. */
    fun pick(email: String, name: String = email.substringBefore("@")): Intent {
        val account = JSONObject()
            .put("id", email.hashCode().toString())
            .put("tokenId", idToken(email, name))
            .put("email", email)
            .put("displayName", name)
            .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString())
            .put("grantedScopes", JSONArray().put("email").put("profile").put("openid"))
            .put("obfuscatedIdentifier", email.hashCode().toString())
        return Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()))
    }

    /** The picker's answer when no account comes back, e.g. SIGN_IN_CANCELLED when the user backs out. */
    fun fail(statusCode: Int): Intent = Intent().putExtra("googleSignInStatus", Status(statusCode))

    private fun idToken(email: String, name: String): String {
        fun part(o: JSONObject) =
            Base64.encodeToString(o.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val header = part(JSONObject().put("alg", "RS256").put("typ", "JWT"))
        val payload = part(JSONObject().put("iss", "https://accounts.google.com").put("email", email).put("name", name))
        return "$header.$payload.unsigned"
    }
}
