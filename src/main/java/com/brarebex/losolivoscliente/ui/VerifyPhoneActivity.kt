/*
 * Runs a two-step phone check: sendCode posts the typed number to /me/phone/start and reveals the
 * code box, then verify posts number and code to /me/phone/verify and closes with RESULT_OK on
 * success. Both steps share setLoading, which disables both buttons while a request runs.
 */
package com.brarebex.losolivoscliente.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.ActivityVerifyPhoneBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Verificación de teléfono: pedimos un código para el número escrito y lo verificamos.
 */
class VerifyPhoneActivity : AppCompatActivity() {

    private lateinit var api: ApiClient
    private lateinit var b: ActivityVerifyPhoneBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = ApiClient(Session(this))
        b = ActivityVerifyPhoneBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.btnSend.setOnClickListener { sendCode() }
        b.btnVerify.setOnClickListener { verify() }
    }

    private fun sendCode() {
        val phone = b.inPhone.text.toString().trim()
        // Only length is checked, so any text of at least 10 characters after trimming, spaces or
        // symbols included, is sent.
        if (phone.length < 10) { toast("Escribe un teléfono válido."); return }
        setLoading(true)
        lifecycleScope.launch {
            try {
                val res = api.post("/me/phone/start", JSONObject().put("phone", phone), auth = true)
                b.codeBox.visibility = View.VISIBLE
                // A returned dev_code is shown and prefilled so verification can go on without
                // WhatsApp; optString gives an empty string when the key is absent, which leads to
                // the WhatsApp toast.
                val dev = res.optString("dev_code")
                if (dev.isNotBlank()) {
                    b.devHint.visibility = View.VISIBLE
                    b.devHint.text = "Modo prueba · tu código es: $dev"
                    b.inCode.setText(dev)
                } else {
                    toast("Te enviamos un código por WhatsApp.")
                }
            } catch (e: ApiException) { toast(e.message) }
            catch (e: Exception) { toast("Sin conexión.") }
            finally { setLoading(false) }
        }
    }

    private fun verify() {
        // The number is read again here, so editing it after requesting a code sends the new
        // number with that code.
        val phone = b.inPhone.text.toString().trim()
        val code = b.inCode.text.toString().trim()
        if (code.length < 4) { toast("Escribe el código."); return }
        setLoading(true)
        lifecycleScope.launch {
            try {
                api.post("/me/phone/verify",
                    JSONObject().put("phone", phone).put("code", code), auth = true)
                toast("¡Teléfono verificado! ✔")
                setResult(RESULT_OK)
                // Loading stays on after success because the screen closes; only the catch
                // branches clear it so the user can retry.
                finish()
            } catch (e: ApiException) { setLoading(false); toast(e.message) }
            catch (e: Exception) { setLoading(false); toast("Sin conexión.") }
        }
    }

    private fun setLoading(on: Boolean) {
        b.loading.visibility = if (on) View.VISIBLE else View.GONE
        b.btnSend.isEnabled = !on
        b.btnVerify.isEnabled = !on
    }

    /**
     * A null message falls back to a generic error text.
     */
    private fun toast(m: String?) = Toast.makeText(this, m ?: "Ocurrió un error.", Toast.LENGTH_LONG).show()
}
