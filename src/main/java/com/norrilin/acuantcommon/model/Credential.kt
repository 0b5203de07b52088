/*
 * Holds one process-wide Credential: init replaces it, and get returns it but throws
 * IllegalStateException until init has run.
 */
package com.norrilin.acuantcommon.model

/**
 * The account that every request is made with. A caller sets it once through init.
 */
class Credential private constructor(
    val username: String,
    val password: String,
    val subscription: String?,
    val endpoints: Endpoints
) {
    companion object {
        /**
         * Volatile, so a credential set on one thread is seen by get on another.
         */
        @Volatile
        private var credential: Credential? = null

        @JvmStatic
        fun init(username: String, password: String, subscription: String?, endpoints: Endpoints) {
            credential = Credential(username, password, subscription, endpoints)
        }

        @JvmStatic
        fun get(): Credential = checkNotNull(credential) { "Credential.init was not called." }
    }
}
