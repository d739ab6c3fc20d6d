package com.brarebex.losolivoscliente.data

import org.json.JSONObject

/** What GET /home answers: who the user is, walk-in room now, the first vehicle and the plan. */
data class Home(
    val me: Me,
    val walkinAvailable: Boolean,
    val walkinReason: String,
    val vehicle: Vehicle?,
    val service: Service?,
    /** Null without an active plan. */
    val washesLeftWeek: Int?,
    /** Null when there is no upcoming appointment. */
    val nextAppointment: String?,
) {
    data class Me(val name: String)

    data class Service(val id: Int, val name: String, val durationMin: Int, val price: Double)

    companion object {
        fun from(o: JSONObject): Home {
            val me = o.optJSONObject("me") ?: JSONObject()
            val s = o.optJSONObject("service")
            return Home(
                me = Me(me.optString("name")),
                walkinAvailable = o.optBoolean("walkin_available"),
                walkinReason = o.optString("walkin_reason"),
                vehicle = o.optJSONObject("vehicle")?.let { Vehicle.from(it) },
                service = s?.let { Service(it.optInt("id"), it.optString("name"), it.optInt("duration_min"), it.optDouble("price", 0.0)) },
                washesLeftWeek = if (o.isNull("washes_left_week")) null else o.optInt("washes_left_week"),
                nextAppointment = if (o.isNull("next_appointment")) null else o.optString("next_appointment"),
            )
        }
    }
}

/** A vehicle of the user, under the keys that /me/vehicles and /home use. */
data class Vehicle(val id: Int, val title: String, val plate: String, val usageType: String) {
    companion object {
        fun from(o: JSONObject) =
            Vehicle(o.optInt("id"), o.optString("title"), o.optString("license_plate"), o.optString("usage_type"))
    }
}
