/*
 * Lists the signed-in user's appointments as cards built in code and lets the user mark arrival or
 * cancel each one. load() fetches /appointments, stores the shop's coordinates and radius, and
 * rebuilds the list. Both actions post through act(), which reloads the list on success. Arrival
 * first checks location permission, then compares the newest cached location fix with the shop's
 * position, and falls back to a confirmation dialog. pendingArrivedId carries the tapped id across
 * the asynchronous permission request.
 */
package com.brarebex.losolivoscliente.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.ActivityAppointmentsBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Mis citas. Tap "Ya llegué": si hay GPS dentro del radio del local se marca la llegada
 * automáticamente; si no, la app pide confirmación manual.
 */
class AppointmentsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppointmentsBinding
    private lateinit var api: ApiClient
    /**
     * Filled by load(); stays null when the response has no "local" object or the value is JSON
     * null, which sends every arrival to manual confirmation.
     */
    private var localLat: Double? = null
    private var localLng: Double? = null
    /**
     * Metres, compared directly with the distanceBetween result; 300 until the server sends
     * radius_m.
     */
    private var localRadius = 300
    /**
     * 0 means no arrival tap is pending, so a permission result arriving then is ignored.
     */
    private var pendingArrivedId = 0

    /**
     * Registered as a property so it exists before the activity starts; a denied permission still
     * reaches checkAndArrive and ends in the manual dialog.
     */
    private val locPerm = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (pendingArrivedId != 0) checkAndArrive(pendingArrivedId, granted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = ApiClient(Session(this))
        binding = ActivityAppointmentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        load()
    }

    /**
     * Converts dp to pixels, truncating; at density 2.0, dp(16) gives 32.
     */
    private fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()

    private fun load() {
        binding.loading.visibility = View.VISIBLE
        // Clearing first keeps a reload after act() from duplicating cards; the finally block
        // hides the spinner on every outcome.
        binding.list.removeAllViews()
        binding.empty.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val res = api.get("/appointments", auth = true)
                // Without a "local" object, the previous coordinates and radius are kept.
                res.optJSONObject("local")?.let {
                    localLat = if (it.isNull("lat")) null else it.optDouble("lat")
                    localLng = if (it.isNull("lng")) null else it.optDouble("lng")
                    localRadius = it.optInt("radius_m", 300)
                }
                val arr = res.optJSONArray("appointments")
                if (arr == null || arr.length() == 0) binding.empty.visibility = View.VISIBLE
                else for (i in 0 until arr.length()) binding.list.addView(card(arr.getJSONObject(i)))
            } catch (e: ApiException) { toast(e.message)
            } catch (e: Exception) { toast("Sin conexión.")
            } finally { binding.loading.visibility = View.GONE }
        }
    }

    /**
     * Builds one card; the id and state read here drive which buttons appear.
     */
    private fun card(o: JSONObject): View {
        val id = o.optInt("id")
        val state = o.optString("state")
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(16), dp(15), dp(16), dp(15))
        }
        box.addView(TextView(this).apply {
            // A blank service name falls back to "Lavado".
            text = "${o.optString("service").ifBlank { "Lavado" }} · ${o.optString("plate")}"
            setTypeface(typeface, Typeface.BOLD); textSize = 15f
            setTextColor(ContextCompat.getColor(this@AppointmentsActivity, R.color.ink))
        })
        box.addView(TextView(this).apply {
            // Unknown states are shown raw.
            val st = when (state) { "confirmed" -> "Confirmada"; "requested" -> "Solicitada"; "in_progress" -> "En proceso"; else -> state }
            // Shows at most the first 16 characters of start; shorter strings pass unchanged.
            text = "${o.optString("start").take(16)}  ·  $st"
            textSize = 12.5f; setTextColor(ContextCompat.getColor(this@AppointmentsActivity, R.color.muted))
        })

        val actions = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(12) }
        }
        // "Ya llegué" appears only for confirmed or requested appointments. Cancel appears for
        // every state except in_progress, so an unrecognised state gets only Cancel.
        if (state == "confirmed" || state == "requested")
            actions.addView(actionBtn("Ya llegué", R.color.ok) { onArrivedTap(id) })
        if (state != "in_progress")
            actions.addView(actionBtn("Cancelar", R.color.busy) { confirmCancel(id) })
        box.addView(actions)

        box.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) }
        return box
    }

    /**
     * Zero width with weight 1 makes the buttons in a row share its width equally.
     */
    private fun actionBtn(label: String, color: Int, onClick: () -> Unit) = TextView(this).apply {
        text = label; gravity = Gravity.CENTER
        setTypeface(typeface, Typeface.BOLD); textSize = 13.5f
        setBackgroundResource(R.drawable.bg_ghost)
        setPadding(dp(12), dp(11), dp(12), dp(11))
        setTextColor(ContextCompat.getColor(this@AppointmentsActivity, color))
        setOnClickListener { onClick() }
        layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginEnd = dp(10) }
    }

    // --- ¿Ya llegué? con GPS opcional -------------------------------------------------------

    private fun onArrivedTap(id: Int) {
        // Stored before the request because the permission callback receives only the granted
        // flag.
        pendingArrivedId = id
        // Either fine or coarse access counts, but only fine access is requested when neither is
        // held.
        val has = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (has) checkAndArrive(id, true)
        else locPerm.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Reads only cached fixes from the GPS and network providers, skips providers that throw or
     * return null, and keeps the fix with the latest time. No new fix is requested, so the result
     * can be old or null.
     */
    private fun lastLocation(): Location? = try {
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    } catch (e: SecurityException) { null }

    private fun checkAndArrive(id: Int, granted: Boolean) {
        val loc = if (granted) lastLocation() else null
        val lat = localLat; val lng = localLng
        if (loc != null && lat != null && lng != null) {
            val res = FloatArray(1)
            Location.distanceBetween(loc.latitude, loc.longitude, lat, lng, res)
            // With a radius of 300, a distance of 250.4 marks arrival directly; 312.9 opens the
            // dialog showing "312 m", because toInt truncates.
            if (res[0] <= localRadius) {
                markArrived(id)
            } else {
                confirmManual(id, "No detectamos que estés en el local (a ${res[0].toInt()} m). ¿Marcar llegada igual?")
            }
        } else {
            confirmManual(id, "No pudimos verificar tu ubicación. ¿Marcar que ya llegaste?")
        }
    }

    private fun confirmManual(id: Int, msg: String) {
        // The negative button only closes the dialog, so no request is sent.
        AlertDialog.Builder(this).setTitle("Ya llegué").setMessage(msg)
            .setPositiveButton("Sí, ya llegué") { _, _ -> markArrived(id) }
            .setNegativeButton("Cancelar", null).show()
    }

    private fun markArrived(id: Int) = act("/appointments/$id/arrived", "¡Avisamos que llegaste! 🚗")

    private fun confirmCancel(id: Int) {
        AlertDialog.Builder(this).setTitle("Cancelar cita")
            .setMessage("¿Seguro que quieres cancelar esta cita?")
            .setPositiveButton("Sí, cancelar") { _, _ -> act("/appointments/$id/cancel", "Cita cancelada.") }
            .setNegativeButton("No", null).show()
    }

    /**
     * Shared POST path for arrive and cancel. On success, load() both refreshes the list and
     * clears the spinner in its finally block; the catch branches clear the spinner themselves
     * because load() is not called there.
     */
    private fun act(path: String, ok: String) {
        binding.loading.visibility = View.VISIBLE
        lifecycleScope.launch {
            try { api.post(path = path, auth = true); toast(ok); load()
            } catch (e: ApiException) { binding.loading.visibility = View.GONE; toast(e.message)
            } catch (e: Exception) { binding.loading.visibility = View.GONE; toast("Sin conexión.") }
        }
    }

    /**
     * A null message, such as an exception without text, shows the generic error.
     */
    private fun toast(m: String?) = Toast.makeText(this, m ?: "Ocurrió un error.", Toast.LENGTH_LONG).show()
}
