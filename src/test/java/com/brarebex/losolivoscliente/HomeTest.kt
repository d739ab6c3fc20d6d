/*
 * Drives MainActivity under Robolectric against the backend reached through api(), checking what
 * the Home screen shows and what its hero button does. Each test first sets up account state with
 * signUp, addVehicle and direct api calls, then opens the screen with main(). Depending on that
 * state, a hero click books a wash, replaces an existing appointment, reports there is no room, or
 * launches AddVehicleActivity. Each outcome is checked both in the views and in the backend's own
 * lists. The last test walks the bottom navigation tabs.
 */
package com.brarebex.losolivoscliente

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brarebex.losolivoscliente.ui.AddVehicleActivity
import com.brarebex.losolivoscliente.ui.BookFragment
import com.brarebex.losolivoscliente.ui.CarnetFragment
import com.brarebex.losolivoscliente.ui.HomeFragment
import com.brarebex.losolivoscliente.ui.MainActivity
import com.brarebex.losolivoscliente.ui.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Home, wash now, register a vehicle from Home's hero, and the tabs. */
class HomeTest : AppTest() {

    /**
     * Waits until the greeting view has text before returning, so tests that read other views
     * right away see a filled screen rather than an empty layout.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { m -> idleUntil { m.text(R.id.greeting).isNotEmpty() } }

    /**
     * Reads the user's appointments straight from the backend, so tests check what was actually
     * booked, not only what the screen claims.
     */
    private fun appointments() = api("/appointments").getJSONArray("appointments")

    @Test fun homeShowsWhoWhatAndWhenAndRefreshesOnPull() {
        signUp()
        val m = main()
        assertEquals("Ana 👋", m.text(R.id.greeting))
        assertEquals("A", m.text(R.id.avatar))
        assertEquals("🟢  Hay cupo ahora · te atienden ya", m.text(R.id.chipLive))
        // With no vehicle yet, the hero asks for a registration and the quota card stays hidden.
        assertEquals("Registrar mi vehículo", m.text(R.id.heroTitle))
        assertEquals(View.GONE, m.findViewById<View>(R.id.quotaCard)!!.visibility)
        assertEquals("Toca “Registrar mi vehículo” para empezar", m.text(R.id.nextSub))

        // This state is built behind the already-open screen: a vehicle, an appointment in the
        // first window of two days, a verified phone, a plan and an approval. None of it shows
        // until the refresh below.
        addVehicle()
        val window = api("/availability?days=2").getJSONArray("windows").getJSONObject(0)
        api("/appointments", JSONObject().put("vehicle_id", 1).put("service_id", 2).put("start_utc", window.getString("inicio_utc")))
        // The dev_code from the start call is the code that the verify call then accepts.
        val code = api("/me/phone/start", JSONObject().put("phone", "04141234567")).getString("dev_code")
        api("/me/phone/verify", JSONObject().put("phone", "04141234567").put("code", code))
        api("/me/subscription", JSONObject().put("plan_id", 2))
        api("/test/approve", JSONObject().put("email", "ana@correo.com"))

        // SwipeRefreshLayout keeps its listener in the private field mListener with no public
        // getter. Reflection fetches it and calls onRefresh directly, which is the callback a pull
        // gesture would trigger.
        val refresh = m.findViewById<SwipeRefreshLayout>(R.id.refresh)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for the hero to change instead of sleeping a fixed time, because the reload
        // answers asynchronously.
        idleUntil { m.text(R.id.heroTitle) == "Lavar ahora" }
        assertEquals("Auto · AB123CD · Lavado sencillo · ~30 min", m.text(R.id.heroSub))
        assertEquals("Te quedan 2 lavados esta semana", m.text(R.id.quotaText))
        assertEquals("Cita agendada", m.text(R.id.nextTitle))
        // The next-appointment line names the booked service_id 2 as Lavado completo and repeats
        // the window's cuando text, while the hero offers Lavado sencillo.
        assertEquals("Lavado completo · ${window.getString("cuando")}", m.text(R.id.nextSub))
    }

    @Test fun washNowConfirmsServiceAndPriceThenBooks() {
        signUp(); addVehicle()
        val m = main()
        m.findViewById<View>(R.id.hero)!!.performClick()
        // The dollar sign is escaped so that $6.00 is matched as text instead of as a string
        // template.
        assertTrue(dialogText().contains("Lavado sencillo  ·  \$6.00"))
        confirm()
        idleUntil { toast()?.startsWith("¡Listo! Lavado sencillo") == true }
        assertEquals(1, appointments().length())
        idleUntil { m.text(R.id.nextTitle) == "Cita agendada" }
    }

