/*
 * A WebView that can be built from code or XML through @JvmOverloads, with the platform
 * webViewStyle as its default; its scroll callback only forwards to WebView.
 */
package com.privalio.customviews

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class CustomWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.webViewStyle): WebView(context, attrs, defStyle) {

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
    }
}
