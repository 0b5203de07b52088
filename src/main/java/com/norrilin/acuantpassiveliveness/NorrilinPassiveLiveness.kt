/*
 * Starts a passive liveness check for one face image. processFaceLiveness wraps the data and
 * listener in a new PassiveLivenessWS task, launches it and returns at once; the result arrives
 * later through the listener. The two enums are the outcome and error values that
 * PassiveLivenessResult fills in from the server reply.
 */
package com.norrilin.acuantpassiveliveness

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Build

import com.norrilin.acuantpassiveliveness.model.PassiveLivenessData
import com.norrilin.acuantpassiveliveness.service.PassiveLivenessListener
import com.norrilin.acuantpassiveliveness.service.PassiveLivenessWS

class NorrilinPassiveLiveness {
    enum class LivenessAssessment {
        Error,
        PoorQuality,
        Live,
        NotLive
    }

    enum class PassiveLivenessErrorCode {
        Unknown,
        FaceTooClose,
        FaceNotFound,
        FaceTooSmall,
        FaceAngleTooLarge,
        FailedToReadImage,
        InvalidRequest,
        InvalidRequestSettings,
        Unauthorized,
        NotFound,
        InternalError,
        InvalidJson
    }

    companion object {

        @JvmStatic
        @SuppressLint("ObsoleteSdkInt")
        fun processFaceLiveness(passiveLivenessData: PassiveLivenessData, listener: PassiveLivenessListener) {
            val passiveLivenessWS = PassiveLivenessWS(passiveLivenessData, listener)
            // From API 11 on, the task runs on the shared thread pool so several checks can run in
            // parallel; older releases fall back to plain execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                passiveLivenessWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                @Suppress("DEPRECATION")
                passiveLivenessWS.execute()
            }
        }
    }
}
