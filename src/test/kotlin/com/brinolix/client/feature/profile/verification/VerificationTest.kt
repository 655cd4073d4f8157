/*
 * Verification status and KYC submit: with every step done, the checklist shows them
 * done and "Submit for review" sends the profile for review.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.TestUser
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.tap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test

/**
 * Unlike the UI-driven verification tests, this one fills every step over REST and uses the app
 * only for the final submit.
 */
class VerificationTest : AppTest() {

    @Test
    fun submitsACompleteProfileForReview() {
        val user = backend.registerUser()
        // Steps are completed before signing in, so the checklist loads with every step done and
        // the submit button is offered.
        completeEveryStep(user)
        signIn(user.email)
        openFromDrawer("Profile")
        tap("Verification")
        // "Identity document" is a checklist row, so seeing it means the verification screen has
        // loaded its status.
        waitForText("Identity document")

        tap("Submit for review")
        waitForText("In review")
        // The stand-in's review approves it a few seconds later; waiting lets that end within the test.
        compose.waitUntil(10_000) { "\"status\":\"APPROVED\"" in backend.rest(user.token, "GET", "kyc") }
    }

    /** Fills every KYC step through the backend's REST, as the form screens would. */
    private fun completeEveryStep(user: TestUser) {
        // Email verification takes two calls: an OTP challenge is requested and its id pulled from
        // the JSON with a regex, then backend.lastCode supplies the code issued for that email and
        // purpose.
        val challenge = backend.rest(user.token, "POST", "auth/otp/request", """{"purpose":"VERIFY_EMAIL"}""")
            .let { Regex("\"challengeId\":\"([^\"]+)\"").find(it)!!.groupValues[1] }
        backend.rest(user.token, "POST", "auth/email/verify",
            """{"challengeId":"$challenge","code":"${backend.lastCode(user.email, "VERIFY_EMAIL")}"}""")
        // The date of birth is decades back, so the personal step passes the age check.
        backend.rest(user.token, "PATCH", "kyc/personal",
            """{"firstName":"Pat","lastName":"Lee","dateOfBirth":"1990-01-01","nationality":"GB"}""")
        backend.rest(user.token, "PUT", "kyc/address", """{"line1":"2 High Street","city":"Leeds","countryCode":"GB"}""")
        backend.rest(user.token, "PUT", "kyc/financial", """{"employmentStatus":"EMPLOYED","annualIncome":"UNDER_10K",
            "sourceOfFunds":"SALARY","tradingExperience":"NONE"}""")
        backend.rest(user.token, "PUT", "kyc/tax", """{"taxCountry":"GB","usPerson":false}""")
        // Answers are sent as a question id with a list of chosen option ids; q4 takes two
        // options, as a multiple-choice question.
        backend.rest(user.token, "POST", "kyc/appropriateness", """{"version":1,"answers":[{"questionId":"q1","optionIds":["q1a"]},
            {"questionId":"q2","optionIds":["q2a"]},{"questionId":"q3","optionIds":["q3b"]},
            {"questionId":"q4","optionIds":["q4a","q4b"]}]}""")
        // One document per type, each as a single side: the image is first uploaded to the files
        // endpoint, and the id it returns links it to the KYC document.
        for (type in listOf("PASSPORT", "PROOF_OF_ADDRESS")) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "$type.png", ByteArray(100).toRequestBody("image/png".toMediaType()))
                .addFormDataPart("purpose", "KYC_DOCUMENT").build()
            // The upload is multipart, so backend.rest isn't used; a plain OkHttpClient posts to
            // backend.origin with the bearer token, and use closes the response after its body is
            // read.
            val file = OkHttpClient().newCall(Request.Builder().url(backend.origin + "/api/v1/files").post(body)
                .header("Authorization", "Bearer " + user.token).build()).execute().use { it.body!!.string() }
            // The first "id" in the upload's answer is taken as the file id.
            val fileId = Regex("\"id\":\"([^\"]+)\"").find(file)!!.groupValues[1]
            backend.rest(user.token, "POST", "kyc/documents", """{"type":"$type","side":"SINGLE","fileId":"$fileId"}""")
        }
    }
}
