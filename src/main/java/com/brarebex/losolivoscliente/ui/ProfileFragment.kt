/*
 * Shows the logged-in user's initial, name and email with a card for each vehicle, and opens the
 * add-vehicle, history and login screens. load fetches /me and then /me/vehicles in one coroutine,
 * so when the first call fails the vehicle list stays as it was. A vehicle added with RESULT_OK
 * reloads the whole screen through addVehicleLauncher, and logout wipes the stored session before
 * it leaves.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.FragmentProfileBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Perfil: nombre, correo y vehículos; agregar vehículo, historial y cerrar sesión.
 */
class ProfileFragment : Fragment() {

    private var _b: FragmentProfileBinding? = null
    /**
     * Throws if read after onDestroyView has cleared the binding.
     */
    private val b get() = _b!!
    private lateinit var api: ApiClient

    /** The list reloads only when the vehicle screen returns RESULT_OK. */
    private val addVehicleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == Activity.RESULT_OK) load()
        }

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = FragmentProfileBinding.inflate(i, c, false)
        return b.root
    }

    override fun onViewCreated(view: View, s: Bundle?) {
        api = ApiClient(Session(requireContext()))
        b.pAddVeh.setOnClickListener {
            addVehicleLauncher.launch(Intent(requireContext(), AddVehicleActivity::class.java))
        }
        b.pHistory.setOnClickListener { startActivity(Intent(requireContext(), HistoryActivity::class.java)) }
        b.pLogout.setOnClickListener { logout() }
        load()
    }

    private fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()

    private fun load() {
        b.loading.visibility = View.VISIBLE
        // Cancellation is rethrown and the spinner is hidden only while the coroutine is active,
        // because once the view is destroyed the binding is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val me = api.get("/me", auth = true)
                val name = me.optString("name")
                // The avatar shows the first letter upper-cased, so "Ana María" gives "A"; an
                // empty name also gives "A".
                b.pAvatar.text = (name.firstOrNull() ?: 'A').toString().uppercase()
                b.pName.text = name
                b.pEmail.text = me.optString("email")
                val vehs = api.get("/me/vehicles", auth = true).optJSONArray("vehicles")
                // Cleared right before refilling, so a reload after adding a vehicle replaces the
                // rows instead of appending to them.
                b.vehList.removeAllViews()
                if (vehs != null) for (k in 0 until vehs.length()) b.vehList.addView(vehicleRow(vehs.getJSONObject(k)))
            } catch (e: ApiException) { toast(e.message)
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) { toast("Sin conexión.")
            } finally { if (isActive) b.loading.visibility = View.GONE }
        }
    }

    private fun vehicleRow(v: JSONObject) = TextView(requireContext()).apply {
        // A vehicle with plate AB123CD, type auto and usage particular reads "AB123CD\nauto ·
        // particular".
        text = "${v.optString("license_plate")}\n${v.optString("vehicle_type")} · ${v.optString("usage_type")}"
        textSize = 15f
        setTextColor(ContextCompat.getColor(requireContext(), R.color.ink))
        setBackgroundResource(R.drawable.bg_card)
        setPadding(dp(16), dp(14), dp(16), dp(14))
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) }
    }

    private fun logout() {
        // clear() removes everything in the session preferences, so every Session, including the
        // one inside api, reads no token afterwards.
        Session(requireContext()).clear()
        startActivity(Intent(requireContext(), LoginActivity::class.java))
        // Finishing the host activity keeps the back button from returning to the signed-in
        // screens.
        requireActivity().finish()
    }

    private fun toast(m: String?) = Toast.makeText(requireContext(), m ?: "Ocurrió un error.", Toast.LENGTH_LONG).show()

    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
