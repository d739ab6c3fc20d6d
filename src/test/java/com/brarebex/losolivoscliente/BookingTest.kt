/*
 * Robolectric tests for booking from the book tab, the taxi shortcut on the home hero, and the
 * appointments screen's cancel and "Ya llegué" flows, all against the backend that AppTest starts.
 * The helpers texts and tap walk a view tree depth-first to read or click TextViews by their
 * label, so rows built at run time need no view ids. Appointments are created through the API when
 * the screen under test is not the one that books, and after each action the backend's state is
 * checked through /appointments and /history.
 */
package com.brarebex.losolivoscliente

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brarebex.losolivoscliente.ui.AppointmentsActivity
import com.brarebex.losolivoscliente.ui.BookFragment
import com.brarebex.losolivoscliente.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Book an appointment, my appointments and cancel, "Ya llegué". */
class BookingTest : AppTest() {

    /**
     * A fresh MainActivity, resumed and laid out, opening on its default tab.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Collects each TextView's text in child order, descending into nested groups; other views add
     * nothing.
     */
    private fun ViewGroup.texts(): List<String> = (0 until childCount).flatMap {
        when (val v = getChildAt(it)) { is TextView -> listOf(v.text.toString()); is ViewGroup -> v.texts(); else -> emptyList() }
    }

    /**
     * Clicks every TextView whose text equals the label, at any depth; a label that matches
     * nothing clicks nothing.
     */
    private fun ViewGroup.tap(label: String): Unit = (0 until childCount).forEach {
        when (val v = getChildAt(it)) { is TextView -> if (v.text == label) v.performClick(); is ViewGroup -> v.tap(label) }
    }

    private fun appointments() = api("/appointments").getJSONArray("appointments")

    @Test fun bookFromTheBookTabOpensMyAppointments() {
        signUp(); addVehicle()
        val m = main()
        m.findViewById<BottomNavigationView>(R.id.nav)!!.selectedItemId = R.id.tab_book
        // The windows of the default service have arrived once the list has any row.
        idleUntil { (m.findViewById<LinearLayout>(R.id.windows)?.childCount ?: 0) > 0 }
        val windows = m.findViewById<LinearLayout>(R.id.windows)!!
        assertEquals("Para AB123CD", m.text(R.id.vehLine))
        val chips = m.findViewById<LinearLayout>(R.id.serviceChips)!!
        assertEquals(listOf("Lavado sencillo\n~30 min", "Lavado completo\n~60 min", "Lavado premium\n~90 min"), chips.texts())
        val all = windows.childCount
        // A second tap drops the windows of the first service, still in flight.
        chips.tap("Lavado premium\n~90 min"); chips.tap("Lavado completo\n~60 min")
        idleUntil { m.findViewById<View>(R.id.loading)!!.visibility == View.GONE }
        // Waits past the point where the dropped answer could still land, then runs the looper
        // again, so an equal count shows that nothing was appended.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(all, windows.childCount)
        // Each window row holds two texts: the time label and the free places.
        val (label, free) = (windows.getChildAt(0) as ViewGroup).texts()
        assertEquals("2 cupos", free)
        windows.getChildAt(0).performClick()
        // The confirmation dialog names the vehicle's plate and the same label.
        assertEquals("AB123CD\n$label", dialogText())
        confirm()
        // The booked service is the one tapped second, Lavado completo, not the premium one tapped
        // first.
        idleUntil { toast()?.startsWith("¡Cita agendada! Lavado completo") == true }
        assertEquals(AppointmentsActivity::class.java.name, shadowOf(m).nextStartedActivity.component?.className)
        assertEquals("Lavado completo", appointments().getJSONObject(0).getString("service"))
    }

