/*
 * Works as a foreground location service. It shows its notification at once, uses GPS when that is
 * enabled and the network provider otherwise, and asks for updates with no time or distance
 * minimum. On the first fix it removes the listener, sends one SMS and stops itself.
 */
package dev.pages.fmdoffweb

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.util.AppHelper

/**
 * Started by an "info" command with the sender's number in "ph": gets the current location and
 * answers the sender by SMS with the info link that carries "lat,lng", then stops.
 */
class LocationForegroundService : Service() {
    private val infoUrl = "https://fmdoffweb.pages.dev/info/"

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, "fmdoff_notification_channel")
            .setSmallIcon(R.drawable.ic_phone_in_talk)
            .setContentTitle("Sending the device's location")
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 on, the service type is declared here as location.
            startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(2, notification)
        }
        // With no intent, or no "ph" extra, the number is an empty string.
        val phone = intent?.getStringExtra("ph") ?: ""
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val provider = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        // A zero interval and zero distance mean the first fix to arrive triggers the reply;
        // updates are delivered on the main looper.
        locationManager.requestLocationUpdates(provider, 0L, 0f, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // The listener is removed first, so only this one fix is answered.
                locationManager.removeUpdates(this)
                // A fix at 52.5, 13.4 sends "fmdoff " followed by the info link ending in
                // "52.5,13.4".
                AppHelper.sendMessage(
                    this@LocationForegroundService, phone,
                    "fmdoff $infoUrl${location.latitude},${location.longitude}"
                )
                stopSelf()
            }
        }, Looper.getMainLooper())
        // If the process is killed before a fix arrives, the service is not restarted.
        return START_NOT_STICKY
    }
}
