package com.garrovik.androidplugin.activity

import android.graphics.drawable.Drawable

/** One app that handles upi://pay. */
class UpiModel(val packageName: String, val appName: String, val icon: Drawable)
