/*
 * Shows the supplied ResolveInfo entries as a four-column grid in a bottom sheet and reports which
 * one the user taps. The list is handed over in the constructor and bound to the adapter in
 * onCreate. On a click, the entry is looked up by position in that same list, so the reported
 * entry is the one shown at that index. The tap goes to the listener set through
 * setOnBrowserClickListener, which is called without a null check and so has to be set before the
 * user can tap.
 */
package com.ns.dcjh.ui.popup;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.core.BottomPopupView;
import com.ns.dcjh.R;
import com.ns.dcjh.ui.adapter.BrowserItemAdapter;

import java.util.List;

public class ChooseBrowserPopup extends BottomPopupView {
    private RecyclerView rv;
    private BrowserItemAdapter adapter;
    private List<ResolveInfo> list;
    private OnBrowserClickListener onBrowserClickListener;

    public ChooseBrowserPopup(Context context, List<ResolveInfo> list) {
        super(context);
        this.list = list;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rv = findViewById(R.id.browserPopupRv);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),4);
        rv.setLayoutManager(gridLayoutManager);
        adapter = new BrowserItemAdapter(R.layout.item_browser);
        rv.setAdapter(adapter);
        adapter.setNewData(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The entry is read from the constructor list rather than the adapter; both hold
                // the same entries because setNewData received that list.
                onBrowserClickListener.onItemClick(list.get(position));
            }
        });

    }

    public void setOnBrowserClickListener(OnBrowserClickListener onBrowserClickListener) {
        this.onBrowserClickListener = onBrowserClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_browser_choose;
    }
}
