/*
 * Shows the user's membership card or, when there is none, the plans to request, plus any pending
 * request with its mobile-payment details. load and send both pass the backend's JSON to render,
 * the only method that fills the views, so a request and a reload update the screen the same way.
 * A plan request refused with 403 stores the plan in planAfterVerify and launches
 * VerifyPhoneActivity; on RESULT_OK the same plan goes out again through subscribe. Network work
 * runs in the view lifecycle scope and touches the binding only while that scope is active.
 */
package com.brarebex.losolivoscliente.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.FragmentCarnetBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Carnet de membresía: el plan activo con su código de barras, o los planes para elegir. Un plan
 * pedido queda pendiente hasta que se confirma el pago móvil.
 */
class CarnetFragment : Fragment() {

    private var _b: FragmentCarnetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val b get() = _b!!
    private lateinit var api: ApiClient

    /** The plan asked for when the backend wanted a verified phone first; 0 when none. */
    private var planAfterVerify = 0

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires before the
     * fragment is created. A cancelled verification, or a result with no stored plan, sends
     * nothing.
     */
    private val verifyLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == Activity.RESULT_OK && planAfterVerify != 0) subscribe(planAfterVerify)
        }

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = FragmentCarnetBinding.inflate(i, c, false)
        return b.root
    }

    override fun onViewCreated(view: View, s: Bundle?) {
        // Created here because it needs a context; every click handler that uses it is set up
        // after this line.
        api = ApiClient(Session(requireContext()))
        b.btnRenew.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle("Renovar plan")
                .setMessage("¿Quieres renovar tu plan ${b.cPlan.text}?")
                .setPositiveButton("Renovar") { _, _ -> send("/me/subscription/renew", JSONObject()) }
                .setNegativeButton("Cancelar", null)
                .show()
        }
        load()
    }

    /**
     * Converts dp to pixels, truncating: at density 2.0 dp(16) is 32, at 1.5 dp(1) is 1.
     */
    private fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()

    private fun load() {
        b.loading.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // CancellationException is rethrown before the general catch so that leaving the
            // screen is not reported as a lost connection, and the finally block hides the spinner
            // only while the coroutine is active, because after onDestroyView the binding is null.
            try {
                render(api.get("/me/subscription", auth = true))
            } catch (e: ApiException) { toast(e.message)
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) { toast("Sin conexión.")
            } finally { if (isActive) b.loading.visibility = View.GONE }
        }
    }

    private fun render(r: JSONObject) {
        val sub = r.optJSONObject("subscription")
        // The card and the plan list exclude each other; the pending notice below is shown
        // independently of both.
        b.carnetBox.visibility = if (sub != null) View.VISIBLE else View.GONE
        b.noSub.visibility = if (sub == null) View.VISIBLE else View.GONE
        if (sub != null) {
            b.cPlan.text = sub.optString("plan")
            b.cPlate.text = "Placa: ${sub.optString("plate")}"
            b.cAfil.text = "Afiliado N° ${sub.optString("affiliate")}"
            b.cVence.text = "Vence: ${sub.optString("expires")}"
            b.cWashes.text = "Lavados esta semana: ${sub.optInt("washes_left")}"
            drawBarcode(sub.optString("affiliate"))
        } else {
            // Cleared first so that a second render does not append the plans twice; a missing
            // plans array leaves the list empty.
            b.planList.removeAllViews()
            val plans = r.optJSONArray("plans")
            if (plans != null) for (k in 0 until plans.length()) b.planList.addView(planRow(plans.getJSONObject(k)))
        }

        val pending = r.optJSONObject("pending")
        val shown = if (pending != null) View.VISIBLE else View.GONE
        b.pending.visibility = shown
        // The payment box follows the pending notice, so payment details appear only while a
        // request awaits payment.
        b.payBox.visibility = shown
        if (pending != null) {
            b.pending.text = "Solicitud pendiente: ${pending.optString("plan")}. Se activa al confirmar tu pago."
            // A missing payment object still fills the three lines, with empty values after each
            // label.
            val pay = r.optJSONObject("payment") ?: JSONObject()
            b.payBank.text = "Banco: ${pay.optString("bank")}"
            b.payPhone.text = "Teléfono: ${pay.optString("phone")}"
            b.payId.text = "RIF/Cédula: ${pay.optString("id")}"
        }
    }

    /** One black bar and one gap for each character: their widths come from its code. */
    private fun drawBarcode(code: String) {
        b.barcode.removeAllViews()
        for (ch in code) {
            b.barcode.addView(View(requireContext()).apply {
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.ink))
                // The bar is 1 to 4 dp wide from the char code modulo 4, the gap 1 to 3 dp from
                // the code divided by 4, modulo 3. For '0' (code 48) that gives a 1 dp bar and a 1
                // dp gap; for '1' (code 49) a 2 dp bar and a 1 dp gap.
                layoutParams = LinearLayout.LayoutParams(dp(1 + ch.code % 4), MATCH_PARENT).apply { marginEnd = dp(1 + ch.code / 4 % 3) }
            })
        }
    }

    private fun planRow(p: JSONObject) = TextView(requireContext()).apply {
        val name = p.optString("name")
        // The "$" before %.2f is literal: price 20.0 with washes_week 1 gives "$20.00 · 1 lavados
        // por semana" under the name, and a missing price shows 0.00.
        text = "$name\n$%.2f · %d lavados por semana".format(p.optDouble("price", 0.0), p.optInt("washes_week"))
        textSize = 15f
        setTextColor(ContextCompat.getColor(requireContext(), R.color.ink))
        setBackgroundResource(R.drawable.bg_card)
        setPadding(dp(16), dp(14), dp(16), dp(14))
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) }
        setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle("Solicitar plan")
                .setMessage("¿Quieres el plan $name? Lo pagas por pago móvil.")
                .setPositiveButton("Solicitar") { _, _ -> subscribe(p.optInt("id")) }
                .setNegativeButton("Cancelar", null)
                .show()
        }
    }

    private fun subscribe(planId: Int) {
        // Cleared before sending, so a second 403 stores the plan again and a success leaves no
        // plan to resend.
        planAfterVerify = 0
        send("/me/subscription", JSONObject().put("plan_id", planId), planId)
    }

    /** Posts the request; a 403 (phone not verified) opens VerifyPhoneActivity and asks again after it. */
    private fun send(path: String, body: JSONObject, planId: Int = 0) {
        b.loading.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The POST answer goes straight to render, so the backend must answer in the same
                // shape as GET /me/subscription.
                render(api.post(path, body, auth = true))
                toast("Solicitud enviada. Te avisamos al confirmar el pago.")
            } catch (e: ApiException) {
                toast(e.message)
                // Only plan requests carry a planId; a 403 on renewal just shows the message.
                if (e.status == 403 && planId != 0) {
                    planAfterVerify = planId
                    verifyLauncher.launch(Intent(requireContext(), VerifyPhoneActivity::class.java))
                }
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) { toast("Sin conexión.")
            } finally { if (isActive) b.loading.visibility = View.GONE }
        }
    }

    /**
     * A null message falls back to a generic text.
     */
    private fun toast(m: String?) = Toast.makeText(requireContext(), m ?: "Ocurrió un error.", Toast.LENGTH_LONG).show()

    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
