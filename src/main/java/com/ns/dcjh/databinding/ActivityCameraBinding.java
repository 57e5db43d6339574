package com.ns.dcjh.databinding;

import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import androidx.databinding.ViewDataBinding;

import com.ns.dcjh.R;
import com.ns.dcjh.ui.activity.CameraActivity;

import java.util.Locale;

/**
 * Binding of layout/activity_camera, written by hand as the data-binding compiler would generate it:
 * the prompt text, its size in px, the record button, the timer, the countdown and the merging mask
 * follow CameraActivity's fields, and each button calls its on...ButtonClick().
 */
public class ActivityCameraBinding extends ViewDataBinding {
    private static final long IS_RECORDING = 1, CUR_RECORD_TIME = 1 << 1, INFO_SIZE = 1 << 2,
            COUNT_TIME = 1 << 3, COPY_DOING = 1 << 4, CONTEXT = 1 << 5;

    public final PreviewView previewView;
    public final ScrollView scrollView;
    public final EditText tvTip;
    private final TextView btnRecord;
    private final TextView tvRecordTime;
    private final TextView tvCountDown;
    private final View layoutMerging;

    @Nullable
    protected CameraActivity mContext;
    private long mDirtyFlags = -1;

    public ActivityCameraBinding(Object component, View root) {
        super(component, root, 5);
        previewView = (PreviewView) root.findViewById(R.id.previewView);
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        tvTip = (EditText) root.findViewById(R.id.tvTip);
        btnRecord = (TextView) root.findViewById(R.id.btnRecord);
        tvRecordTime = (TextView) root.findViewById(R.id.tvRecordTime);
        tvCountDown = (TextView) root.findViewById(R.id.tvCountDown);
        layoutMerging = root.findViewById(R.id.layoutMerging);
        // The text still wraps over many lines, while the keyboard shows Done instead of a line break.
        tvTip.setRawInputType(InputType.TYPE_CLASS_TEXT);
        btnRecord.setOnClickListener(v -> { if (mContext != null) mContext.onRecordButtonClick(); });
        root.findViewById(R.id.btnBack).setOnClickListener(v -> { if (mContext != null) mContext.onBackButtonClick(); });
        root.findViewById(R.id.btnDelete).setOnClickListener(v -> { if (mContext != null) mContext.onDeleteButtonClick(); });
        root.findViewById(R.id.btnFinish).setOnClickListener(v -> { if (mContext != null) mContext.onFinishButtonClick(); });
        root.findViewById(R.id.btnSetting).setOnClickListener(v -> { if (mContext != null) mContext.onSettingButtonClick(); });
        root.findViewById(R.id.btnEdit).setOnClickListener(v -> { if (mContext != null) mContext.onEditButtonClick(); });
        root.findViewById(R.id.btnSwitchCamera).setOnClickListener(v -> { if (mContext != null) mContext.onSwitchCameraButtonClick(); });
        setRootTag(root);
        invalidateAll();
    }

    public void setContext(@Nullable CameraActivity context) {
        mContext = context;
        synchronized (this) {
            mDirtyFlags |= CONTEXT;
        }
        requestRebind();
    }

    @Nullable
    public CameraActivity getContext() {
        return mContext;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CameraActivity context = mContext;
        if ((dirty & (CONTEXT | IS_RECORDING)) != 0) {
            ObservableBoolean recording = context == null ? null : context.isRecording();
            updateRegistration(0, recording);
            btnRecord.setText(recording != null && recording.get() ? "暂停" : "录制");
        }
        if ((dirty & (CONTEXT | CUR_RECORD_TIME)) != 0) {
            ObservableLong time = context == null ? null : context.getCurRecordTime();
            updateRegistration(1, time);
            long seconds = time == null ? 0 : time.get();
            tvRecordTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
        if ((dirty & (CONTEXT | INFO_SIZE)) != 0) {
            ObservableInt size = context == null ? null : context.getInfoSize();
            updateRegistration(2, size);
            if (size != null) tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.get());
        }
        if ((dirty & (CONTEXT | COUNT_TIME)) != 0) {
            ObservableInt count = context == null ? null : context.getCountTime();
            updateRegistration(3, count);
            int value = count == null ? 0 : count.get();
            tvCountDown.setText(String.valueOf(value));
            tvCountDown.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
        }
        if ((dirty & (CONTEXT | COPY_DOING)) != 0) {
            ObservableBoolean copying = context == null ? null : context.getCopyDoing();
            updateRegistration(4, copying);
            layoutMerging.setVisibility(copying != null && copying.get() ? View.VISIBLE : View.GONE);
        }
        // The prompt text is bound only with the activity, so recording never overwrites what was typed.
        if ((dirty & CONTEXT) != 0) {
            tvTip.setText(context == null ? null : context.getTipStr());
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = -1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }
}
