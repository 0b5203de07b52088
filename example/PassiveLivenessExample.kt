// The library's one short example, run under Robolectric against the liveness service:
// mvn -q test -Dtest=PassiveLivenessExample -Dimage=face.jpg -Dendpoint=http://127.0.0.1:8080
//     -Duser=user -Dpassword=secret -Dsubscription=sub-1   (-Dsubscription may be left out)

import android.graphics.BitmapFactory
import android.os.Looper

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Endpoints
import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessData
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult
import com.norrilin.acuantpassiveliveness.service.PassiveLivenessListener

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PassiveLivenessExample {
    @Test
    fun checkFace() {
        // The path comes from -Dimage, and the decoded bitmap is passed as it is to
        // PassiveLivenessData.
        val bitmap = BitmapFactory.decodeFile(System.getProperty("image"))
        // Sets the shared credential before the request starts; the subscription is null when
        // -Dsubscription is left out.
        Credential.init(System.getProperty("user"), System.getProperty("password"),
            System.getProperty("subscription"), Endpoints(System.getProperty("endpoint")))

        // Set by the listener and polled by the loop below.
        var finished: PassiveLivenessResult? = null
        NorrilinPassiveLiveness.processFaceLiveness(PassiveLivenessData(bitmap), object : PassiveLivenessListener {
            override fun passiveLivenessFinished(result: PassiveLivenessResult) {
                finished = result
            }
        })
        // Robolectric runs tasks posted to the main looper only when it is idled, so the loop
        // idles it every 50 ms, with no time limit, until the listener has stored a result.
        while (finished == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val result = finished!!
        // On failure the tests expect livenessAssessment to be Error, with errorCode and errorDesc
        // set.
        println(result.livenessAssessment)
        println(result.score)
        println(result.transactionId)
        println(result.errorCode)
        println(result.errorDesc)
    }
}
