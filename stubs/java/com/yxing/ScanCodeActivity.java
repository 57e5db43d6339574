// Stand-in for the YXing scanning screen (com.yxing, not served): shows the subclass's layout and
// calls initData(). The camera is a device, so nothing is scanned here (a scan would finish with
// RESULT_OK and extras "code_type" and "code"), and the torch switch has no camera to act on.
package com.yxing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ScanCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
    }

    public abstract int getLayoutId();

    public void initData() {
    }

    public void setFlashStatus(boolean on) {
    }
}
