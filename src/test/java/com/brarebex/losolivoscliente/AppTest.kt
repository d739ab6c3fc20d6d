package com.brarebex.losolivoscliente

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.Session
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Starts the backend stand-in (stubs/backend.py) on a free port for each test and points api.base at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var backend: Process? = null
    val ctx: Context get() = RuntimeEnvironment.getApplication()
    val session get() = Session(ctx)

    /** What the main thread let escape, as a coroutine reports it: on a phone it ends the app. */
    private var crash: Throwable? = null

    @Before fun start() {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        startBackend()
    }

    @After fun stop() { backend?.destroy() }

    @After fun noCrash() { crash?.let { throw it } }

    /** Open round the clock by default, so that walk-in room and windows don't hang on the hour. */
    fun startBackend(vararg args: String) {
        stop()
        val p = ProcessBuilder(listOf("python3", "stubs/backend.py", "--port", "0", "--open", "0", "--close", "24") + args)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        backend = p
        System.setProperty("api.base", "http://127.0.0.1:${p.inputStream.bufferedReader().readLine()}/carwash/api/v1")
    }

    /** Runs the main looper until [done] holds: answers from Dispatchers.IO arrive through it. */
    fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun api(path: String, body: JSONObject? = null): JSONObject = runBlocking {
        val api = ApiClient(session)
        if (body == null) api.get(path, auth = true) else api.post(path, body, auth = true)
    }

    /** Signs up through the backend and keeps the session, as LoginActivity does. */
    fun signUp(email: String = "ana@correo.com", name: String = "Ana María") {
        session.token = runBlocking {
            ApiClient(session).post("/auth/register", JSONObject().put("email", email).put("password", "secreta123").put("name", name))
        }.getString("token")
    }

    fun addVehicle(plate: String = "AB123CD", usage: String = "particular") = api("/me/vehicles",
        JSONObject().put("license_plate", plate).put("vehicle_type", "auto").put("usage_type", usage)).getJSONObject("vehicle")

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps the latest dialog's positive button; its listener runs from the main looper. */
    fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialogText(): String = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun Activity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()
}
