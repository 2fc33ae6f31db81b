/*
 * Turns incoming SMS broadcasts that start with the app's prefix into remote commands: ringing at
 * full alarm volume, locking through device admin, or starting a location service for the sender.
 * onReceive must run first, because it fills the lateinit context, database access object and
 * preferences that handleCommand and savePinAttempt read. A command runs at once when the
 * message's third word matches the PIN stored AES-GCM encrypted under the keystore key from
 * pinKey. Otherwise it runs only after a background lookup finds the sender in the database. The
 * preferences file holds the PIN, the failed-attempt counter and the ringing state.
 */
package dev.pages.fmdoffweb

import data.AppDao
import storage.DatabaseProvider

import android.Manifest
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Telephony
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import java.security.GeneralSecurityException
import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SmsReceiver : BroadcastReceiver() {
    /**
     * Set on every onReceive call; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contextApp: Context
    lateinit var dao: AppDao
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Marks a reply message whose text is forwarded inside the app instead of being run as a
     * command.
     */
    private val infoUrl = "https://fmdoffweb.pages.dev/info/"
    /**
     * Runs the sender lookup on the IO dispatcher, because onReceive is called on the main thread.
     */
    private val store = CoroutineScope(Dispatchers.IO + Job())

    companion object {
        // Kept in the companion so a started Ringtone stays reachable after the receiver instance
        // that started it is gone.
        @JvmField
        var currentRingtone: Ringtone? = null

        /** The PIN's AES key in AndroidKeyStore, made when missing; the contacts screen encrypts with it too. */
        @JvmStatic
        fun pinKey(): SecretKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // AndroidKeyStore must be loaded, with a null parameter, before aliases can be
            // queried.
            keyStore.load(null)
            // The fixed alias returns the same key on every call, so a PIN encrypted earlier can
            // still be decrypted here.
            val secretKey: SecretKey = if (keyStore.containsAlias("FmdoffPinEncKeyAlias")) {
                keyStore.getKey("FmdoffPinEncKeyAlias", null) as SecretKey
            } else {
                val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                // GCM with no padding matches the AES/GCM/NoPadding cipher used in onReceive;
                // cipher.init rejects a key whose allowed modes differ.
                val build = KeyGenParameterSpec.Builder(
                    "FmdoffPinEncKeyAlias",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
                keyGenerator.init(build)
                // generateKey also saves the key under the alias, so the next call takes the first
                // branch.
                keyGenerator.generateKey()
            }
            return secretKey
        }
    }

    /**
     * Unknown command words fall through the when and do nothing; sender is used only by info.
     */
    fun handleCommand(command: String, sender: String) {
        when (command) {
            "ring" -> {
                println("Creating notification")
                val intent = Intent(contextApp, MainActivity::class.java)
                // NEW_TASK is required to start an activity from a non-activity context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Request code 0 with UPDATE_CURRENT makes repeated rings reuse one PendingIntent.
                val activity = PendingIntent.getActivity(
                    contextApp,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // On Android 8 and later the notification appears only if a channel with this id
                // exists.
                val builder = NotificationCompat.Builder(contextApp, "fmdoff_notification_channel")
                    .setSmallIcon(R.drawable.ic_phone_in_talk)
                    .setContentTitle("Device is ringing \ud83d\udd0a")
                    .setContentText("Tap to stop ringing.")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(activity)
                    .setOngoing(true)
                    .setAutoCancel(true)
                val notificationManager = NotificationManagerCompat.from(contextApp)
                // Without notification permission the whole ring branch is skipped, so no sound
                // plays either.
                if (ContextCompat.checkSelfPermission(
                        contextApp,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // The fixed id 1 makes a repeated ring replace the existing notification
                    // instead of adding another.
                    notificationManager.notify(1, builder.build())
                    println("Notification created")
                    println("Playing ringtone")
                    val audioManager = contextApp.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                    val edit = contextApp.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).edit()
                    // Flags 0 change the volume without showing the volume panel.
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_ALARM,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                        0
                    )
                    // Remember the alarm volume so it can be restored once ringing stops
                    edit.putInt("prev_alarm_vol", streamVolume)
                    // With the ringtone set to none, the default alarm sound rings instead
                    val actualDefaultRingtoneUri: Uri =
                        RingtoneManager.getActualDefaultRingtoneUri(contextApp, RingtoneManager.TYPE_RINGTONE)
                            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    val ringtone = RingtoneManager.getRingtone(contextApp.applicationContext, actualDefaultRingtoneUri)
                    // USAGE_ALARM sends the sound to the alarm stream, the one just raised to its
                    // maximum.
                    ringtone.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    ringtone.play()
                    // Stored so that later code can stop this ringtone.
                    currentRingtone = ringtone
                    edit.putBoolean("was_ringing", true)
                    // The saved volume and the ringing flag are written together by this single
                    // apply.
                    edit.apply()
                }
            }
            "lock" -> {
                println("Locking device")
                val devicePolicyManager =
                    contextApp.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                // lockNow works only for an active device admin, hence the check first.
                if (devicePolicyManager.isAdminActive(ComponentName(contextApp, MyDeviceAdminReceiver::class.java))) {
                    devicePolicyManager.lockNow()
                } else {
                    Log.d("SmsReceiver", "Device admin not active")
                }
            }
            "info" -> {
                val intent2 = Intent(contextApp, LocationForegroundService::class.java)
                // The sender's number travels as the ph extra to the location service.
                intent2.putExtra("ph", sender)
                contextApp.startForegroundService(intent2)
            }
        }
    }

    /**
     * apply writes asynchronously, so a read in the same process still sees the new count.
     */
    fun savePinAttempt(attempts: Int) {
        val edit = sharedPreferences.edit()
        edit.putInt("pin_attempt", attempts)
        edit.apply()
    }

    override fun onReceive(context: Context, intent: Intent) {
        contextApp = context
        val database = DatabaseProvider.getInstance(context).getDatabase()
        sharedPreferences = context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE)
        dao = database.appDao()
        // Any other action, or an intent without extras, is ignored.
        if (intent.action == "android.provider.Telephony.SMS_RECEIVED" && intent.extras != null) {
            // A multipart SMS yields several messages; each one is checked in turn.
            val messagesFromIntent = Telephony.Sms.Intents.getMessagesFromIntent(intent)!!
            for (message in messagesFromIntent) {
                val originatingAddress = message.originatingAddress
                val messageBody = message.messageBody!!
                // For example, the body fmdoff ring 1234 splits into the command ring and the PIN
                // 1234.
                if (messageBody.startsWith("fmdoff") && originatingAddress != null) {
                    if (messageBody.contains(infoUrl)) {
                        val intent2 = Intent("fmdoff_info_response")
                        // Keeps the text after the first marker, up to any second one, and
                        // prefixes the marker again.
                        intent2.putExtra("uri", infoUrl + messageBody.split(infoUrl)[1])
                        intent2.setPackage(contextApp.packageName)
                        contextApp.sendBroadcast(intent2)
                        return
                    }
                    // Splitting on single spaces means a double space leaves an empty word and
                    // shifts the PIN position.
                    val parts = messageBody.split(" ")
                    val storedPin = sharedPreferences.getString("pin", null)
                    val storedPinBytes = if (storedPin == null) null else Base64.decode(storedPin, Base64.DEFAULT)
                    // The PIN check runs only when a third word exists and a PIN has been stored.
                    if (parts.size > 2 && storedPinBytes != null) {
                        val pin = parts[2]
                        val attempts = sharedPreferences.getInt("pin_attempt", 0)
                        val secretKey = pinKey()
                        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                        // The stored PIN is a 12-byte IV followed by the ciphertext
                        val iv = storedPinBytes.copyOfRange(0, 12)
                        val encryptedPin = storedPinBytes.copyOfRange(12, storedPinBytes.size)
                        // The 128-bit tag is verified in doFinal, so altered bytes throw instead
                        // of decrypting.
                        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
                        // A PIN stored under a key that is gone can't be read: a failed attempt
                        val decrypted = try { cipher.doFinal(encryptedPin) } catch (e: GeneralSecurityException) { null }
                        // After three failed attempts even the correct PIN is refused
                        val pinAccepted = decrypted != null && String(decrypted, Charsets.UTF_8) == pin && attempts < 3
                        // With 2 earlier failures and the right PIN, the counter resets to 0; with
                        // 3 failures it rises to 4.
                        if (pinAccepted) {
                            savePinAttempt(0)
                            handleCommand(parts[1], originatingAddress)
                        } else {
                            savePinAttempt(attempts + 1)
                        }
                        // After a rejected PIN, control continues to the sender lookup below.
                        if (pinAccepted) {
                            return
                        }
                    }
                    // At least a command word after the prefix is needed.
                    if (parts.size > 1) {
                        // Keeps the broadcast, and so the process, alive until the lookup is done
                        val pendingResult = goAsync()
                        store.launch {
                            // Without a valid PIN, only senders known to the database may run commands
                            try {
                                if (dao.findByPhone(originatingAddress) != null) {
                                    handleCommand(parts[1], originatingAddress)
                                }
                            } finally {
                                // finish runs in finally, so the broadcast ends even if the lookup
                                // or the command throws.
                                pendingResult.finish()
                            }
                        }
                    }
                    // Handling stops after the first message with the prefix; later messages in
                    // the same intent are not read.
                    return
                }
                // Messages without the prefix are logged, and the loop moves on to the next
                // message.
                Log.d("SmsReceiver", "This is not our message")
            }
        }
    }
}
