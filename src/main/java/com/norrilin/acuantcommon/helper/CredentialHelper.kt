/*
 * Builds an HTTP Basic Authorization value: user name and password joined by a colon, UTF-8
 * encoded, then Base64 encoded.
 */
package com.norrilin.acuantcommon.helper

import android.util.Base64

import com.norrilin.acuantcommon.model.Credential

import kotlin.text.Charsets

class CredentialHelper {
    companion object {
        /**
         * The value of an HTTP Basic Authorization header for the credential's user name and
         * password.
         */
        @JvmStatic
        fun getNorrilinAuthHeader(credential: Credential): String {
            val token = "${credential.username}:${credential.password}".toByteArray(Charsets.UTF_8)
            // NO_WRAP keeps line breaks out of the header; for "user" and "secret" this gives
            // "Basic dXNlcjpzZWNyZXQ=".
            return "Basic " + Base64.encodeToString(token, Base64.NO_WRAP)
        }
    }
}
