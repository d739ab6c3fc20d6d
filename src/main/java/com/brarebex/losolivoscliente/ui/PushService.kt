/*
 * Bridges Firebase Cloud Messaging into the app: new tokens go to Push.postToken, and each
 * incoming message is reduced to a title and body and shown through Push.showNotification.
 */
package com.brarebex.losolivoscliente.ui

import com.brarebex.losolivoscliente.data.Push
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Recibe tokens y notificaciones de Firebase. */
class PushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // FCM nos dio un token nuevo: lo registramos.
        Push.postToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Notification fields win over data fields; title falls back to a fixed name and body to
        // an empty string.
        val title = message.notification?.title
            ?: message.data["title"] ?: "Mi Negocio"
        val body = message.notification?.body
            ?: message.data["body"] ?: ""
        // A data-only message with a blank body is dropped, but a notification payload is shown
        // even when its body is empty.
        if (body.isNotBlank() || message.notification != null) {
            Push.showNotification(applicationContext, title, body)
        }
    }
}
