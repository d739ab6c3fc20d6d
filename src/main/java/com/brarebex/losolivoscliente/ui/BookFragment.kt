/*
 * Lets a customer book an appointment. When the view is created it fetches the customer's vehicles
 * and the service catalog, then shows the services as tappable chips. It loads bookable time
 * windows for the selected service and the first vehicle, and posts a booking after a confirmation
 * dialog. The vehicle's id, plate and usage type, the service list and the selected index are
 * fields that loadBase fills before loadWindows or book read them. Every request runs in the view
 * lifecycle scope and toggles one shared loading indicator; failures show the ApiException message
 * or an offline toast.
 */
package com.brarebex.losolivoscliente.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.FragmentBookBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Agendar cita:
 * elegir servicio → ver ventanas (/availability) → reservar (/appointments).
 */
class BookFragment : Fragment() {

    /**
     * Nulled in onDestroyView, after which b throws; every coroutine here runs in
     * viewLifecycleOwner's scope, which ends with the view.
     */
    private var _b: FragmentBookBinding? = null
    private val b get() = _b!!
    private lateinit var api: ApiClient

    /**
     * An index into services, not a service id; loadWindows maps it to the id through
     * services[selectedService].first.
     */
    private var selectedService = 0
    /**
     * Zero means no usable vehicle, and loadWindows returns early while it stays zero.
     */
    private var vehicleId = 0
    private var vehiclePlate = ""
    /**
     * Compared only against "taxi", to pick the empty-windows message.
     */
    private var vehicleUsage = "particular"
    /**
     * Same order as the chips, so chip i selects services[i].
     */
    private val services = ArrayList<Triple<Int, String, Int>>() // id, name, duration
    /** The windows request in flight; a newer one cancels it, so only the chosen service's rows show. */
    private var windowsJob: Job? = null

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = FragmentBookBinding.inflate(i, c, false)
        return b.root
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        // Must be set before loadBase, since every request goes through api and the lateinit would
        // throw otherwise.
        api = ApiClient(Session(requireContext()))
        loadBase()
    }

    /**
     * Converts dp to pixels by truncation; for example, 14 at density 2.75 gives 38.5, which
     * becomes 38.
     */
    private fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()

    private fun loadBase() {
        b.loading.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // CancellationException is rethrown ahead of the generic catch, so leaving the screen
            // does not show "Sin conexión.".
            try {
                val v = api.get("/me/vehicles", true)
                val vehs = v.optJSONArray("vehicles")
                // With no vehicles the flow stops here: the catalog is never fetched and no chips
                // are drawn.
                if (vehs == null || vehs.length() == 0) {
                    b.loading.visibility = View.GONE
                    b.vehLine.text = "Primero registra un vehículo en tu perfil."
                    return@launch
                }
                // el primer vehículo
                val v0 = vehs.getJSONObject(0)
                // optInt gives 0 when "id" is absent, which later makes loadWindows do nothing.
                vehicleId = v0.optInt("id"); vehiclePlate = v0.optString("license_plate")
                vehicleUsage = v0.optString("usage_type")
                b.vehLine.text = "Para ${v0.optString("license_plate")}"

                val sv = api.get("/catalog/services")
                // Cleared before refilling, so running loadBase again would not duplicate services
                // or chips.
                services.clear()
                val svcs = sv.optJSONArray("services")
                if (svcs != null) for (k in 0 until svcs.length()) {
                    val o = svcs.getJSONObject(k)
                    services.add(Triple(o.optInt("id"), o.optString("name"), o.optInt("duration_min")))
                }
                renderServiceChips()
                // The first service is preselected and its windows are loaded, and loadWindows
                // then hides the indicator; an empty catalog hides it here instead.
                if (services.isNotEmpty()) { selectedService = 0; loadWindows() } else b.loading.visibility = View.GONE
            } catch (e: CancellationException) { throw e
            } catch (e: ApiException) {
                b.loading.visibility = View.GONE; toast(e.message)
            } catch (e: Exception) {
                b.loading.visibility = View.GONE; toast("Sin conexión.")
            }
        }
    }

    private fun renderServiceChips() {
        // Rebuilt from scratch on each selection, so only the chosen chip gets the selected
        // background.
        b.serviceChips.removeAllViews()
        services.forEachIndexed { i, (_, name, dur) ->
            val chip = android.widget.TextView(requireContext()).apply {
                text = "$name\n~${dur} min"; gravity = android.view.Gravity.CENTER
                setTypeface(typeface, android.graphics.Typeface.BOLD); textSize = 13f
                val p = dp(14); setPadding(p, dp(10), p, dp(10))
                setBackgroundResource(if (i == selectedService) R.drawable.bg_chip_sel else R.drawable.bg_input)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.ink))
                // The index is updated first so that both the redraw and the windows request use
                // the new selection.
                setOnClickListener { selectedService = i; renderServiceChips(); loadWindows() }
            }
            val lp = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMarginEnd(dp(10)); b.serviceChips.addView(chip, lp)
        }
    }

    private fun loadWindows() {
        // Covers an empty catalog and a missing vehicle, and also keeps services[selectedService]
        // in range.
        if (services.isEmpty() || vehicleId == 0) return
        val svcId = services[selectedService].first
        // Old rows and the empty message are cleared before the request, so a failed request
        // leaves an empty list.
        b.windows.removeAllViews(); b.emptyWin.visibility = View.GONE; b.loading.visibility = View.VISIBLE
        windowsJob?.cancel()
        windowsJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val r = api.get("/availability", true,
                    mapOf("vehicle_id" to vehicleId.toString(), "service_id" to svcId.toString(), "days" to "2"))
                val wins = r.optJSONArray("windows")
                if (wins == null || wins.length() == 0) {
                    // Taxi vehicles get their own wording when no window comes back.
                    b.emptyWin.text = if (vehicleUsage == "taxi") "No hay ventanas disponibles ahora. Prueba más tarde."
                        else "No hay horarios ahora mismo. Vuelve a intentar más tarde."
                    b.emptyWin.visibility = View.VISIBLE
                } else {
                    for (k in 0 until wins.length()) {
                        val w = wins.getJSONObject(k)
                        // Each row captures its own start time and service id, so booking uses
                        // that exact window even if the chip selection changes before the tap.
                        b.windows.addView(windowRow(w.optString("cuando"), w.optInt("cupos"),
                            w.optString("inicio_utc"), svcId))
                    }
                }
            } catch (e: CancellationException) { throw e
            } catch (e: ApiException) { toast(e.message) } catch (e: Exception) { toast("Sin conexión.") }
            // A cancelled request leaves loading to the newer one, or has lost its views.
            finally { if (isActive) b.loading.visibility = View.GONE }
        }
    }

    private fun windowRow(label: String, cupos: Int, startUtc: String, svcId: Int): View {
        val row = android.widget.LinearLayout(requireContext()).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            val p = dp(16); setPadding(p, dp(15), p, dp(15))
            isClickable = true
        }
        row.setOnClickListener { confirm(label, startUtc, svcId) }
        val txt = android.widget.TextView(requireContext()).apply {
            text = label; setTypeface(typeface, android.graphics.Typeface.BOLD); textSize = 15f
            setTextColor(ContextCompat.getColor(requireContext(), R.color.ink))
        }
        val free = android.widget.TextView(requireContext()).apply {
            // Adds a plural s: 1 gives "1 cupo", while 0 or 3 give "0 cupos" or "3 cupos".
            text = "$cupos cupo" + (if (cupos == 1) "" else "s"); textSize = 12.5f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.ok))
        }
        // A width of 0 with weight 1 lets the label take the remaining width and pushes the count
        // to the right edge.
        row.addView(txt, android.widget.LinearLayout.LayoutParams(0,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(free)
        val lp = android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.bottomMargin = dp(10); row.layoutParams = lp
        return row
    }

    /**
     * Nothing is posted until the user taps Agendar; Cancelar only dismisses the dialog.
     */
    private fun confirm(label: String, startUtc: String, svcId: Int) {
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("Confirmar cita")
            .setMessage("$vehiclePlate\n$label")
            .setPositiveButton("Agendar") { _, _ -> book(startUtc, svcId) }
            .setNegativeButton("Cancelar", null).show()
    }

    private fun book(startUtc: String, svcId: Int) {
        b.loading.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // vehicleId is read when the booking is made, while svcId and startUtc come from
                // the tapped row.
                val body = JSONObject().put("vehicle_id", vehicleId)
                    .put("service_id", svcId).put("start_utc", startUtc)
                val r = api.post("/appointments", body, true)
                // A missing appointment_name falls back to "", so only the base message shows.
                toast("¡Cita agendada! " + r.optString("appointment_name", ""))
                b.loading.visibility = View.GONE
                // Opens the appointments list only after the post succeeds; both failure branches
                // stay on this screen.
                startActivity(Intent(requireContext(), AppointmentsActivity::class.java))
            } catch (e: CancellationException) { throw e
            } catch (e: ApiException) {
                b.loading.visibility = View.GONE; toast(e.message)
            } catch (e: Exception) { b.loading.visibility = View.GONE; toast("Sin conexión.") }
        }
    }

    /**
     * A null message, such as an ApiException without text, falls back to the generic error.
     */
    private fun toast(m: String?) = Toast.makeText(requireContext(), m ?: "Ocurrió un error.", Toast.LENGTH_LONG).show()
    /**
     * Clearing the binding after super stops the fragment from holding the destroyed view
     * hierarchy.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
