// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float)
