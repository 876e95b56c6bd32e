/*
 * An open WebView subclass that adds nothing to WebView itself.
 */
package com.privalio.customviews

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class CompatWebView (context: Context, attrs: AttributeSet?) : WebView(context, attrs)
