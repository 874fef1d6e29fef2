/*
 * Owns the service connection to the voice service and the binder interface it yields, and relays
 * playback events back to one listener. On connect it converts the binder, registers the playback
 * callback, runs the pending ServiceConnect once and clears it; a disconnect only drops the
 * interface. Each request stores its listener, then calls the remote method only if an interface
 * is held. A request made while unbound therefore changes the listener but sends nothing. Remote
 * exceptions are printed and swallowed.
 */
package com.transsion.aiexternal

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.transsion.external.IExternalCallback
import com.transsion.external.IExternalInterface

class ExternalServiceConnection {
    companion object {
        const val TAG = "ESConnection"
    }

    /**
     * One-shot action set by the controller before binding. It is cleared after it runs, so a
     * later reconnect does not repeat the request.
     */
    private var mConnectionCallback: AiVoiceController.ServiceConnect? = null

    /**
     * Null until connected, and null again after a disconnect or a failed registration; the
     * controller binds only while it is null.
     */
    private var mIExternalInterface: IExternalInterface? = null

    /**
     * Only the most recent request's listener receives events, whichever request the events belong
     * to.
     */
    private var mVoiceCallback: AiVoiceController.VoiceCallback? = null

    // Context the binding was made with, so that a failed registration can release it.
    var mBindContext: Context? = null

    fun setConnectionCallback(connection: AiVoiceController.ServiceConnect?) {
        mConnectionCallback = connection
    }

    val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.e(TAG, "onServiceConnected")
            try {
                mIExternalInterface = IExternalInterface.Stub.asInterface(service)
                mIExternalInterface?.registerCallback(mIExternalCallback)
                mConnectionCallback?.onServiceConnected()
                mConnectionCallback = null
            } catch (ex: Exception) {
                ex.printStackTrace()
                // A failure during registration releases the binding and leaves the controller
                // unbound, so the next request binds again and gets a new connect event.
                mIExternalInterface = null
                mBindContext?.unbindService(this)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.e(TAG, "onServiceDisconnected")
            mIExternalInterface = null
        }
    }

    /**
     * Stub the remote service calls back on. Each event goes to whatever listener is current when
     * it arrives, and is dropped if there is none.
     */
    val mIExternalCallback = object : IExternalCallback.Stub() {
        override fun playStart() {
            Log.d(TAG, "playStart")
            mVoiceCallback?.playStart()
        }

        override fun playEnd(errorCode: Int) {
            Log.d(TAG, "playEnd")
            mVoiceCallback?.playEnd(errorCode)
        }

    }

    fun getExternalAIDL(): IExternalInterface? {
        return mIExternalInterface
    }

    fun startTts(text: String) {
        startTts(text, null)
    }

    fun startTts(text: String, voiceCallback: AiVoiceController.VoiceCallback?) {
        Log.d(TAG, if (mIExternalInterface==null) "startTts ext interface is null" else "startTts ext interface is not null")
        mVoiceCallback = voiceCallback
        try {
            mIExternalInterface?.startTts(text)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun startWeatherTts() {
        startWeatherTts(null)
    }

    fun startWeatherTts(voiceCallback: AiVoiceController.VoiceCallback?) {
        Log.d(TAG, if (mIExternalInterface==null) "startWeatherTts ext interface is null" else "startWeatherTts ext interface is not null")
        mVoiceCallback = voiceCallback
        try {
            mIExternalInterface?.startWeatherTts()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun removeVoiceCallback(voiceCallback: AiVoiceController.VoiceCallback?) {
        // Compares identity, so only the exact current object is cleared; a stale listener from an
        // earlier request leaves the newer one in place.
        if (mVoiceCallback === voiceCallback) {
            mVoiceCallback = null
        }
    }

    fun stopTts() {
        try {
            mIExternalInterface?.stopTts()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

}
