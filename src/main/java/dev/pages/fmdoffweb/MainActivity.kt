/*
 * Runs the app's setup screen. It checks each permission and system setting the app relies on,
 * colors each label green or red, and hides each grant button once its permission is held.
 * updateAllPermissionStates re-reads everything on create and resume, and the setters record five
 * of the results in permissionGranted. The home fragment replaces the screen only when all five
 * are true. Grant buttons start system prompts whose answers arrive in onRequestPermissionsResult
 * by request code, and launching or re-entering the activity also silences a ringing alarm and
 * restores the saved alarm volume.
 */
package dev.pages.fmdoffweb

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import contacts.HomeFragment
import dev.pages.fmdoffweb.database.AppDatabase
import location.LocationManagerUtil
import storage.DatabaseProvider

class MainActivity : AppCompatActivity() {

    /**
     * Shared database handle assigned in onCreate; reading it before the first onCreate throws,
     * because it is lateinit.
     */
    companion object {
        lateinit var database: AppDatabase
    }
    lateinit var readContactsPermissionTv: TextView
    lateinit var deviceLocationEnabledTv: TextView
    lateinit var locationPermissionGrantedTv: TextView
    lateinit var bgLocationGrantedTv: TextView
    lateinit var postNotificationTv: TextView
    lateinit var sendReceiveSmsTv: TextView
    lateinit var deviceAdminTv: TextView
    lateinit var allowContactBtn: Button
    lateinit var allowAccessLocationBtn: Button
    lateinit var allowPostNotificationBtn: Button
    lateinit var allowSendMessageBtn: Button
    lateinit var activateDeviceAdminBtn: Button

    val deviceAdminMessage = "You must activate device admin to use the device lock feature of this app."
    /**
     * Slots are 0 foreground location, 1 background location, 2 notifications, 3 SMS and 4 device
     * admin. Contacts and the device location switch have no slot, so they never block the home
     * fragment.
     */
    val permissionGranted = Array(5) { false }
    /**
     * Registered at construction, as the activity result API requires before the activity starts;
     * any activity launched through it triggers a full permission refresh on return.
     */
    val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { updateAllPermissionStates() }
    /**
     * Label color for a granted state; denied states use Color.RED.
     */
    val greenColor: Int = Color.rgb(0, 189, 113)

