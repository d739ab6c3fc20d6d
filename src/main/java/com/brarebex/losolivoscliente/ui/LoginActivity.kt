/*
 * Signs a user in or registers them, with either email and password or a Google account, and opens
 * MainActivity once the backend returns a session token. onCreate skips straight to MainActivity
 * when Session already reports a login; otherwise it wires the buttons. The form path runs through
 * submit, and the Google path runs through googleLauncher and loginWithGoogle. Both paths end in
 * finishLogin, which stores the token in Session before goHome. setLoading disables the buttons
 * while a request runs, and the failure paths turn it off again before showing a Toast.
 */
package com.brarebex.losolivoscliente.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.ActivityLoginBinding
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException as GoogleApiException
import kotlinx.coroutines.launch
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    private lateinit var session: Session
    private lateinit var api: ApiClient
    private lateinit var loginBinding: ActivityLoginBinding
    private lateinit var googleClient: GoogleSignInClient
    /**
     * False means sign-in. toggleMode flips it, and submit reads it to choose the endpoint,
     * whether the 8-character check applies and whether a name is sent.
     */
    private var registerMode = false

    // Resultado del flujo nativo de Google (account picker)
    private val googleLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        try {
            // getResult throws the Google ApiException when the picker fails or is cancelled, so
            // only a completed sign-in reaches the token check.
            val account = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                .getResult(GoogleApiException::class.java)
            val idToken = account.idToken
            // A blank token stops here and clears the loading state that the Google button turned
            // on.
            if (idToken.isNullOrBlank()) {
                setLoading(false)
                Toast.makeText(this, "No se pudo obtener el token de Google.", Toast.LENGTH_LONG).show()
            } else {
                loginWithGoogle(idToken)
            }
        } catch (e: GoogleApiException) {
            setLoading(false)
            // 12501: el usuario cancelo el selector, sin mensaje
            if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                Toast.makeText(this, "Google: error ${e.statusCode}. Intenta de nuevo.", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = Session(this)
        api = ApiClient(session)
        // With an existing session the activity returns before inflating the layout, so no
        // listeners or Google client are set up for this instance.
        if (session.isLoggedIn()) { goHome(); return }

        loginBinding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(loginBinding.root)

        // Login con Google nativo. El Web Client ID hace que Google devuelva un id_token.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        googleClient = GoogleSignIn.getClient(this, gso)
        // cierra la sesion anterior para que se muestre la lista de cuentas
        loginBinding.btnGoogle.setOnClickListener {
            // Loading starts before signOut completes, so the button cannot be tapped again while
            // the picker is being prepared.
            setLoading(true)
            googleClient.signOut().addOnCompleteListener {
                googleLauncher.launch(googleClient.signInIntent)
            }
        }

        loginBinding.btnPrimary.setOnClickListener { submit() }
        loginBinding.btnToggle.setOnClickListener { toggleMode() }
    }

    private fun toggleMode() {
        registerMode = !registerMode
        // The name field is shown only in register mode; submit still reads it when it is hidden,
        // but only register mode sends it.
        loginBinding.inName.visibility = if (registerMode) View.VISIBLE else View.GONE
        loginBinding.btnPrimary.text = getString(if (registerMode) R.string.create_account else R.string.enter)
        loginBinding.btnToggle.text = if (registerMode) "¿Ya tienes cuenta? Entrar" else "¿No tienes cuenta? Crear una"
    }

    private fun submit() {
        // The email is trimmed, but the password is taken exactly as typed, so spaces count toward
        // its length.
        val email = loginBinding.inEmail.text.toString().trim()
        val pass = loginBinding.inPass.text.toString()
        val name = loginBinding.inName.text.toString().trim()
        if (email.isBlank() || pass.isBlank()) {
            Toast.makeText(this, "Escribe tu correo y contraseña.", Toast.LENGTH_SHORT).show(); return
        }
        // The minimum length applies only when registering; sign-in accepts any non-blank password
        // here.
        if (registerMode && pass.length < 8) {
            Toast.makeText(this, "La contraseña debe tener al menos 8 caracteres.", Toast.LENGTH_SHORT).show(); return
        }
        setLoading(true)
        lifecycleScope.launch {
            try {
                val body = JSONObject().put("email", email).put("password", pass)
                val path = if (registerMode) {
                    body.put("name", name.ifBlank { email.substringBefore("@") }); "/auth/register"
                } else "/auth/login"
                finishLogin(api.post(path, body))
            } catch (e: ApiException) {
                setLoading(false)
                Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                setLoading(false)
                Toast.makeText(this@LoginActivity, "Sin conexión. Reintenta.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun loginWithGoogle(idToken: String) {
        setLoading(true)
        lifecycleScope.launch {
            try {
                // Uses the same error handling as submit and expects the same token response that
                // finishLogin reads.
                finishLogin(api.post("/auth/google", JSONObject().put("id_token", idToken)))
            } catch (e: ApiException) {
                setLoading(false)
                Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                setLoading(false)
                Toast.makeText(this@LoginActivity, "Sin conexión. Reintenta.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * optString returns an empty string when token is absent, so a response without one is treated
     * as a failure and nothing is saved.
     */
    private fun finishLogin(res: JSONObject) {
        val token = res.optString("token")
        if (token.isBlank()) {
            setLoading(false)
            Toast.makeText(this, "No se recibió la sesión.", Toast.LENGTH_LONG).show(); return
        }
        // The token is stored before navigating because MainActivity checks Session on start and
        // would otherwise send the user back here.
        session.token = token
        goHome()
    }

    /**
     * Only the primary and Google buttons are disabled; the mode toggle and the inputs stay usable
     * during a request.
     */
    private fun setLoading(on: Boolean) {
        loginBinding.loading.visibility = if (on) View.VISIBLE else View.GONE
        loginBinding.btnPrimary.isEnabled = !on
        loginBinding.btnGoogle.isEnabled = !on
    }

    /**
     * finish drops LoginActivity, so Back from MainActivity does not return to the form.
     */
    private fun goHome() { startActivity(Intent(this, MainActivity::class.java)); finish() }
}
