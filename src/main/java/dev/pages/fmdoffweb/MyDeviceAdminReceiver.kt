package dev.pages.fmdoffweb

import android.app.admin.DeviceAdminReceiver

/** The device admin that lets an SMS lock the screen. */
class MyDeviceAdminReceiver : DeviceAdminReceiver()