    /**
     * A null intent does nothing. Otherwise it cancels every notification of this app, stops
     * SmsReceiver's shared ringtone if it is playing, and may put the alarm stream back to the
     * saved volume, which defaults to 2 when none was stored.
     */
    fun resetAlarmState(intent: Intent?) {
        if (intent != null) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val prefs = getSharedPreferences("my_preferences", MODE_PRIVATE)
            val previousVolume = prefs.getInt("prev_alarm_vol", 2)
            val ringtone = SmsReceiver.currentRingtone
            if (ringtone != null && ringtone.isPlaying) {
                ringtone.stop()
            }
            // The volume is restored only when was_ringing is set, so opening the app with no
            // alarm pending leaves the current alarm volume alone.
            if (prefs.getBoolean("was_ringing", false)) {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM, previousVolume,
                    0
                )
            }
            // Clearing the flag afterwards makes a second call, such as onNewIntent after
            // onCreate, skip the restore.
            prefs.edit {
                putBoolean("was_ringing", false)
            }
        }
    }

    fun isPermissionGranted(permission: String) =
        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Used when the system will no longer show a permission prompt: it opens this package's page
     * in system settings, and onResume refreshes the labels when the user comes back.
     */
    fun openAppSettings() {
        Toast.makeText(this, "Please grant all the permissions.", Toast.LENGTH_SHORT).show()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    fun setDeviceAdminStatus(granted: Boolean) {
        activateDeviceAdminBtn.visibility = if (granted) View.GONE else View.VISIBLE
        deviceAdminTv.setTextColor(if (granted) greenColor else Color.RED)
        permissionGranted[4] = granted
    }

    /**
     * Shares allowAccessLocationBtn with setLocationStatus. With usePermissionCheck false, as
     * before Android Q, the button is left as the foreground check set it.
     */
    fun setBackgroundLocationStatus(granted: Boolean, usePermissionCheck: Boolean) {
        if (usePermissionCheck) allowAccessLocationBtn.visibility =
            if (granted) View.GONE else View.VISIBLE
        bgLocationGrantedTv.setTextColor(if (granted) greenColor else Color.RED)
        permissionGranted[1] = granted
    }

    /**
     * Both location setters write the same button, so whichever runs last decides its visibility.
     */
    fun setLocationStatus(granted: Boolean) {
        allowAccessLocationBtn.visibility = if (granted) View.GONE else View.VISIBLE
        locationPermissionGrantedTv.setTextColor(if (granted) greenColor else Color.RED)
        permissionGranted[0] = granted
    }

    fun setNotificationStatus(granted: Boolean) {
        allowPostNotificationBtn.visibility = if (granted) View.GONE else View.VISIBLE
        postNotificationTv.setTextColor(if (granted) greenColor else Color.RED)
        permissionGranted[2] = granted
    }

    /**
     * Changes only the UI; contacts has no permissionGranted slot.
     */
    fun setContactsStatus(granted: Boolean) {
        allowContactBtn.visibility = if (granted) View.GONE else View.VISIBLE
        readContactsPermissionTv.setTextColor(if (granted) greenColor else Color.RED)
    }

    fun setSmsStatus(granted: Boolean) {
        allowSendMessageBtn.visibility = if (granted) View.GONE else View.VISIBLE
        sendReceiveSmsTv.setTextColor(if (granted) greenColor else Color.RED)
        permissionGranted[3] = granted
    }

    /**
     * Reads every state from the system rather than from earlier prompt results, so it also
     * catches grants made in settings. Order matters: setBackgroundLocationStatus runs after
     * setLocationStatus. With foreground granted and background denied on Android Q or later, the
     * shared button therefore ends up visible.
     */
    fun updateAllPermissionStates() {
        val hasContactsPermission = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
        setContactsStatus(hasContactsPermission)
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // From Android P the util decides; earlier, location counts as on when either the network
        // or the GPS provider is enabled. The result only colors the label and sets no flag.
        val isDeviceLocationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManagerUtil.isLocationServiceEnabled(locationManager)
        } else {
            (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        }
        deviceLocationEnabledTv.setTextColor(if (isDeviceLocationEnabled) greenColor else Color.RED)
        // Fine or coarse alone is enough here.
        setLocationStatus(
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setBackgroundLocationStatus(
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED, true
            )
        } else {
            // Before Android Q, background access comes with foreground access, so it is treated
            // as granted without a check.
            setBackgroundLocationStatus(true, false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setNotificationStatus(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
        } else {
            // Before Android 13, posting notifications needs no runtime grant.
            setNotificationStatus(true)
        }
        // Either SMS permission counts as granted here, while the result for request 1 needs both;
        // the next refresh overwrites the prompt's value.
        setSmsStatus(
            ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
        )
        val devicePolicyManager =
            getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Device admin becomes active only after the user accepts the system screen opened by
        // activateDeviceAdminBtn, and onResume picks up that answer.
        setDeviceAdminStatus(
            devicePolicyManager.isAdminActive(
                ComponentName(
                    this,
                    MyDeviceAdminReceiver::class.java
                )
            )
        )
    }

    /**
     * Request codes match the buttons in onCreate: 1 SMS, 2 contacts, 3 notifications, 4
     * foreground location and 5 background location. In every case a denial opens app settings
     * once shouldShowRequestPermissionRationale returns false, which after a denial means the
     * prompt will not appear again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Indices follow the order of the array passed to requestPermissions. An empty
                // result, as from an interrupted prompt, counts as denied, with a toast: the prompt
                // can still be shown again.
                val smsGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                val receiveSmsGranted = grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED
                // Both SMS permissions must be granted for slot 3 to be set.
                val bothGranted = smsGranted && receiveSmsGranted
                setSmsStatus(bothGranted)
                if (!bothGranted) {
                    if (permissions.isEmpty() || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show()
                    } else {
                        openAppSettings()
                    }
                }
            }

            4 -> {
                val locationGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                val coarseLocationGranted = grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED
                // Fine and coarse are required together. A user who picks approximate location,
                // which grants coarse alone, counts as denied here until the next refresh accepts
                // it.
                val bothLocationGranted = locationGranted && coarseLocationGranted
                setLocationStatus(bothLocationGranted)
                if (bothLocationGranted) {
                    // Background location is asked as its own request, chained after the
                    // foreground grant, and its answer comes back as request code 5.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 5)
                    }
                } else {
                    if (permissions.isEmpty() || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show()
                    } else {
                        openAppSettings()
                    }
                }
            }

            3 -> {
                val notificationGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                setNotificationStatus(notificationGranted)
                if (!notificationGranted) {
                    if (permissions.isEmpty() || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show()
                    } else {
                        openAppSettings()
                    }
                }
            }

            2 -> {
                val readContactsGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                setContactsStatus(readContactsGranted)
                if (!readContactsGranted) {
                    if (permissions.isEmpty() || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show()
                    } else {
                        openAppSettings()
                    }
                }
            }

            5 -> {
                val backgroundLocationGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                // Passing true lets the background result decide the shared location button.
                setBackgroundLocationStatus(backgroundLocationGranted, true)
                if (!backgroundLocationGranted) {
                    if (permissions.isEmpty() || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show()
                    } else {
                        openAppSettings()
                    }
                }
            }
        }
    }

    /**
     * Order matters here. The database and the alarm reset come first, and the views must be bound
     * before updateAllPermissionStates touches them. The fragment is considered only after the
     * refresh has filled permissionGranted.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Assigned on each create, before anything below can use the companion field.
        database = DatabaseProvider.getInstance(applicationContext).getDatabase()
        resetAlarmState(intent)
        // Creating a channel whose id already exists leaves its importance unchanged and only
        // updates its name and description, so this repeats on every launch without other effect.
        val channel = NotificationChannel(
            "fmdoff_notification_channel", "Find My Device -Offline",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Find My Device -Offline"
        }
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
        readContactsPermissionTv = findViewById(R.id.read_contacts_permission_tv)
        deviceLocationEnabledTv = findViewById(R.id.device_location_enabled_tv)
        locationPermissionGrantedTv = findViewById(R.id.location_permission_granted_tv)
        bgLocationGrantedTv = findViewById(R.id.bg_location_granted_tv)
        postNotificationTv = findViewById(R.id.post_notification_tv)
        sendReceiveSmsTv = findViewById(R.id.send_receive_sms_tv)
        deviceAdminTv = findViewById(R.id.device_admin_tv)
        allowContactBtn = findViewById(R.id.allow_button)
        // Each grant button asks only for its own permissions under its own request code, which is
        // routed back to onRequestPermissionsResult.
        allowContactBtn.setOnClickListener {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_CONTACTS), 2
            )
        }
        allowAccessLocationBtn = findViewById(R.id.allow_access_location_btn)
        allowAccessLocationBtn.setOnClickListener {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                ), 4
            )
        }
        allowPostNotificationBtn = findViewById(R.id.allow_post_notification_btn)
        allowPostNotificationBtn.setOnClickListener {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 3
            )
        }
        allowSendMessageBtn = findViewById(R.id.allow_send_message_btn)
        allowSendMessageBtn.setOnClickListener {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS
                ), 1
            )
        }
        activateDeviceAdminBtn = findViewById(R.id.activate_device_admin_btn)
        // Opens the system screen that asks the user to enable MyDeviceAdminReceiver, with
        // deviceAdminMessage as the explanation. It is started without a result callback, so
        // onResume reads the new state.
        activateDeviceAdminBtn.setOnClickListener {
            val componentName = ComponentName(this, MyDeviceAdminReceiver::class.java)
            val intent =
                Intent("android.app.action.ADD_DEVICE_ADMIN").apply {
                    putExtra("android.app.extra.DEVICE_ADMIN", componentName)
                    putExtra("android.app.extra.ADD_EXPLANATION", deviceAdminMessage)
                }
            startActivity(intent)
        }
        val startServiceBtn = findViewById<Button>(R.id.start_service_btn)
        startServiceBtn.setOnClickListener {
            // Same gate as at the end of onCreate: all five slots must be true.
            if (permissionGranted.all { it }) {
                val fragment = HomeFragment()
                // Replacing the content of R.id.main swaps out the setup screen, and the
                // transaction is not added to the back stack.
                supportFragmentManager.beginTransaction().replace(R.id.main, fragment, null).commit()
            } else {
                Toast.makeText(this, "Please grant all permissions.", Toast.LENGTH_SHORT).show()
            }
        }
        updateAllPermissionStates()
        // The main fragment is shown only once every tracked permission is granted.
        for (granted in permissionGranted) {
            if (!granted) {
                return
            }
        }
        val fragment = HomeFragment()
        supportFragmentManager.beginTransaction().replace(R.id.main, fragment, null).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        return true
    }

    /**
     * An intent delivered to the running activity resets the alarm the same way a fresh launch
     * does.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        resetAlarmState(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.learn_more) {
            // resolveActivity skips the launch when no app can view the link, where startActivity
            // would throw ActivityNotFoundException; the item counts as handled either way.
            val intent = Intent("android.intent.action.VIEW", Uri.parse("https://app.example/learn"))
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
            return true
        }
        if (itemId == R.id.exit) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        // Refreshing on every resume picks up changes made outside the app, such as in settings or
        // on the device admin screen.
        updateAllPermissionStates()
        super.onResume()
    }
}
