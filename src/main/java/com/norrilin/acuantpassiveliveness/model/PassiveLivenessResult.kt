/*
 * Turns the liveness service's JSON reply into a mutable result holder. initWithJsonString reads
 * the nested LivenessResult object for score and assessment, then the top-level TransactionId,
 * ErrorCode and Error fields. It maps their text onto the NorrilinPassiveLiveness enums, and text
 * it does not recognise becomes Error or Unknown. Any JSON parse failure throws away what was read
 * so far and returns an InvalidJson error result instead. PassiveLivenessWS may overwrite the
 * error fields after parsing.
 */
package com.norrilin.acuantpassiveliveness.model

import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness

import org.json.JSONException
import org.json.JSONObject

class PassiveLivenessResult {
    var transactionId: String? = null
    var livenessAssessment : NorrilinPassiveLiveness.LivenessAssessment?=null
    /**
     * Stays 0 when the reply has no LivenessResult or no Score, so 0 cannot be told apart from a
     * missing score.
     */
    var score: Int =0

    var errorCode: NorrilinPassiveLiveness.PassiveLivenessErrorCode?=null
    var errorDesc: String?=null

    companion object {
        /**
         * Example: {"LivenessResult":{"Score":92,"LivenessAssessment":"Live"},"ErrorCode":null}
         * gives score 92 and Live, with errorCode and errorDesc left null. An empty string throws
         * in the JSONObject constructor and yields the InvalidJson result.
         */
        fun initWithJsonString(jsonString: String?) : PassiveLivenessResult{
            var passiveLivenessResult = PassiveLivenessResult()
            try {
                val reader = JSONObject(jsonString)
                // A LivenessResult key with a JSON null value is skipped, so assessment stays null
                // rather than becoming Error.
                if(reader.has("LivenessResult")&&!reader.isNull("LivenessResult"))
                {
                    val livenessResult = reader.getJSONObject("LivenessResult")
                    if(livenessResult.has("Score")) {
                        passiveLivenessResult.score = livenessResult.getInt("Score")
                    }
                    if(livenessResult.has("LivenessAssessment")) {
                        // Matching is exact and case-sensitive, so "live" or any new value such as
                        // "Maybe" maps to Error.
                        when(livenessResult.getString("LivenessAssessment")){
                            "NotLive"->passiveLivenessResult.livenessAssessment=
                                NorrilinPassiveLiveness.LivenessAssessment.NotLive
                            "Live"->passiveLivenessResult.livenessAssessment=
                                NorrilinPassiveLiveness.LivenessAssessment.Live
                            "PoorQuality"->passiveLivenessResult.livenessAssessment=
                                NorrilinPassiveLiveness.LivenessAssessment.PoorQuality
                            else ->passiveLivenessResult.livenessAssessment=
                                NorrilinPassiveLiveness.LivenessAssessment.Error
                        }
                    }
                }

                if(reader.has("TransactionId")) {
                    passiveLivenessResult.transactionId= reader.getString("TransactionId")
                }

                // isNull is true both for a missing key and for a JSON null, so either one leaves
                // errorCode null. Any unlisted code string becomes Unknown.
                if(!reader.isNull("ErrorCode")) {
                    when(reader.getString("ErrorCode")){
                        "InvalidRequest"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.InvalidRequest
                        "FaceNotFound"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceNotFound
                        "Unauthorized"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.Unauthorized
                        "NotFound"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.NotFound
                        "FailedToReadImage"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.FailedToReadImage
                        "FaceTooClose"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceTooClose
                        "FaceTooSmall"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceTooSmall
                        "FaceAngleTooLarge"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceAngleTooLarge
                        "InvalidRequestSettings"->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.InvalidRequestSettings
                        else ->passiveLivenessResult.errorCode=
                            NorrilinPassiveLiveness.PassiveLivenessErrorCode.Unknown
                    }
                }
                if(!reader.isNull("Error")) {
                    passiveLivenessResult.errorDesc= reader.getString("Error")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // A fresh object is built so that fields parsed before the failure, such as a
                // Score read before a bad ErrorCode, do not leak into the error result.
                passiveLivenessResult = PassiveLivenessResult()
                passiveLivenessResult.livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.Error
                passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.InvalidJson
                passiveLivenessResult.errorDesc = "Json file Unreadable"
            }

            return passiveLivenessResult
        }
    }
}
