package com.valvovia.smartremote.remotecontrol.cast.act

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import ids.ViewIds
import binding.LayoutBinder

open class BaseActivity : AppCompatActivity() {

    private var contentLayout: FrameLayout? = null
    private var contentContainer: FrameLayout? = null
    lateinit var viewBinding: LayoutBinder
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        viewBinding = LayoutBinder(this)
        setContentView(viewBinding.rootView())
    }

    /**
     * Override setContentView to inject your layout into the frame in the base layout
     */
    override fun setContentView(layoutResID: Int) {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Find the main content container in the base layout
        contentLayout = findViewById(ViewIds.contentFrame)
        // The same frame is held in both fields.
        contentContainer = contentLayout

        // Inflate and add your layout into the container
        contentContainer?.apply {
            // Cleared first so that repeated calls replace the layout instead of stacking it.
            removeAllViews()
            // Inflated without a parent, so the root layout_* attributes of the inflated layout
            // are not applied.
            addView(inflater.inflate(layoutResID, null))
        }
    }
}
