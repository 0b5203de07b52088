/*
 * Checks how PassiveLivenessResult.initWithJsonString turns the service's JSON into fields, with
 * no network involved. The cases cover each known assessment and error code, an unknown value of
 * each, explicit nulls, and input that can't be parsed.
 */
package com.norrilin.acuantpassiveliveness

import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness.LivenessAssessment
import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness.PassiveLivenessErrorCode
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PassiveLivenessResultTest {
    @Test
    fun readsEachAssessmentAndMapsAnUnlistedOneToError() {
        // Spoof is not a known assessment, so it must become Error, while score and transactionId
        // are still read.
        val expected = mapOf(
            "Live" to LivenessAssessment.Live,
            "NotLive" to LivenessAssessment.NotLive,
            "PoorQuality" to LivenessAssessment.PoorQuality,
            "Spoof" to LivenessAssessment.Error
        )
        for ((text, assessment) in expected) {
            val result = PassiveLivenessResult.initWithJsonString(
                """{"LivenessResult":{"Score":87,"LivenessAssessment":"$text"},"TransactionId":"t-1"}""")
            // The JSON text serves as the assertion message, so a failure names its case.
            assertEquals(text, assessment, result.livenessAssessment)
            assertEquals(87, result.score)
            assertEquals("t-1", result.transactionId)
            assertNull(result.errorCode)
        }
    }

    @Test
    fun readsEachErrorCodeAndMapsAnUnlistedOneToUnknown() {
        val listed = listOf("InvalidRequest", "FaceNotFound", "Unauthorized", "NotFound", "FailedToReadImage",
            "FaceTooClose", "FaceTooSmall", "FaceAngleTooLarge", "InvalidRequestSettings")
        // valueOf maps each listed text to the constant of the same name. InternalError, though a
        // constant of the enum, must read as Unknown when it comes from the server.
        val expected = listed.associateWith { PassiveLivenessErrorCode.valueOf(it) } +
            ("InternalError" to PassiveLivenessErrorCode.Unknown)
        for ((text, code) in expected) {
            val result = PassiveLivenessResult.initWithJsonString("""{"ErrorCode":"$text","Error":"why"}""")
            assertEquals(text, code, result.errorCode)
            assertEquals("why", result.errorDesc)
            // An error answer leaves livenessAssessment null rather than Error.
            assertNull(result.livenessAssessment)
        }
    }

    @Test
    fun nullLivenessResultLeavesTheDefaults() {
        // Explicit JSON nulls must leave every field at its default: score 0 and the others null,
        // apart from the TransactionId that is given.
        val result = PassiveLivenessResult.initWithJsonString(
            """{"LivenessResult":null,"TransactionId":"t-2","ErrorCode":null,"Error":null}""")
        assertNull(result.livenessAssessment)
        assertEquals(0, result.score)
        assertEquals("t-2", result.transactionId)
        assertNull(result.errorCode)
        assertNull(result.errorDesc)
    }

    @Test
    fun malformedOrEmptyInputGivesInvalidJson() {
        // A Score given as text and an empty string both count as unreadable. transactionId stays
        // null even though the first input has one, so nothing read before the failure is kept.
        for (json in listOf("""{"TransactionId":"t-3","LivenessResult":{"Score":"high"}}""", "")) {
            val result = PassiveLivenessResult.initWithJsonString(json)
            assertEquals(LivenessAssessment.Error, result.livenessAssessment)
            assertEquals(PassiveLivenessErrorCode.InvalidJson, result.errorCode)
            assertEquals("Json file Unreadable", result.errorDesc)
            assertNull(result.transactionId)
            assertEquals(0, result.score)
        }
    }
}
