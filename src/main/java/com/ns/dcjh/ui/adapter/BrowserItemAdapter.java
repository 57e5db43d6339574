/*
 * Fills each grid cell of the browser chooser with an installed app's label and icon. Both come
 * from the cell's ResolveInfo through the package manager on every bind, so the item layout must
 * contain itemBrowserName and itemBrowserImg.
 */
package com.ns.dcjh.ui.adapter;

import android.content.pm.ResolveInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ns.dcjh.R;

public class BrowserItemAdapter extends BaseQuickAdapter<ResolveInfo, BaseViewHolder> {


    public BrowserItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResolveInfo item) {
        helper.setText(R.id.itemBrowserName, item.loadLabel(mContext.getPackageManager()).toString());
        helper.setImageDrawable(R.id.itemBrowserImg, item.loadIcon(mContext.getPackageManager()));
    }
}
