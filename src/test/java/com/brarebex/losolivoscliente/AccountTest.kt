/*
 * Robolectric tests that drive the account screens against the backend started by AppTest: the
 * carnet's plan request with phone verification, the profile, the wash history, the notification
 * permission at start and the push service. Each test signs up first so that a token is stored and
 * sent. API answers reach the main looper only after work on Dispatchers.IO, so the tests wait
 * with idleUntil. Activity results are delivered by hand with receiveResult, which is how one
 * screen's result reaches the fragment that asked for it.
 */
package com.brarebex.losolivoscliente

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brarebex.losolivoscliente.ui.AddVehicleActivity
import com.brarebex.losolivoscliente.ui.HistoryActivity
import com.brarebex.losolivoscliente.ui.LoginActivity
import com.brarebex.losolivoscliente.ui.MainActivity
import com.brarebex.losolivoscliente.ui.PushService
import com.brarebex.losolivoscliente.ui.VerifyPhoneActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** History, verify phone, push notifications, the carnet and the profile. */
class AccountTest : AppTest() {

    /**
     * Starts a fresh MainActivity and switches the bottom navigation to the given tab; the
     * fragment's first load is still in flight when this returns.
     */
    private fun tab(id: Int) = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { it.findViewById<BottomNavigationView>(R.id.nav)!!.selectedItemId = id }

