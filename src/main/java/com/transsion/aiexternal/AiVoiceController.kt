/*
 * Singleton front end that asks a bound voice service to speak given text or a weather report, and
 * reads a content provider flag saying whether voice should be shown. Each speak request checks
 * whether the connection holds an interface. If it does not, the request stores a one-shot
 * callback that replays it once the service connects, then binds. If it does, the request is sent
 * at once. Playback events return through the connection to the caller's VoiceCallback.
 * removeVoiceCallback and stopTts forward to the connection and never bind.
 */
package com.transsion.aiexternal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.transsion.aiexternal.ExternalConstants.AI_VOICE_PACKAGE
import com.transsion.aiexternal.ExternalConstants.AI_VOICE_SERVICE
import com.transsion.aiexternal.ExternalConstants.AI_VOICE_URL

class AiVoiceController {
    companion object {
        const val TAG = "AiVoiceController"
        @JvmStatic
        val instance: AiVoiceController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AiVoiceController()
        }
    }

    interface VoiceCallback {
        fun playStart()
        fun playEnd(errorCode: Int)
    }

    interface ServiceConnect {
        fun onServiceConnected()
    }

    /**
     * Holds the bound interface, the pending connect action and the current listener; every
     * request below passes through it.
     */
    private val mExternalConnection = ExternalServiceConnection()

    private val mComponentName = ComponentName(AI_VOICE_PACKAGE, AI_VOICE_SERVICE)

    private fun connect(context: Context) {
        var isBound = false
        try {
            val joinServiceIntent = Intent()
            joinServiceIntent.component = mComponentName
            // Binding is attempted again on every call while no interface is held; the outcome is
            // only logged, so a false result leaves the pending request unsent. The application
            // context holds the binding, so it outlives the caller like this singleton does.
            mExternalConnection.mBindContext = context.applicationContext
            isBound = context.applicationContext.bindService(joinServiceIntent, mExternalConnection.mServiceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            Log.e(TAG, "bind service exception")
            e.printStackTrace()
        } finally {
            Log.e(TAG, "bind service $isBound")
        }
    }

    fun isVoiceShow(context: Context, type: String?): Boolean {
        var cursor: Cursor? = null
        var isShow = false
        try {
            val uri = Uri.parse(AI_VOICE_URL)
            // type is passed as the selection clause, so null matches every row. Each row is read
            // in turn and the last row's showVoice decides. An empty or null cursor, or any
            // exception, leaves the result false.
            cursor = context.contentResolver.query(uri, null, type, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val show = cursor.getInt(cursor.getColumnIndex("showVoice"))
                    Log.d(TAG, "query voice info show = " + show)
                    isShow = show == 1
                }
                // Setting the cursor to null after closing keeps the finally block from closing it
                // a second time.
                cursor.close()
                cursor = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "query voice info", e)
        } finally {
            cursor?.close()
        }
        return isShow
    }

    fun startTts(context: Context, tts: String) {
        startTts(context, tts, null)
    }

    fun startTts(context: Context, tts: String, voiceCallback: VoiceCallback?) {
        if (mExternalConnection.getExternalAIDL() == null) {
            // Only one pending request is held, so a second call made before the connect event
            // replaces the first, and the first is never sent.
            mExternalConnection.setConnectionCallback(object : ServiceConnect{
                override fun onServiceConnected() {
                    mExternalConnection.startTts(tts, voiceCallback)
                }

            })
            connect(context)
        } else {
            mExternalConnection.startTts(tts, voiceCallback)
        }
    }

    fun startWeatherTts(context: Context) {
        startWeatherTts(context, null)
    }

    fun startWeatherTts(context: Context, voiceCallback: VoiceCallback?) {
        if (mExternalConnection.getExternalAIDL() == null) {
            mExternalConnection.setConnectionCallback(object : ServiceConnect{
                override fun onServiceConnected() {
                    mExternalConnection.startWeatherTts(voiceCallback)
                }

            })
            connect(context)
        } else {
            mExternalConnection.startWeatherTts(voiceCallback)
        }
    }

    /**
     * Stops the given listener from receiving playback events if it is the current one.
     */
    fun removeVoiceCallback(voiceCallback: VoiceCallback?) {
        mExternalConnection.removeVoiceCallback(voiceCallback)
    }

    /**
     * While no interface is held this does nothing and does not bind.
     */
    fun stopTts() {
        mExternalConnection.stopTts()
    }
}
