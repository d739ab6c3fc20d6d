/*
 * Hosts the signed-in screens: a bottom navigation bar swaps one fragment at a time into the
 * container, and the push token is registered on start. onCreate first redirects to LoginActivity
 * when Session reports no login, so everything after that assumes a session. Every tab change runs
 * the same listener, whether it comes from a tap, the initial selection or goTo, and that listener
 * builds a new fragment and replaces the current one.
 */
package com.brarebex.losolivoscliente.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brarebex.losolivoscliente.R
import com.brarebex.losolivoscliente.data.Push
import com.brarebex.losolivoscliente.data.Session
import com.brarebex.losolivoscliente.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    private lateinit var mainBinding: ActivityMainBinding

    /**
     * The result is ignored, so the token is registered whether or not the permission was granted.
     */
    private val notifPerm = registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
        Push.registerToken(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!Session(this).isLoggedIn()) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }

        mainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mainBinding.root)

        // Each selection creates a fresh fragment, so tab state is not kept between switches.
        // Unknown ids fall back to HomeFragment, and returning true marks the item as selected.
        mainBinding.nav.setOnItemSelectedListener { item ->
            val f: Fragment = when (item.itemId) {
                R.id.tab_book -> BookFragment()
                R.id.tab_carnet -> CarnetFragment()
                R.id.tab_profile -> ProfileFragment()
                else -> HomeFragment()
            }
            show(f); true
        }
        // On first launch, setting the item fires the listener to show HomeFragment. After
        // recreation the fragment manager restores the previous fragment, so this step is skipped.
        if (savedInstanceState == null) mainBinding.nav.selectedItemId = R.id.tab_home

        // Notificaciones push: registra el token (pide permiso en Android 13+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notifPerm.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            Push.registerToken(this)
        }
    }

    private fun show(f: Fragment) {
        // No back stack entry is added, so Back leaves the activity instead of stepping through
        // earlier tabs.
        supportFragmentManager.beginTransaction().replace(R.id.container, f).commit()
    }

    /** Cambia la pestaña seleccionada. */
    fun goTo(itemId: Int) { mainBinding.nav.selectedItemId = itemId }
}
