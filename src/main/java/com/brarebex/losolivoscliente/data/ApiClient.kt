package com.brarebex.losolivoscliente.data

import com.brarebex.losolivoscliente.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * JSON client of the backend. The base is the setting `api.base` (a Java system property), else
 * BuildConfig.API_BASE. Requests run on Dispatchers.IO, so screens call it from the main thread.
 * A non-2xx answer throws ApiException with the answer's "error" text; a failed connection throws
 * its IOException.
 */
class ApiClient(private val session: Session) {

    suspend fun get(path: String, auth: Boolean = false, query: Map<String, String> = emptyMap()): JSONObject {
        val qs = query.entries.joinToString("&") { (k, v) -> "${enc(k)}=${enc(v)}" }
        return call("GET", if (qs.isEmpty()) path else "$path?$qs", null, auth)
    }

    suspend fun post(path: String, body: JSONObject = JSONObject(), auth: Boolean = false): JSONObject =
        call("POST", path, body, auth)

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private suspend fun call(method: String, path: String, body: JSONObject?, auth: Boolean): JSONObject =
        withContext(Dispatchers.IO) {
            val base = System.getProperty("api.base") ?: BuildConfig.API_BASE
            val conn = URL(base + path).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.setRequestProperty("Accept", "application/json")
                if (auth) session.token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val status = conn.responseCode
                val ok = status in 200..299
                val text = (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }
                val json = if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
                if (!ok) throw ApiException(status, json.optString("error").ifBlank { "Error $status" })
                json
            } finally {
                conn.disconnect()
            }
        }
}