    /**
     * A view that does not exist counts as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE

    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id)!!.setText(s)

    @Test fun carnetAsksForAVerifiedPhoneThenShowsThePendingRequestAndTheCardOnceApproved() {
        signUp(); addVehicle()
        val m = tab(R.id.tab_carnet)
        idleUntil { m.shown(R.id.noSub) }
        val plans = m.findViewById<LinearLayout>(R.id.planList)!!
        // The first plan row, whose text follows the format in CarnetFragment.planRow.
        assertEquals("Plan Básico\n\$20.00 · 1 lavados por semana", (plans.getChildAt(0) as TextView).text)
        // Taps the second plan, which the pending text later shows is Plan Plus.
        plans.getChildAt(1).performClick()
        confirm()
        idleUntil { toast() == "Verifica tu teléfono para pedir un plan." }
        // The 403 made the fragment launch VerifyPhoneActivity for a result; that intent is reused
        // to build the activity.
        val asked = shadowOf(m).nextStartedActivityForResult.intent
        assertEquals(VerifyPhoneActivity::class.java.name, asked.component?.className)

        val v = Robolectric.buildActivity(VerifyPhoneActivity::class.java, asked).setup().get()
        v.type(R.id.inPhone, "0414-123-4567")
        v.findViewById<View>(R.id.btnSend)!!.performClick()
        idleUntil { v.shown(R.id.devHint) }
        // The verify screen has put the code in its field, and the hint must show the same code.
        val code = v.findViewById<EditText>(R.id.inCode)!!.text.toString()
        assertEquals("Modo prueba · tu código es: $code", v.text(R.id.devHint))
        // Types a six-digit code that differs from the real one, so the wrong-code message comes
        // first.
        v.type(R.id.inCode, if (code == "000000") "111111" else "000000")
        v.findViewById<View>(R.id.btnVerify)!!.performClick()
        idleUntil { toast() == "El código no es correcto." }
        v.type(R.id.inCode, code)
        v.findViewById<View>(R.id.btnVerify)!!.performClick()
        idleUntil { v.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(v).resultCode)

        // Delivering RESULT_OK makes the fragment resend the stored plan, now with a verified
        // phone.
        shadowOf(m).receiveResult(asked, Activity.RESULT_OK, null)
        idleUntil { m.shown(R.id.pending) }
        assertEquals("Solicitud pendiente: Plan Plus. Se activa al confirmar tu pago.", m.text(R.id.pending))
        assertEquals("Banco: Banco de Venezuela (0102)", m.text(R.id.payBank))
        assertFalse(m.shown(R.id.carnetBox))

        // A test-only endpoint approves the pending request, and a new MainActivity then loads the
        // active card.
        api("/test/approve", JSONObject().put("email", "ana@correo.com"))
        val card = tab(R.id.tab_carnet)
        idleUntil { card.shown(R.id.carnetBox) }
        assertEquals(listOf("Plan Plus", "Placa: AB123CD", "Afiliado N° 001001", "Lavados esta semana: 3"),
            listOf(R.id.cPlan, R.id.cPlate, R.id.cAfil, R.id.cWashes).map { card.text(it) })
        // Affiliate 001001 has six characters, so drawBarcode adds six bars.
        assertEquals(6, card.findViewById<LinearLayout>(R.id.barcode)!!.childCount)
        assertFalse(card.shown(R.id.noSub) || card.shown(R.id.pending))

        // Renewal posts again and its answer shows the payment box; the backend then lists a
        // pending request for the same plan.
        card.findViewById<View>(R.id.btnRenew)!!.performClick()
        confirm()
        idleUntil { card.shown(R.id.payBox) }
        assertEquals("Plan Plus", api("/me/subscription").getJSONObject("pending").getString("plan"))
    }

    @Test fun profileShowsTheUserAndVehiclesAndOpensItsScreens() {
        signUp(); addVehicle()
        val m = tab(R.id.tab_profile)
        // Waits for the vehicles, which load after /me, so the name fields are filled too.
        idleUntil { m.findViewById<LinearLayout>(R.id.vehList)?.childCount == 1 }
        assertEquals(listOf("A", "Ana María", "ana@correo.com"), listOf(R.id.pAvatar, R.id.pName, R.id.pEmail).map { m.text(it) })
        assertEquals("AB123CD\nauto · particular", (m.findViewById<LinearLayout>(R.id.vehList)!!.getChildAt(0) as TextView).text)

        m.findViewById<View>(R.id.pAddVeh)!!.performClick()
        val asked = shadowOf(m).nextStartedActivityForResult.intent
        assertEquals(AddVehicleActivity::class.java.name, asked.component?.className)
        // The vehicle is added through the API directly; only the RESULT_OK delivered next makes
        // the profile reload.
        addVehicle("ZZ000AA", "taxi")
        shadowOf(m).receiveResult(asked, Activity.RESULT_OK, null)
        idleUntil { m.findViewById<LinearLayout>(R.id.vehList)!!.childCount == 2 }

        m.findViewById<View>(R.id.pHistory)!!.performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(m).nextStartedActivity.component?.className)
        // Logout acts synchronously, so the session and the finished activity can be checked
        // without waiting.
        m.findViewById<View>(R.id.pLogout)!!.performClick()
        assertFalse(session.isLoggedIn())
        assertTrue(m.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(m).nextStartedActivity.component?.className)
    }

    @Test fun historyListsDoneAndCancelledWashesOrSaysThereAreNone() {
        signUp()
        val none = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        idleUntil { none.shown(R.id.empty) }
        addVehicle()
        // Books vehicle 1 with service 3 at once and cancels appointment 1, so the history holds
        // one cancelled wash.
        api("/appointments/now", JSONObject().put("vehicle_id", 1).put("service_id", 3).put("replace", false))
        api("/appointments/1/cancel", JSONObject())
        val h = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        idleUntil { h.findViewById<LinearLayout>(R.id.list)!!.childCount == 1 }
        assertEquals("Lavado premium · AB123CD", ((h.findViewById<LinearLayout>(R.id.list)!!.getChildAt(0) as LinearLayout).getChildAt(0) as TextView).text)
        assertFalse(h.shown(R.id.empty))
    }

    @Test fun mainStartAsksForNotificationsAndRegistersThroughFirebase() {
        signUp()
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = shadowOf(m).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // -1 is PERMISSION_DENIED; Firebase must be set up even when notifications are refused.
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertEquals(1, FirebaseApp.getApps(ctx).size)
    }

    @Test fun pushServicePostsNewTokensAndShowsMessages() {
        signUp()
        val service = Robolectric.buildService(PushService::class.java).create().get()
        service.onNewToken("token-de-prueba")
        // The token post runs on Dispatchers.IO, so the test polls a test-only endpoint until the
        // backend has the token; a failed read counts as not yet.
        idleUntil { runCatching { api("/test/push-token?email=ana@correo.com").getString("token") }.getOrNull() == "token-de-prueba" }

        val nm = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        service.onMessageReceived(RemoteMessage.Builder("app").addData("title", "Tu vehículo está listo").addData("body", "Pasa a retirarlo").build())
        // A blank body is expected to produce no notification.
        service.onMessageReceived(RemoteMessage.Builder("app").addData("title", "Sin texto").addData("body", " ").build())
        // A message without a title is expected to get the app's default title.
        service.onMessageReceived(RemoteMessage.Builder("app").addData("body", "Hoy abrimos hasta las 20:00").build())
        val shown = nm.allNotifications.map { shadowOf(it).contentTitle.toString() to shadowOf(it).contentText.toString() }
        assertEquals(setOf("Tu vehículo está listo" to "Pasa a retirarlo", "Mi Negocio" to "Hoy abrimos hasta las 20:00"), shown.toSet())
        // Exactly two notifications: the blank-body message added none.
        assertEquals(2, shown.size)
        assertEquals(R.drawable.ic_notification, nm.allNotifications[0].smallIcon.resId)
    }
}
