package com.ns.dcjh.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ns.dcjh.R;
import com.ns.dcjh.ui.activity.TestActivity;

/** Binding of layout/activity_test, written by hand as the data-binding compiler would generate it. */
public class ActivityTestBinding extends ViewDataBinding {
    @Nullable
    protected TestActivity mContext;

    public ActivityTestBinding(Object component, View root) {
        super(component, root, 0);
        root.findViewById(R.id.btnOpenCamera).setOnClickListener(v -> {
            if (mContext != null) mContext.onClick();
        });
        setRootTag(root);
    }

    public void setContext(@Nullable TestActivity context) {
        mContext = context;
    }

    @Nullable
    public TestActivity getContext() {
        return mContext;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
