/*
 * Callback that receives the finished PassiveLivenessResult.
 */
package com.norrilin.acuantpassiveliveness.service

import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult

interface PassiveLivenessListener{
    fun passiveLivenessFinished(result:PassiveLivenessResult)
}
