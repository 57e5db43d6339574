/*
 * Base activity that inflates getLayoutId() with DataBindingUtil and exposes the binding as
 * mDatabind; reading mDatabind before initContentView throws.
 */
package com.ns.dcjh.base

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseNextActivity<DB : ViewDataBinding> : BaseActivity() {
    //该类绑定的ViewDataBinding
    private var _binding: DB? = null

    //在initContentView之后可用
    val mDatabind get() = _binding!!

    override fun initContentView() {
        _binding = DataBindingUtil.setContentView(this, getLayoutId())
    }

    override fun initData() {}
    override fun initListener() {}
    override fun dataRequest() {}

}
