/*
 * Shows a form for registering a vehicle and posts it to the server. Vehicle type and usage come
 * from fixed lists, while brands and models are fetched from the catalog endpoints, with models
 * reloaded each time the brand changes. Each spinner's position indexes a parallel list, so the
 * selection maps back to an id or code. Saving checks the plate, builds a JSON body that leaves
 * out unset optional fields, and closes the screen with an OK result on success.
 */
package com.brarebex.losolivoscliente.ui

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brarebex.losolivoscliente.data.ApiClient
import com.brarebex.losolivoscliente.data.ApiException
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.ActivityAddVehicleBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

class AddVehicleActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAddVehicleBinding
    private lateinit var api: ApiClient

    /**
     * The first of each pair is the code sent to the server, the second is the spinner label;
     * spinner positions index this list, so its order fixes the mapping.
     */
    private val types = listOf(
        "auto" to "Auto",
        "camioneta" to "Camioneta mediana",
        "camioneta_grande" to "Camioneta grande",
        "camioneta_xl" to "Camioneta XL",
    )
    private val usages = listOf("particular" to "Particular", "taxi" to "Taxi")

    /**
     * These mirror the brand and model spinner adapters item for item; index 0 is always the
     * placeholder with id 0, meaning unspecified.
     */
    private val brands = mutableListOf<Pair<Int, String>>()
    private val models = mutableListOf<Pair<Int, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = ApiClient(Session(this))
        binding = ActivityAddVehicleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.spType.adapter = adapter(types.map { it.second })
        binding.spUsage.adapter = adapter(usages.map { it.second })
        // Seeding the placeholders lets brand and model positions resolve to id 0 before the
        // catalog arrives or if it never does.
        setBrands(listOf(0 to "(Sin especificar)"))
        setModels(listOf(0 to "(Sin especificar)"))

        binding.spBrand.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // Id 0, or a position outside the list, resets the models to the placeholder
                // instead of fetching.
                val bid = brands.getOrNull(pos)?.first ?: 0
                if (bid > 0) loadModels(bid) else setModels(listOf(0 to "(Sin especificar)"))
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }

        binding.btnSave.setOnClickListener { save() }
        loadBrands()
    }

    private fun adapter(items: List<String>) =
        ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items)

    private fun setBrands(list: List<Pair<Int, String>>) {
        brands.clear(); brands.addAll(list)
        binding.spBrand.adapter = adapter(list.map { it.second })
    }

    private fun setModels(list: List<Pair<Int, String>>) {
        models.clear(); models.addAll(list)
        binding.spModel.adapter = adapter(list.map { it.second })
    }

    private fun loadBrands() {
        lifecycleScope.launch {
            try {
                val r = api.get("/catalog/brands")
                // A response without a brands array leaves the placeholder-only list in place.
                val arr = r.optJSONArray("brands") ?: return@launch
                val list = mutableListOf(0 to "(Sin especificar)")
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    list.add(o.optInt("id") to o.optString("name"))
                }
                setBrands(list)
            } catch (e: Exception) { /* catálogo opcional */ }
        }
    }

    private fun loadModels(brandId: Int) {
        // Clears the previous brand's models first, so a failed fetch leaves none of them to pick.
        setModels(listOf(0 to "(Sin especificar)"))
        lifecycleScope.launch {
            try {
                val r = api.get("/catalog/models", query = mapOf("brand_id" to brandId.toString()))
                val arr = r.optJSONArray("models") ?: return@launch
                val list = mutableListOf(0 to "(Sin especificar)")
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    list.add(o.optInt("id") to o.optString("name"))
                }
                setModels(list)
            } catch (e: Exception) { }
        }
    }

    /**
     * Optional fields are omitted rather than sent empty: brand or model id 0 (the placeholder)
     * and a blank color are skipped, so a form with only a plate sends plate, type and usage.
     */
    private fun save() {
        val plate = binding.inPlate.text.toString().trim()
        if (plate.isBlank()) {
            Toast.makeText(this, "Escribe la placa.", Toast.LENGTH_SHORT).show(); return
        }
        // The type and usage lists always have items and their spinners use these same lists, so
        // the selected position is expected to index them directly.
        val body = JSONObject()
            .put("license_plate", plate)
            .put("vehicle_type", types[binding.spType.selectedItemPosition].first)
            .put("usage_type", usages[binding.spUsage.selectedItemPosition].first)

        brands.getOrNull(binding.spBrand.selectedItemPosition)?.first?.let {
            if (it > 0) body.put("brand_id", it)
        }
        models.getOrNull(binding.spModel.selectedItemPosition)?.first?.let {
            if (it > 0) body.put("model_id", it)
        }
        binding.inColor.text.toString().trim().let { if (it.isNotBlank()) body.put("color", it) }

        // Disabling the button before the request starts blocks a second submit while this one is
        // pending.
        setLoading(true)
        lifecycleScope.launch {
            try {
                api.post("/me/vehicles", body, auth = true)
                Toast.makeText(this@AddVehicleActivity, "¡Vehículo registrado! 🚗", Toast.LENGTH_SHORT).show()
                // Tells the launching activity that a vehicle was added.
                setResult(RESULT_OK)
                finish()
            } catch (e: ApiException) {
                // ApiException is caught before the general Exception, so it shows the message it
                // carries; any other failure is reported as a connection problem.
                setLoading(false)
                Toast.makeText(this@AddVehicleActivity, e.message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                setLoading(false)
                Toast.makeText(this@AddVehicleActivity, "Sin conexión. Reintenta.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Shows the progress indicator and disables save together, so the two always change in step.
     */
    private fun setLoading(on: Boolean) {
        binding.loading.visibility = if (on) View.VISIBLE else View.GONE
        binding.btnSave.isEnabled = !on
    }
}