    @Test fun washNowWithAnAppointmentReplacesItAfterAsking() {
        signUp(); addVehicle()
        val start = api("/availability?days=2").getJSONArray("windows").getJSONObject(0).getString("inicio_utc")
        api("/appointments", JSONObject().put("vehicle_id", 1).put("service_id", 2).put("start_utc", start))
        val m = main()
        m.findViewById<View>(R.id.hero)!!.performClick()
        assertTrue(dialogText().startsWith("Tienes una cita agendada (Lavado completo"))
        // Two confirmations: the first accepts replacing the existing appointment, the second
        // accepts the service and price, as in the plain wash-now test.
        confirm()
        confirm()
        idleUntil { toast()?.startsWith("¡Listo!") == true }
        assertEquals("Lavado sencillo", appointments().getJSONObject(0).getString("service"))
        assertEquals(1, appointments().length())
        // History gains one entry while the list stays at one appointment, now Lavado sencillo, so
        // the old booking was moved rather than added to.
        assertEquals(1, api("/history").getJSONArray("history").length())
    }

    @Test fun noWalkInRoomShowsTheReasonAndBooksNothing() {
        // With 0 bays the live chip turns red, and the hero click only shows the reason in a
        // toast.
        startBackend("--bays", "0")
        signUp(); addVehicle()
        val m = main()
        assertEquals("🔴  Sin cupo ahora · todos los puestos están ocupados", m.text(R.id.chipLive))
        m.findViewById<View>(R.id.hero)!!.performClick()
        assertEquals("Sin cupo ahora · todos los puestos están ocupados", toast())
        assertEquals(0, appointments().length())
    }

    @Test fun registerVehicleFromTheHeroWithTheCatalog() {
        signUp()
        val m = main()
        m.findViewById<View>(R.id.hero)!!.performClick()
        // The hero launches AddVehicleActivity for a result. Its intent is reused to build that
        // activity and later to return the result to Home.
        val asked = shadowOf(m).nextStartedActivityForResult.intent
        assertEquals(AddVehicleActivity::class.java.name, asked.component?.className)

        val add = Robolectric.buildActivity(AddVehicleActivity::class.java, asked).setup().get()
        val brand = add.findViewById<Spinner>(R.id.spBrand)!!
        val model = add.findViewById<Spinner>(R.id.spModel)!!
        // The spinners fill asynchronously from the catalog. There are 4 brands, and brand
        // position 2 loads 4 models with Spark at position 2.
        idleUntil { brand.adapter.count == 4 }
        brand.setSelection(2)
        idleUntil { model.adapter.count == 4 }
        assertEquals("Spark", model.adapter.getItem(2))
        model.setSelection(2)
        add.findViewById<Spinner>(R.id.spUsage)!!.setSelection(1)
        add.findViewById<View>(R.id.btnSave)!!.performClick()
        // Saving without a plate is refused with a toast before anything is sent.
        assertEquals("Escribe la placa.", toast())
        // The leading and trailing spaces and the lower case are deliberate: the vehicle is stored
        // as XY987ZT, trimmed and upper-cased.
        add.findViewById<EditText>(R.id.inPlate)!!.setText(" xy987zt ")
        add.findViewById<View>(R.id.btnSave)!!.performClick()
        idleUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val v = api("/me/vehicles").getJSONArray("vehicles").getJSONObject(0)
        assertEquals(listOf("XY987ZT", "Chevrolet", "Spark", "taxi"), listOf("license_plate", "brand", "model", "usage_type").map(v::getString))

        // The OK result is handed back to Home by hand. Home then reloads and, now that a vehicle
        // exists, offers Agendar.
        shadowOf(m).receiveResult(asked, Activity.RESULT_OK, null)
        idleUntil { m.text(R.id.heroTitle) == "Agendar" }
    }

    @Test fun tabsShowTheirFragments() {
        signUp()
        val m = main()
        val nav = m.findViewById<BottomNavigationView>(R.id.nav)!!
        // Each tab id is paired with the fragment class it must show. Home comes last, so the loop
        // ends where it started.
        for ((tab, kind) in listOf(R.id.tab_book to BookFragment::class.java, R.id.tab_carnet to CarnetFragment::class.java,
                R.id.tab_profile to ProfileFragment::class.java, R.id.tab_home to HomeFragment::class.java)) {
            nav.selectedItemId = tab
            // Runs the queued fragment swap now, so findFragmentById sees the new fragment and not
            // the old one.
            m.supportFragmentManager.executePendingTransactions()
            assertEquals(kind, m.supportFragmentManager.findFragmentById(R.id.container)!!::class.java)
        }
        // Each tab was left with its first request in flight: the answers find no views and are dropped.
        nav.selectedItemId = R.id.tab_book
        m.supportFragmentManager.executePendingTransactions()
        // The sleep lets the in-flight answers arrive, and idling the main looper runs their
        // callbacks while the test is still alive.
        Thread.sleep(300); shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
