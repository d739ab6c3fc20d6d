/*
 * Exercises LoginActivity and the session handling in MainActivity under Robolectric: creating an
 * account, e-mail login, Google sign-in, the redirect between the two screens, and log-out. Tests
 * act through the small Activity extensions type and click. They then check the toast, view state,
 * the shared session and the backend's /me. Google's picker is never run: GoogleAccountPicker
 * builds the result intents it would return, and these are fed back through the activity shadow.
 */
package com.brarebex.losolivoscliente

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.brarebex.losolivoscliente.stubs.GoogleAccountPicker
import com.brarebex.losolivoscliente.ui.LoginActivity
import com.brarebex.losolivoscliente.ui.MainActivity
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Create an account, log in with e-mail or Google, the session gate and log out. */
class LoginTest : AppTest() {

    /**
     * Runs the full startup lifecycle. With a stored session the activity finishes at once, as
     * sessionGate shows.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id)!!.setText(s)

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * Takes the next started activity off the shadow's queue and returns its class name, or null
     * if nothing was started. A second call reads a later launch.
     */
    private fun Activity.opened() = shadowOf(this).nextStartedActivity?.component?.className

    @Test fun createAccountNeedsEightCharactersThenOpensMain() {
        val a = login()
        // The toggle switches to create-account mode, which reveals the name field and relabels
        // the main button.
        a.click(R.id.btnToggle)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.inName)!!.visibility)
        assertEquals("Crear cuenta", a.text(R.id.btnPrimary))
        // corta12 has seven characters, one short of the minimum, so it is refused locally.
        // corta123 has eight and passes.
        a.type(R.id.inName, "Luis Pérez"); a.type(R.id.inEmail, "luis@correo.com"); a.type(R.id.inPass, "corta12")
        a.click(R.id.btnPrimary)
        assertEquals("La contraseña debe tener al menos 8 caracteres.", toast())
        a.type(R.id.inPass, "corta123")
        a.click(R.id.btnPrimary)
        idleUntil { a.isFinishing }
        assertEquals(MainActivity::class.java.name, a.opened())
        assertEquals("Luis Pérez", api("/me").getString("name"))
    }

    @Test fun emailLoginRefusesEmptyFieldsAndShowsTheServersTextForAWrongPassword() {
        // Clearing the session logs out locally, while the account stays on the server.
        signUp(); session.clear()
        val a = login()
        a.click(R.id.btnPrimary)
        assertEquals("Escribe tu correo y contraseña.", toast())
        a.type(R.id.inEmail, "ana@correo.com"); a.type(R.id.inPass, "otraclave")
        a.click(R.id.btnPrimary)
        // The wrong-password text comes back from the server, so the test waits for it. Afterwards
        // the button is enabled again and no session is stored.
        idleUntil { toast() == "Correo o contraseña incorrectos." }
        assertTrue(a.findViewById<View>(R.id.btnPrimary)!!.isEnabled)
        assertFalse(session.isLoggedIn())
        a.type(R.id.inPass, "secreta123")
        a.click(R.id.btnPrimary)
        idleUntil { a.isFinishing }
        assertEquals(MainActivity::class.java.name, a.opened())
        assertEquals("ana@correo.com", api("/me").getString("email"))
    }

    @Test fun googleAccountFromThePickerSignsIn() {
        val a = login()
        a.click(R.id.btnGoogle)
        // The sign-in intent is started asynchronously, so the test waits until one is queued
        // before taking it.
        idleUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", asked.component?.className)
        // The picker's answer carries the chosen account, and the app signs in with it.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, GoogleAccountPicker.pick("gabo@gmail.com"))
        idleUntil { a.isFinishing }
        assertEquals(MainActivity::class.java.name, a.opened())
        assertEquals("gabo@gmail.com", api("/me").getString("email"))
    }

    @Test fun cancelledPickerShowsNothingAndAFailureShowsItsStatus() {
        val a = login()
        // A cancel must show no toast, while status 7 shows its code. Both cases must hide the
        // spinner and leave the button usable for the next pass of the loop.
        for ((status, shown) in listOf(GoogleSignInStatusCodes.SIGN_IN_CANCELLED to null, 7 to "Google: error 7. Intenta de nuevo.")) {
            a.click(R.id.btnGoogle)
            idleUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED,
                GoogleAccountPicker.fail(status))
            assertEquals(shown, toast())
            assertEquals(View.GONE, a.findViewById<View>(R.id.loading)!!.visibility)
            assertTrue(a.findViewById<View>(R.id.btnGoogle)!!.isEnabled)
        }
        assertFalse(session.isLoggedIn())
    }

    @Test fun sessionGate() {
        // Without a session, MainActivity finishes immediately and opens LoginActivity.
        val noSession = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(noSession.isFinishing)
        assertEquals(LoginActivity::class.java.name, noSession.opened())
        signUp()
        val withSession = login()
        assertTrue(withSession.isFinishing)
        assertEquals(MainActivity::class.java.name, withSession.opened())
    }

    @Test fun homeLogOutAndA401SendTheUserToLogin() {
        signUp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { main.text(R.id.greeting).isNotEmpty() }
        main.click(R.id.logout)
        assertFalse(session.isLoggedIn())
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, main.opened())

        // A token the backend rejects makes the first request fail with 401. That clears the
        // stored token and sends the user back to login.
        session.token = "no-longer-valid"
        val stale = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { stale.isFinishing }
        assertNull(session.token)
        assertEquals(LoginActivity::class.java.name, stale.opened())
    }
}
