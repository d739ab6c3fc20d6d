/*
 * Shows the customer's home screen by fetching a Home summary from "/home" and rendering the
 * greeting, live walk-in status, one main action, weekly quota and next appointment. Data flows
 * from load into render, which caches the response in home. A tap on the main action goes through
 * onHeroTap, then confirmWashNow, then bookNow, which posts to "/appointments/now" and calls load
 * again. The binding exists only between onCreateView and onDestroyView. A 401 or the logout
 * button clears Session and finishes the activity.
 */
package com.brarebex.losolivoscliente.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Home
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.data.Vehicle
import com.brarebex.losolivoscliente.databinding.FragmentHomeBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Pantalla principal: "Hero Action".
 * Un mensaje grande arriba + UNA acción principal gigante.
 *
 *  - Vehículo no taxi → hero "Lavar ahora".
 *  - Taxi             → hero "Agendar".
 *  - Sin carro        → hero "Registrar mi vehículo".
 */
class HomeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading b outside that window throws.
     */
    private var _b: FragmentHomeBinding? = null
    private val b get() = _b!!
    /**
     * Built in onViewCreated, so load must not run before that point.
     */
    lateinit var api: ApiClient

    /**
     * Last successful response, kept even after onDestroyView because only _b is cleared; null
     * means nothing has loaded yet, which drives the spinner choice in load and the early return
     * in onHeroTap.
     */
    private var home: Home? = null

    /**
     * Registered when the fragment is constructed, as the result API requires registration before
     * the fragment is created; it reloads only when the add-vehicle screen returns RESULT_OK.
     */
    private val addVehicleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == Activity.RESULT_OK) load()
        }

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = FragmentHomeBinding.inflate(i, c, false)
        return b.root
    }

    override fun onViewCreated(view: View, s: Bundle?) {
        api = ApiClient(Session(requireContext()))
        b.refresh.setOnRefreshListener { load() }
        b.hero.setOnClickListener { onHeroTap() }
        b.logout.setOnClickListener { logout() }
        b.btnMyAppts.setOnClickListener {
            startActivity(Intent(requireContext(), AppointmentsActivity::class.java))
        }
        load()
    }

    /** Al volver a la pantalla: refresca el hogar si ya se había cargado. */
    override fun onResume() {
        super.onResume()
        // Skips the first resume, since onViewCreated already started a load; later resumes
        // refresh the data.
        if (home != null) load()
    }

    fun load() {
        // The full-screen spinner appears only on the first load; later loads rely on the
        // pull-to-refresh indicator.
        b.loading.visibility = if (home == null) View.VISIBLE else View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val h = Home.from(api.get("/home", auth = true))
                home = h
                render(h)
            } catch (e: ApiException) {
                // A 401 is treated as an ended session and sends the user to login; other API
                // errors show the server message.
                if (e.status == 401) logout() else toast(e.message)
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) {
                toast("Sin conexión. Desliza para reintentar.")
            } finally {
                // Runs on success and failure alike, so neither indicator stays stuck on.
                // A load cancelled with its view has none left.
                if (isActive) {
                    b.loading.visibility = View.GONE
                    b.refresh.isRefreshing = false
                }
            }
        }
    }

    private fun render(h: Home) {
        // "Ana María Pérez" gives "Ana"; a blank name gives "cliente".
        val firstName = h.me.name.ifBlank { "cliente" }.substringBefore(" ")
        b.greeting.text = "$firstName 👋"
        // Only an empty name falls back to 'A'.
        b.avatar.text = (h.me.name.firstOrNull() ?: 'A').toString().uppercase()

        // Estado en vivo (walk-in).
        if (h.walkinAvailable) {
            b.chipLive.text = "🟢  Hay cupo ahora · te atienden ya"
            b.chipLive.setTextColor(ContextCompat.getColor(requireContext(), R.color.ok))
        } else {
            b.chipLive.text = "🔴  ${h.walkinReason.ifBlank { "Sin cupo ahora" }}"
            b.chipLive.setTextColor(ContextCompat.getColor(requireContext(), R.color.busy))
        }

        // Hero según cliente.
        val veh = h.vehicle
        val svc = h.service
        if (veh == null) {
            b.heroTitle.text = "Registrar mi vehículo"
            b.heroSub.text = "Aún no tienes un vehículo"
        } else {
            val serviceName = svc?.name ?: "Lavado"
            // With durationMin 30 the suffix is " · ~30 min"; without a service there is no
            // suffix.
            val durText = svc?.let { " · ~${it.durationMin} min" }.orEmpty()
            b.heroSub.text = "${veh.title} · ${veh.plate} · $serviceName$durText"
            // Exact, case-sensitive match on "taxi"; onHeroTap uses the same test, so the label
            // and the action stay in step.
            b.heroTitle.text = if (veh.usageType == "taxi") "Agendar" else "Lavar ahora"
        }

        // Cuota de la semana.
        h.washesLeftWeek?.let { left ->
            b.quotaCard.visibility = View.VISIBLE
            // left = 1 gives "lavado", while 0 or 2 give "lavados"; a null quota hides the card.
            b.quotaText.text = "Te quedan $left lavado${if (left == 1) "" else "s"} esta semana"
        } ?: run { b.quotaCard.visibility = View.GONE }

        // Próxima cita (si existe).
        if (h.nextAppointment != null) {
            b.nextTitle.text = "Cita agendada"
            b.nextSub.text = h.nextAppointment
        } else {
            b.nextTitle.text = "No tienes citas"
            // Reads the hero title set above, so this block must stay after the hero block.
            b.nextSub.text = "Toca “${b.heroTitle.text}” para empezar"
        }
    }

    // --- El gesto principal -------------------------------------------------

    private fun onHeroTap() {
        // Taps before the first successful load are ignored.
        val h = home ?: return
        val veh = h.vehicle ?: run {
            addVehicleLauncher.launch(Intent(requireContext(), AddVehicleActivity::class.java))
            return
        }

        if (veh.usageType == "taxi") {
            // Flujo de agendar (tab de reservas).
            (activity as? MainActivity)?.goTo(R.id.tab_book)
            return
        }

        // Resto de vehículos → walk-in.
        if (!h.walkinAvailable) {
            // Checks run in order: vehicle, taxi, walk-in slot, existing appointment. The first
            // one that matches decides the outcome.
            toast(h.walkinReason.ifBlank { "Sin cupo ahora." })
            return
        }

        // Ya trae una cita → preguntar.
        if (h.nextAppointment != null) {
            AlertDialog.Builder(requireContext())
                .setTitle("Ya tienes una cita")
                .setMessage("Tienes una cita agendada (${h.nextAppointment}). ¿Prefieres venir AHORA? Cancelaremos esa cita.")
                .setPositiveButton("Venir ahora") { _, _ -> confirmWashNow(veh, replace = true) }
                .setNegativeButton("Mantener cita", null)
                .show()
            return
        }
        confirmWashNow(veh, replace = false)
    }

    private fun confirmWashNow(veh: Vehicle, replace: Boolean) {
        val svc = home?.service
        // A price of 12.5 gives "  ·  $12.50"; with no service the price part is empty.
        val priceTxt = svc?.let { "  ·  $%.2f".format(it.price) } ?: ""
        AlertDialog.Builder(requireContext())
            .setTitle("¿Lavar ahora?")
            .setMessage("${veh.title} · ${veh.plate}\n${svc?.name ?: "Lavado"}$priceTxt\nLlega cuando quieras en los próximos minutos.")
            .setPositiveButton("Confirmar") { _, _ -> bookNow(veh.id, svc?.id ?: 0, replace) }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun bookNow(vehicleId: Int, serviceId: Int, replace: Boolean) {
        b.loading.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val body = JSONObject()
                    .put("vehicle_id", vehicleId)
                    .put("service_id", serviceId)
                    .put("replace", replace)
                val res = api.post("/appointments/now", body, auth = true)
                // Falls back to "tu lavado" when the response has no appointment_name.
                toast("¡Listo! ${res.optString("appointment_name", "tu lavado")} — te esperamos 🚗")
                // Hands the spinner to load, which hides it because home is already set.
                load()
            } catch (e: CancellationException) { throw e
            } catch (e: ApiException) {
                // The error paths hide the spinner themselves because no reload follows.
                b.loading.visibility = View.GONE
                toast(e.message)
            } catch (e: Exception) {
                b.loading.visibility = View.GONE
                toast("Sin conexión. Reintenta.")
            }
        }
    }

    // --- Utils --------------------------------------------------------------

    private fun logout() {
        // Clears the stored session and finishes this activity, so Back does not return to the
        // signed-in screen.
        Session(requireContext()).clear()
        startActivity(Intent(requireContext(), LoginActivity::class.java))
        requireActivity().finish()
    }

    /**
     * A null message, such as an exception without text, shows the generic error instead.
     */
    fun toast(m: String?) =
        Toast.makeText(requireContext(), m ?: "Ocurrió un error.", Toast.LENGTH_LONG).show()

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept alive by the fragment.
        _b = null
    }
}
