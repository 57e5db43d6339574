/*
 * Records a video with CameraX while a tip text scrolls over the preview, and joins the pieces
 * into one file when the user finishes. startCamera binds a preview and a new Recorder-backed
 * VideoCapture. A record press starts a three-second countdown before startRecordingNext. The
 * VideoRecordEvent callbacks then drive isRecording, the seconds timer and the auto-scroll. On
 * Finalize, finishType picks the outcome: merge and copy, keep the piece and continue, or delete.
 * Any code that ends a recording must set finishType first. The companion start checks permissions
 * before it launches the screen.
 */
package com.ns.dcjh.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Surface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableLong
import androidx.lifecycle.lifecycleScope
import com.luck.picture.lib.utils.DensityUtil
import com.luck.picture.lib.utils.ToastUtils
import com.ns.dcjh.R
import com.ns.dcjh.base.BaseActivity
import com.ns.dcjh.base.BaseNextActivity
import com.ns.dcjh.databinding.ActivityCameraBinding
import com.ns.dcjh.dialog.CameraTipConfigDialog
import com.ns.dcjh.utils.DisplayUtil
import com.ns.dcjh.utils.FileUtilsNext
import com.ns.dcjh.utils.IntentUtils
import com.ns.dcjh.utils.showDialog
import java.io.File
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.ns.dcjh.utils.VideoMergerNext

class CameraActivity : BaseNextActivity<ActivityCameraBinding>() {

    private var cameraProvider: ProcessCameraProvider? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var currentRecording: Recording? = null
    /**
     * Starts on the front lens; onSwitchCameraButtonClick toggles it and startCamera reads it on
     * the next bind.
     */
    private var lensFacing = CameraSelector.LENS_FACING_FRONT

    /**
     * Set only from the Start, Resume and Pause events and by releaseRecording. A non-null
     * currentRecording with this false means the recording is paused.
     */
    var isRecording = ObservableBoolean()
    /**
     * File Uri of the current piece, replaced by each call to the create*OutputOptions methods, so
     * it always names the newest piece.
     */
    private var outputUri: Uri? = null

    /**
     * Whole seconds counted by timerRunnable; releaseTimer puts it back to 0.
     */
    var curRecordTime = ObservableLong(0L)
    val tipStr: String? by lazy { intent.getStringExtra("tipStr") }

    /**
     * Tip text size in pixels. initView sets it to 20dp, and setTxt converts between dp and px for
     * the dialog.
     */
    var infoSize = ObservableInt(0)

    /**
     * Segments recorded so far, in order. Every camera switch or trip to the background adds one
     * that holds data, and the list is merged on finish.
     */
    private var tempVideoList = mutableListOf<Uri>()
    /**
     * OnlyForRecord marks a continuation piece, whose Start event leaves the timer and scroll
     * running as they are.
     */
    private var startType = StartType.Default
    /**
     * Read only inside the Finalize event, so its value at that moment decides what happens to the
     * piece. DELETE_VIDEO is the starting value.
     */
    private var finishType = FinishType.DELETE_VIDEO
    private var tempUri: Uri? = null
    /**
     * True from the start of notifyMediaStore until the merge reports completion or an error.
     */
    var copyDoing = ObservableBoolean(false)

    private var timerHandler: Handler? = null
    /**
     * Reposts itself every 1000 ms until releaseTimer removes it, but adds a second only while
     * isRecording is true. A pause therefore freezes the shown time without stopping the loop.
     */
    private var timerRunnable = object : Runnable {
        override fun run() {
            if (isRecording.get()) {
                curRecordTime.set(curRecordTime.get() + 1)
            }
            timerHandler?.postDelayed(this, 1000)
        }
    }

    private var scrollJob: Job? = null
    /**
     * Kept within 1..100 by setSpeed. Each 33 ms tick scrolls scrollSpeed / 10 pixels with integer
     * division. At 15 that is 1 px per tick, about 30 px a second. At 100 it is 10 px per tick,
     * and any speed below 10 gives 0, so the text stands still.
     */
    private var scrollSpeed = 15
    val autoScrolling = ObservableBoolean(false)
    var countTime = ObservableInt(0)
    /**
     * Countdown length in milliseconds, used by both countdowns in onRecordButtonClick.
     */
    val countTimeNumber = 3000L

    override fun initView() {
        mDatabind.context = this
        infoSize.set(DensityUtil.dip2px(this, 20f))

        // Returning true for DONE consumes the action after the keyboard is hidden and the field
        // is disabled. Other actions fall through to the default handling.
        mDatabind.tvTip.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    hideSoftKeyboard()
                    true
                }

