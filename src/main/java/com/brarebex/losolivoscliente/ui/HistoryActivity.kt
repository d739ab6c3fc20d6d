/*
 * Fetches history entries from the API and shows each one as a card in a vertical list. onCreate
 * builds the ApiClient from a Session and inflates the layout, then calls load once. load fetches
 * in a coroutine tied to the activity lifecycle, and card builds each entry's view in code. A
 * missing or empty array shows the empty view instead, and any failure is reported in a toast.
 */
package com.brarebex.losolivoscliente.ui

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.ActivityHistoryBinding

import kotlinx.coroutines.launch

import org.json.JSONObject

class HistoryActivity : AppCompatActivity() {

    private lateinit var api: ApiClient
    private lateinit var binding: ActivityHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = ApiClient(Session(this))
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        load()
    }

    /**
     * Converts dp to pixels using screen density, truncating the result; at density 2.0, 16.dp()
     * gives 32 px.
     */
    private fun Int.dp() = (this * resources.displayMetrics.density).toInt()

    private fun load() {
        binding.loading.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val d = api.get("/history", true)
                val arr = d.optJSONArray("history")
                // A missing "history" key and an empty array are handled the same way: the empty
                // view is shown and no cards are added.
                if (arr == null || arr.length() == 0) {
                    binding.empty.visibility = View.VISIBLE
                } else {
                    for (i in 0 until arr.length()) binding.list.addView(card(arr.getJSONObject(i)))
                }
            } catch (e: ApiException) { toast(e.message)
            } catch (e: Exception) { toast("Sin conexión.") }
            finally { binding.loading.visibility = View.GONE }
        }
    }

    private fun card(o: JSONObject): View {
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(16.dp(), 14.dp(), 16.dp(), 14.dp())
        }
        val t = TextView(this).apply {
            // A blank service falls back to "Lavado". A missing plate gives an empty string, so
            // the title then ends with " · ".
            text = "${o.optString("service").ifBlank { "Lavado" }} · ${o.optString("plate")}"
            setTypeface(typeface, Typeface.BOLD)
            textSize = 15f
            setTextColor(ContextCompat.getColor(this@HistoryActivity, R.color.ink))
        }
        box.addView(t)
        val d = TextView(this).apply {
            // Keeps at most the first 16 characters of "start"; shorter values are shown whole,
            // and a missing key shows an empty line.
            text = o.optString("start").take(16)
            textSize = 12.5f
            setTextColor(ContextCompat.getColor(this@HistoryActivity, R.color.muted))
        }
        box.addView(d)
        // Uses LinearLayout params with a bottom margin, which spaces the stacked cards apart.
        box.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { bottomMargin = 10.dp() }
        return box
    }

    private fun toast(m: String?) {
        // An exception with a null message falls back to the generic error text.
        Toast.makeText(this, m ?: "Ocurrió un error.", Toast.LENGTH_LONG).show()
    }
}
