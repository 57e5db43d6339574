package com.ns.dcjh.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ns.dcjh.R

/**
 * Settings of the camera prompter: scroll speed (1–100) and text size (dp). Each move of a seek bar
 * is handed to the delegate at once, so the screen behind the dialog follows it.
 */
object CameraTipConfigDialog {
    private const val MIN_SIZE_DP = 12

    interface CameraTipConfigDialogDelegate {
        fun onChangeSize(size: Int)
        fun onChangeSpeed(speed: Int)
    }

    fun show(activity: Activity, speed: Int, size: Int, delegate: CameraTipConfigDialogDelegate) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_camera_tip_config, null)
        val tvSpeed = view.findViewById<TextView>(R.id.tvTipSpeed)!!
        val tvSize = view.findViewById<TextView>(R.id.tvTipSize)!!
        bindSeekBar(view.findViewById<SeekBar>(R.id.sbTipSpeed)!!, speed - 1) {
            tvSpeed.text = "滚动速度：${it + 1}"
            delegate.onChangeSpeed(it + 1)
        }
        bindSeekBar(view.findViewById<SeekBar>(R.id.sbTipSize)!!, size - MIN_SIZE_DP) {
            tvSize.text = "字体大小：${it + MIN_SIZE_DP}"
            delegate.onChangeSize(it + MIN_SIZE_DP)
        }
        tvSpeed.text = "滚动速度：$speed"
        tvSize.text = "字体大小：$size"
        AlertDialog.Builder(activity)
            .setTitle("提词设置")
            .setView(view)
            .setPositiveButton("确定", null)
            .show()
    }

    private fun bindSeekBar(seekBar: SeekBar, progress: Int, onChange: (Int) -> Unit) {
        seekBar.progress = progress
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = onChange(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