                else -> false
            }
        }

        mDatabind.previewView.apply {
            scaleType = PreviewView.ScaleType.FIT_CENTER
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }
    }

    /**
     * Posted to previewView so its display is attached when the rotation is read. Each call builds
     * a new Preview, Recorder and VideoCapture for the current lensFacing. unbindAll then releases
     * the old use cases, which finalizes any recording on the old VideoCapture. That Finalize is
     * what onSwitchCameraButtonClick and onPause rely on.
     */
    private fun startCamera() {
        mDatabind.previewView.post {
            // The provider arrives as a future. The listener runs on the main executor, so the
            // bind and the field writes happen on the main thread.
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            cameraProviderFuture.addListener({
                try {
                    cameraProvider = cameraProviderFuture.get()

                    val preview = Preview.Builder()
                        .setTargetRotation(mDatabind.previewView.display?.rotation ?: Surface.ROTATION_0)
                        .build()
                        .also {
                            it.setSurfaceProvider(mDatabind.previewView.surfaceProvider)
                        }

                    val cameraSelector = CameraSelector.Builder()
                        .requireLensFacing(lensFacing)
                        .build()

                    // 创建录制器
                    val recorder = Recorder.Builder()
                        // 设置视频质量
                        .setQualitySelector(
                            QualitySelector.from(
                                Quality.FHD,
                                FallbackStrategy.lowerQualityOrHigherThan(Quality.FHD)
                            )
                        )
                        .build()

                    // Replaces the previous VideoCapture; startRecordingNext always records
                    // through the one bound last.
                    videoCapture = VideoCapture.Builder<Recorder>(recorder).build()

                    cameraProvider?.unbindAll()
                    cameraProvider?.bindToLifecycle(this, cameraSelector, preview, videoCapture)
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    // No camera with the requested lens facing: the screen stays up without a preview.
                    e.printStackTrace()
                }
            }, ContextCompat.getMainExecutor(this))
        }
    }

    /**
     * Only asks CameraX to pause. isRecording turns false later, when the Pause event arrives.
     */
    private fun pauseRecording() {
        if (!isRecording.get()) return
        try {
            currentRecording?.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only while isRecording is false; the flag turns true again through the Resume event.
     */
    private fun resumeRecording() {
        if (isRecording.get()) return
        try {
            currentRecording?.resume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * stop() makes the Finalize event arrive later, after currentRecording is already null, so the
     * Finalize branches see no recording. The timer is also cleared here. With no recording, only
     * the flag and timer are reset.
     */
    private fun releaseRecording() {
        currentRecording?.stop()
        isRecording.set(false)
        currentRecording = null
        releaseTimer()
    }

    /** Adds the finished segment to the merge list; one that ended before any data was written has no file. */
    private fun keepSegment() {
        // File.length() gives 0 for a missing file, so an empty or never-created piece is left out
        // of the merge.
        outputUri?.takeIf { File(it.path!!).length() > 0 }?.let { tempVideoList.add(it) }
    }

    override fun onPause() {
        super.onPause()
        // The pause comes before the unbind, so the flag is normally false by the time Finalize
        // checks it.
        if (isRecording.get()) {
            pauseRecording()
        }
        // Releases the camera while in the background, and onResume binds it again. The unbind
        // finalizes the recording, so unless the screen is closing its segment is kept as after a
        // camera switch.
        if (currentRecording != null && !isFinishing) finishType = FinishType.SAVE_TEMP_VIDEO
        cameraProvider?.unbindAll()
    }

    override fun onResume() {
        super.onResume()
        // Runs on first show and on every return, binding the camera again after onPause released
        // it.
        startCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Finishes any recording before the final unbind; its Finalize then follows whatever
        // finishType holds.
        releaseRecording()
        cameraProvider?.unbindAll()
    }

    @SuppressLint("MissingPermission")
    private fun startRecordingNext() {
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ToastUtils.showToast(this, "未授权音频录制权限")
            return
        }
        val outputOptions = createOutputOptions()
        if (outputOptions == null) {
            ToastUtils.showToast(this, "创建输出文件失败")
            return
        }

        val recording = videoCapture?.output
            ?.prepareRecording(this, outputOptions)
            ?.withAudioEnabled()
            ?.start(ContextCompat.getMainExecutor(this)) { recordEvent ->
                when (recordEvent) {
                    is VideoRecordEvent.Start -> {
                        hideSoftKeyboard()
                        isRecording.set(true)
                        // A continuation piece after a camera switch: the timer and scroll were
                        // never stopped, so restarting them would reset the scroll position.
                        if (startType == StartType.OnlyForRecord) return@start
                        // Does nothing if the handler already exists, so the count goes on across
                        // pieces.
                        startTimer()
                        startAutoScroll()
                    }

                    is VideoRecordEvent.Resume -> {
                        hideSoftKeyboard()
                        isRecording.set(true)
                        // Restarting the scroll also steps it back 30dp, as on first start.
                        resumeAutoScroll()
                    }

                    is VideoRecordEvent.Pause -> {
                        isRecording.set(false)
                        pauseAutoScroll()
                    }

                    is VideoRecordEvent.Finalize -> {
                        when (finishType) {
                            // The last piece is added before merging, so the merge gets every
                            // piece in recording order.
                            FinishType.SYNC_ALBUM -> {
                                releaseRecording()
                                stopAutoScroll()
                                keepSegment()
                                notifyMediaStore()
                            }

                            // The piece ended because of an unbind (switch or background). If it
                            // was still recording, a new piece starts at once on the newly bound
                            // camera. If paused, currentRecording is cleared, and the next record
                            // press starts a fresh recording with a countdown.
                            FinishType.SAVE_TEMP_VIDEO -> {
                                currentRecording?.stop()
                                keepSegment()
                                // Reset so a later Finalize with no explicit action falls into the
                                // empty branch.
                                finishType = FinishType.DEFAULT
                                if (isRecording.get()) {
                                    startType = StartType.OnlyForRecord
                                    startRecordingNext()
                                } else {
                                    currentRecording = null
                                }
                            }

                            // Because this is the starting value, a recording ended by back or
                            // onDestroy before any switch or trip to the background also lands
                            // here, and its file is deleted.
                            FinishType.DELETE_VIDEO -> {
                                releaseRecording()
                                stopAutoScroll()
                                tempVideoList.clear()
                                FileUtilsNext.deleteVideoFile(outputUri)
                            }

                            else -> {}
                        }
                    }

                    else -> {}
                }
            }
        // prepareRecording never ran because videoCapture was still null, so no recording exists.
        if (recording == null) {
            ToastUtils.showToast(this, "视频捕获未初始化")
            return
        }
        currentRecording = recording
    }

    private fun createOutputOptions(): FileOutputOptions? {
        // On Android Q and later the file goes to the app's own Movies folder; earlier versions
        // use the public Movies folder. Both return file-based options.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createMediaStoreOutputOptions()
        } else {
            createLegacyFileOutputOptions()
        }
    }

    private fun createMediaStoreOutputOptions(): FileOutputOptions? {
        // Null when external storage is unavailable, which makes the caller show the failure
        // toast.
        val dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        dir?.mkdirs()
        if (dir != null) {
            tempUri = File(dir, "video_${System.currentTimeMillis()}_temp.mp4").toUri()
            val file = File(dir, "video_${System.currentTimeMillis()}.mp4")
            outputUri = file.toUri()
            return FileOutputOptions.Builder(file).build()
        }
        return null
    }


    private fun createLegacyFileOutputOptions(): FileOutputOptions? {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)

        // Returns null only when the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }

        tempUri = File(dir, "video_${System.currentTimeMillis()}_temp.mp4").toUri()
        val file = File(dir, "video_${System.currentTimeMillis()}.mp4")
        outputUri = file.toUri()
        return FileOutputOptions.Builder(file).build()
    }

    /**
     * Merges tempVideoList on the main scope and hands the result to FileUtilsNext. Either outcome
     * shows a dialog whose confirm closes the screen, and clears copyDoing.
     */
    private fun notifyMediaStore() {
        copyDoing.set(true)
        lifecycleScope.launch(Dispatchers.Main) {
            val videoMerger = VideoMergerNext(this@CameraActivity)
            videoMerger.mergeVideosWithProgress(
                tempVideoList,  // 视频文件列表
                object : VideoMergerNext.Listener {
                    override fun onCompleted(outputFile: File) {
                        FileUtilsNext.copyVideoToPublicDirectory(this@CameraActivity, outputFile)
                        showDialog(this@CameraActivity, "录制已完成，请自行前往相册查看", false) { _, _ ->
                            finish()
                        }
                        copyDoing.set(false)
                    }

                    override fun onError(exception: Exception) {
                        showDialog(
                            this@CameraActivity,
                            "视频合成失败:${exception.message}", false
                        ) { _, _ ->
                            finish()
                        }
                        copyDoing.set(false)
                    }
                })
        }
    }

    private fun startTimer() {
        // A single handler per recording. The first tick comes one second after start, and a
        // second call does nothing until releaseTimer clears the handler.
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
            timerHandler?.postDelayed(timerRunnable, 1000)
        }
    }

    private fun releaseTimer() {
        timerHandler?.removeCallbacks(timerRunnable)
        timerHandler = null
        curRecordTime.set(0L)
    }

    /**
     * Cancels any earlier loop so two never run at once. It first scrolls back 30dp (90 px at
     * density 3) to show the text just read, then scrolls every 33 ms until the job is cancelled.
     */
    private fun startAutoScroll() {
        scrollJob?.cancel()
        autoScrolling.set(true)
        val offset = DensityUtil.dip2px(this, 30f)
        mDatabind.scrollView.scrollBy(0, -offset)
        scrollJob = lifecycleScope.launch(Dispatchers.Main) {
            while (isActive) {
                mDatabind.scrollView.scrollBy(0, scrollSpeed / 10)
                delay(33L)
            }
        }
    }

    /**
     * Public entry used by the settings dialog; setSpeed does the range check.
     */
    fun changeAutoScrollSpeed(speed: Int) {
        setSpeed(speed)
    }

    /**
     * 设置滚动速度 (1-100)
     */
    private fun setSpeed(speed: Int) {
        scrollSpeed = speed.coerceIn(1, 100)
    }

    /**
     * Leaves the text where it is; stopAutoScroll also returns it to the top.
     */
    private fun stopScroll() {
        scrollJob?.cancel()
        scrollJob = null
    }

    private fun pauseAutoScroll() {
        stopScroll()
    }

    private fun resumeAutoScroll() {
        startAutoScroll()
    }

    private fun stopAutoScroll() {
        stopScroll()
        mDatabind.scrollView.scrollTo(0, 0)
        autoScrolling.set(false)
    }

    /**
     * Three states: no recording starts a countdown then startRecordingNext, recording pauses at
     * once, and paused counts down then resumes.
     */
    fun onRecordButtonClick() {
        // A press during the countdown is ignored, so only one countdown starts the recording.
        if (countTime.get() > 0) return
        startType = StartType.Default
        if (currentRecording == null) {
            object : CountDownTimer(countTimeNumber, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // CountDownTimer ticks at about 3000, 2000 and 1000 ms left. For example (2999
                    // - 1) / 1000 = 2 and (999 - 1) / 1000 = 0, so the display reads 3, 2, 1, and
                    // onFinish sets 0.
                    val seconds = (millisUntilFinished - 1) / 1000
                    countTime.set(seconds.toInt() + 1) // +1 让显示从 3 开始
                }

                override fun onFinish() {
                    countTime.set(0)
                    startRecordingNext()
                }
            }.start()
        } else if (isRecording.get()) {
            pauseRecording()
        } else {
            object : CountDownTimer(countTimeNumber, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = (millisUntilFinished - 1) / 1000
                    countTime.set(seconds.toInt() + 1) // +1 让显示从 3 开始
                }

                override fun onFinish() {
                    countTime.set(0)
                    resumeRecording()
                }
            }.start()
        }
    }


    fun onBackButtonClick() {
        // Leaving after confirmation finalizes with whatever finishType holds at that moment.
        showDialog(this, "是否确认退出？") { _, _ ->
            releaseRecording()
            stopAutoScroll()
            finish()
        }
    }

    fun onDeleteButtonClick() {
        showDialog(this, "是否确认重新录制？") { _, _ ->
            clearCache()
        }
    }

    /**
     * Resets to the first-recording state, so the next press starts a fresh recording with timer
     * and scroll.
     */
    private fun clearCache() {
        startType = StartType.Default
        // DELETE_VIDEO is set before stopping so the Finalize event also clears the segment list.
        // With no recording (after a switch while paused) no Finalize comes, so the list and the
        // scroll are cleared here.
        finishType = FinishType.DELETE_VIDEO
        releaseRecording()
        stopAutoScroll()
        tempVideoList.clear()
        FileUtilsNext.deleteVideoFile(outputUri)
        ToastUtils.showToast(this, "视频已删除")
    }


    /**
     * SYNC_ALBUM is set before releaseRecording, so the Finalize it causes merges the pieces. With
     * no recording and an empty list, nothing is merged.
     */
    fun onFinishButtonClick() {
        finishType = FinishType.SYNC_ALBUM
        // With no recording (after a switch while paused) no Finalize comes, so the segments merge here.
        if (currentRecording == null && tempVideoList.isNotEmpty()) {
            stopAutoScroll()
            notifyMediaStore()
        }
        releaseRecording()
    }


    fun onSettingButtonClick() {
        setTxt()
    }

    /**
     * The dialog gets the current speed and the text size in dp. Size changes come back in dp and
     * are stored in px, and only a different value is written.
     */
    private fun setTxt() {
        CameraTipConfigDialog.show(
            this,
            scrollSpeed,
            DisplayUtil.px2dp(this, infoSize.get().toFloat()),
            object : CameraTipConfigDialog.CameraTipConfigDialogDelegate {
                override fun onChangeSize(size: Int) {
                    val sizePx = DensityUtil.dip2px(this@CameraActivity, size.toFloat())
                    if (infoSize.get() != sizePx) {
                        infoSize.set(sizePx)
                    }
                }

                override fun onChangeSpeed(speed: Int) {
                    changeAutoScrollSpeed(speed)
                }
            })
    }

    fun onEditButtonClick() {
        edit()
    }

    /**
     * hideSoftKeyboard disables the field again, so the tip is editable only from this call until
     * DONE, recording start or resume.
     */
    private fun edit() {
        mDatabind.tvTip.isEnabled = true
        mDatabind.tvTip.isFocusable = true
        mDatabind.tvTip.isFocusableInTouchMode = true
        mDatabind.tvTip.requestFocus()
        showSoftKeyboard()
    }

    fun onSwitchCameraButtonClick() {
        // Must be set before startCamera, whose unbindAll finalizes the running recording into a
        // kept piece.
        finishType = FinishType.SAVE_TEMP_VIDEO
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }
        startCamera()
    }

    private fun hideSoftKeyboard() {
        // Returns early unless the field is being edited, so Start and Resume events don't touch
        // the keyboard or the field otherwise.
        if (!mDatabind.tvTip.isEnabled) return
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mDatabind.tvTip.windowToken, 0)
        mDatabind.tvTip.isEnabled = false
    }


    private fun showSoftKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(mDatabind.tvTip, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        @JvmStatic
        fun start(activity: BaseActivity, tipStr: String?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On Android R and later, all-files access is checked first, and its dialog opens
                // the system settings page instead of asking for runtime permissions.
                if (!Environment.isExternalStorageManager()) {
                    showDialog(
                        activity,
                        "同步视频到相册，需要文件访问权限，请前往赋予文件访问权限",
                    ) { _, _ ->
                        activity.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                    }
                    return
                }
            }

            // From Android Tiramisu on, storage access uses the three READ_MEDIA permissions.
            // Earlier versions use WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (activity.checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(android.Manifest.permission.READ_MEDIA_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(android.Manifest.permission.READ_MEDIA_VIDEO)
                    == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    IntentUtils.showIntent(activity, CameraActivity::class.java, "tipStr", tipStr)
                } else {
                    showDialog(activity, "使用视频录制功能需要获取拍摄录音和存储权限") { _, _ ->
                        activity.requestPermissions(
                            arrayOf(
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.RECORD_AUDIO,
                                android.Manifest.permission.READ_MEDIA_AUDIO,
                                android.Manifest.permission.READ_MEDIA_VIDEO,
                                android.Manifest.permission.READ_MEDIA_IMAGES,
                            ),
                            100
                        )
                    }
                }
            } else {
                if (activity.checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    IntentUtils.showIntent(activity, CameraActivity::class.java, "tipStr", tipStr)
                } else {
                    showDialog(activity, "使用视频录制功能需要获取拍摄录音和存储权限") { _, _ ->
                        activity.requestPermissions(
                            arrayOf(
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.RECORD_AUDIO,
                            ),
                            100
                        )
                    }
                }
            }
        }
    }

    /**
     * OnlyForRecord is set only for the piece started from the SAVE_TEMP_VIDEO branch. Every press
     * of the record, delete or finish controls resets it to Default.
     */
    enum class StartType {
        OnlyForRecord,
        Default
    }

    /**
     * DEFAULT has no Finalize action; SAVE_TEMP_VIDEO switches to it after keeping a piece.
     */
    enum class FinishType {
        SYNC_ALBUM, SAVE_TEMP_VIDEO, DELETE_VIDEO, DEFAULT
    }

    override fun getLayoutId(): Int = R.layout.activity_camera
}
