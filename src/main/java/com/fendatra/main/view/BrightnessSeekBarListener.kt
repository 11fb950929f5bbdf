/*
 * Sends progress to the listener only when a touch on the bar ends, so one drag reports one value
 * and progress set from code reports none.
 */
package com.fendatra.main.view

import android.widget.SeekBar

/**
 * Reports the brightness when the user lets go of the bar.
 */
class BrightnessSeekBarListener(private val listener: OnBrightChangeListener) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        listener.onValueChange(seekBar.progress)
    }
}
