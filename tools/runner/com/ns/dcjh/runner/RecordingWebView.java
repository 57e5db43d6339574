/*
 * Records each script passed to evaluateJavascript in a shared list before the shadow runs it
 * normally, so checks can read the scripts afterward in call order.
 */
package com.ns.dcjh.runner;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's WebView, keeping every script the app evaluates into the page, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static and synchronized, so every WebView adds to this one list.
     */
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<>());

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
        super.evaluateJavascript(script, callback);
    }
}
