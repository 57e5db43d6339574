// Stand-in for the YXing scanner's configuration (com.yxing, not served): collects the style and the
// sound switch and starts the scanning screen for a result with request code QUESTCODE (1); the
// screen answers RESULT_OK with extras "code_type" and "code".
package com.yxing;

import android.app.Activity;
import android.content.Intent;

public class ScanCodeConfig {
    public static final int QUESTCODE = 1;

    private final Activity activity;
    private int style;
    private boolean playAudio;

    private ScanCodeConfig(Activity activity) {
        this.activity = activity;
    }

    public static ScanCodeConfig create(Activity activity) {
        return new ScanCodeConfig(activity);
    }

    public ScanCodeConfig setStyle(int style) {
        this.style = style;
        return this;
    }

    public ScanCodeConfig setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
        return this;
    }

    public ScanCodeConfig buidler() {
        return this;
    }

    public void start(Class<?> cls) {
        Intent intent = new Intent(activity, cls)
                .putExtra("style", style)
                .putExtra("play_audio", playAudio);
        activity.startActivityForResult(intent, QUESTCODE);
    }
}