    @Test fun taxiHeroOpensTheBookTabAndAFullDayShowsTheTaxiText() {
        // Restarts the backend with no bays, so no window has room.
        startBackend("--bays", "0")
        signUp(); addVehicle(usage = "taxi")
        val m = main()
        // With a taxi the hero reads Agendar, and tapping it switches to the book tab.
        idleUntil { m.text(R.id.heroTitle) == "Agendar" }
        m.findViewById<View>(R.id.hero)!!.performClick()
        idleUntil { m.supportFragmentManager.findFragmentById(R.id.container) is BookFragment && m.findViewById<View>(R.id.emptyWin)?.visibility == View.VISIBLE }
        assertEquals(R.id.tab_book, m.findViewById<BottomNavigationView>(R.id.nav)!!.selectedItemId)
        assertEquals("No hay ventanas disponibles ahora. Prueba más tarde.", m.text(R.id.emptyWin))
    }

    /** One confirmed appointment in the next slot, and its screen once loaded. */
    private fun booked(): AppointmentsActivity {
        signUp(); addVehicle()
        // Books the first window offered over the next two days, with service 1.
        val start = api("/availability?days=2").getJSONArray("windows").getJSONObject(0).getString("inicio_utc")
        api("/appointments", JSONObject().put("vehicle_id", 1).put("service_id", 1).put("start_utc", start))
        val a = Robolectric.buildActivity(AppointmentsActivity::class.java).setup().get()
        idleUntil { a.findViewById<LinearLayout>(R.id.list)!!.childCount == 1 }
        return a
    }

    private fun AppointmentsActivity.list() = findViewById<LinearLayout>(R.id.list)!!

    @Test fun cancelAnAppointmentAfterConfirming() {
        val a = booked()
        val card = a.list().texts()
        assertEquals("Lavado sencillo · AB123CD", card[0])
        // The second line ends with the state after two spaces, a middle dot and two more spaces.
        assertTrue(card[1].endsWith("  ·  Confirmada"))
        // A confirmed appointment offers exactly these two actions.
        assertEquals(listOf("Ya llegué", "Cancelar"), card.drop(2))
        a.list().tap("Cancelar")
        assertEquals("¿Seguro que quieres cancelar esta cita?", dialogText())
        confirm()
        idleUntil { a.findViewById<View>(R.id.empty)!!.visibility == View.VISIBLE }
        assertEquals("Cita cancelada.", toast())
        assertEquals(0, appointments().length())
        // The cancelled appointment leaves the active list and appears in the history.
        assertEquals(1, api("/history").getJSONArray("history").length())
    }

    private fun fixAt(lat: Double, lng: Double) {
        // Grants fine location and sets a last known GPS fix for the arrival check to read.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = 1 })
    }

    @Test fun arrivedWithinTheRadiusPostsAtOnce() {
        fixAt(10.4810, -66.9040) // about 60 m from the shop
        val a = booked()
        a.list().tap("Ya llegué")
        idleUntil { toast() == "¡Avisamos que llegaste! 🚗" }
        assertEquals("in_progress", appointments().getJSONObject(0).getString("state"))
        idleUntil { a.list().texts().let { it.size == 2 && it[1].endsWith("En proceso") } }
    }

    @Test fun arrivedFarAwayOrWithoutAFixAsksFirst() {
        fixAt(10.4900, -66.9036) // about 1 km away
        val a = booked()
        a.list().tap("Ya llegué")
        // Far from the shop, a dialog asks first and states the distance instead of posting.
        assertTrue(dialogText().startsWith("No detectamos que estés en el local (a 10"))
        shadowOf(ctx as Application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        a.list().tap("Ya llegué")
        // With the permission denied, the tap asks for it, and answering -1 (denied) leads to the
        // no-location dialog.
        val asked = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertEquals("No pudimos verificar tu ubicación. ¿Marcar que ya llegaste?", dialogText())
        // Nothing is posted until the user confirms, so the state is still confirmed.
        assertEquals("confirmed", appointments().getJSONObject(0).getString("state"))
        confirm()
        idleUntil { toast() == "¡Avisamos que llegaste! 🚗" }
        assertEquals("in_progress", appointments().getJSONObject(0).getString("state"))
    }
}
