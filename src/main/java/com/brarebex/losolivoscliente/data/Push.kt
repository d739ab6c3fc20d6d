/*
 * Gets this device's Firebase Cloud Messaging token, sends it to the backend under the stored
 * session, and turns incoming messages into system notifications. registerToken makes sure a
 * FirebaseApp exists before it asks for the token, then passes the token to postToken, which can
 * also be called directly with a new token. postToken does nothing without a logged-in session, so
 * a token obtained before login is not sent.
 */
package com.brarebex.losolivoscliente.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brarebex.losolivoscliente.R
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Firebase push: the device token goes to the backend, and messages become notifications. */
object Push {
    private const val CHANNEL = "avisos"
    /**
     * Incremented before each notify, so every notification in this process gets a new id (1, 2,
     * …) and none replaces an earlier one.
     */
    private var lastId = 0

    fun registerToken(context: Context) {
        val app = context.applicationContext
        // FirebaseInitProvider does this at start; where no provider ran, it is done here.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // The token arrives asynchronously; a failed lookup has no listener, so nothing is sent
        // then.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { postToken(app, it) }
    }

    /** Sent outside any screen's scope, so leaving the screen does not cancel it. */
    fun postToken(context: Context, token: String) {
        val session = Session(context)
        if (!session.isLoggedIn()) return
        CoroutineScope(Dispatchers.IO).launch {
            // runCatching drops any failure, a network error or an ApiException alike, so a
            // rejected token is not retried here.
            runCatching { ApiClient(session).post("/me/push-token", JSONObject().put("token", token), auth = true) }
        }
    }

    fun showNotification(context: Context, title: String, body: String) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL, "Avisos", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens the app's launch activity.
        val open = PendingIntent.getActivity(context, 0,
            context.packageManager.getLaunchIntentForPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val n = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        nm.notify(++lastId, n)
    }
}
