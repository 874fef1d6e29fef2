/*
 * Fixed names for reaching the voice assistant app: its package and service class for binding, an
 * action string, the provider URI queried for the show flag, and strings named for wake-up version
 * and type.
 */
package com.transsion.aiexternal

object ExternalConstants {
    const val AI_VOICE_SERVICE = "com.transsion.aivoiceassistant.external.VoiceService"
    const val AI_VOICE_PACKAGE = "com.transsion.aivoiceassistant"
    const val AI_VOICE_ACTION = "$AI_VOICE_PACKAGE.action.AWAKE"
    const val AI_VOICE_URL = "content://$AI_VOICE_PACKAGE.external.VoiceProvider/show_voice_info"

    const val WAKEUP_APP_VERSION_KEY = "external_version"
    const val WAKEUP_TYPE_KEY = "wakeup_type"
    const val WAKEUP_BY_CLOCK = "wakeup_by_clock"
    const val WAKEUP_BY_CONTACT = "wakeup_by_contact"
}
