/*
 * Runs one liveness request as an AsyncTask. doInBackground, on a worker thread, posts the face
 * image as Base64 JPEG JSON to the credential's endpoint and stores the HTTP status and body in
 * fields. onPostExecute, on the main thread, parses that body, replaces the error fields for
 * non-200 replies and hands the result to the listener. The fields carry the response between the
 * two phases, since doInBackground's return value is unused.
 */
package com.norrilin.acuantpassiveliveness.service

import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Base64

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessData
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.text.Charsets

import org.json.JSONObject

@Suppress("DEPRECATION")
class PassiveLivenessWS(private val passiveLivenessData: PassiveLivenessData, private val listener: PassiveLivenessListener) : AsyncTask<Any, Any, Any>() {
    /**
     * Holds the response body on success, the error body on failure, or the exception message, and
     * may be null.
     */
    private var responseText: String? = null
    /**
     * Stays -1 if an exception happens before a status is read.
     */
    private var responseCode: Int = -1

    override fun doInBackground(vararg objects: Any?): String? {
        try
        {
            val credential = Credential.get()
            val url = String.format("%s/liveness", credential.endpoints.plEndpoint)

            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"

                //Set Credential
                val encoded = CredentialHelper.getNorrilinAuthHeader(credential)
                conn.setRequestProperty("Authorization", encoded)
                conn.setRequestProperty ("Cache-Control", "no-cache")
                conn.addRequestProperty ("Cache-Control", "max-age=0")
                conn.setRequestProperty ("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty ("Accept", "application/json; charset=utf-8")
                conn.useCaches = false
                conn.readTimeout = WEBSERVICES_TIMEOUT
                conn.connectTimeout = WEBSERVICES_TIMEOUT
                conn.doOutput = true

                val os = conn.outputStream
                // The JSON body is built and written only when a subscription id is present.
                if(credential.subscription!=null) {
                    val settingJSONObject = JSONObject()
                    settingJSONObject.put("SubscriptionId", credential.subscription)

                    val bao = ByteArrayOutputStream()
                    // JPEG at quality 80, Base64 encoded with NO_WRAP so the string holds no line
                    // breaks inside the JSON value.
                    passiveLivenessData.faceImage.compress(Bitmap.CompressFormat.JPEG,  80,  bao)
                    val imageData = Base64.encodeToString(bao.toByteArray(), Base64.NO_WRAP)

                    val jsonObject = JSONObject()
                    jsonObject.put("Image", imageData)
                    jsonObject.put("Settings", settingJSONObject)

                    val postData = jsonObject.toString().toByteArray(Charsets.UTF_8)

                    os.write(postData, 0, postData.size)
                    os.flush()
                }
                responseCode = conn.responseCode
                responseText = conn.responseMessage

                // Only 200 reads the normal stream. Other statuses read errorStream, whose JSON
                // may carry ErrorCode and Error.
                responseText = if (responseCode == HttpURLConnection.HTTP_OK) {
                    conn.inputStream.bufferedReader(Charsets.UTF_8).readText()
                } else {
                    conn.errorStream.bufferedReader(Charsets.UTF_8).readText()
                }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            // Any failure, including timeouts after 60 seconds, lands here with the message as
            // responseText.
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(o: Any?) {
        super.onPostExecute(o)
        // A null body becomes "", which fails to parse and gives an InvalidJson result.
        val responseText = this.responseText?:""
        val livenessResult = PassiveLivenessResult.initWithJsonString(responseText)
        // Example: a connection failure leaves code -1 and a non-JSON message, so parsing sets
        // InvalidJson with a description. Both fields are then non-null, so that error is kept
        // rather than replaced.
        if(responseCode != HttpURLConnection.HTTP_OK){
            // A 401 always overrides whatever the body said.
            if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                livenessResult.livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.Error
                livenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.InternalError
                livenessResult.errorDesc = "Not authorized for Passive Liveness."
            }
            else if(livenessResult.errorCode==null||livenessResult.errorDesc==null)
            {
                livenessResult.livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.Error
                livenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.InternalError
                livenessResult.errorDesc = "Server did not return 200_OK."
            }
        }
        listener.passiveLivenessFinished(livenessResult)
    }


    companion object{
        /**
         * Used for both connect and read timeouts, in milliseconds.
         */
        private const val WEBSERVICES_TIMEOUT = 60000
    }
}
