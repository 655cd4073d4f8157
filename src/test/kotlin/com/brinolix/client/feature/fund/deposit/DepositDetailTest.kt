/*
 * Tracking, paying and cancelling a deposit: from the hub's open-request rows to the
 * deposit's tracker, the "I have paid" sheet with a proof picked from the system's document picker
 * and a note, the back office's review crediting it; a card deposit's payment page opened in the
 * browser, and the cancelling of that unpaid deposit; a crypto deposit's transaction hash.
 */
package com.brinolix.client.feature.fund.deposit

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.fund.newUser
import com.brinolix.client.feature.fund.openFunds
import com.brinolix.client.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

class DepositDetailTest : AppTest() {

    @Test
    fun confirmsPaymentWithProofThenCancelsAnotherDeposit() {
        val user = newUser()
        // The bank deposit, with its required payer name, is opened over REST before sign-in. The
        // hub then starts with one open request row, "Request deposit".
        user.deposit("120", "bank", """{"payerName":"Fay Funder"}""")
        signIn(user.email)
        openFunds()
        waitForText("Request deposit")
        compose.onNode(hasText("Request deposit") and hasClickAction()).performClick()
        waitForText("I have paid")
        compose.onNode(hasText("I have paid") and hasClickAction()).performClick()
        waitForText("Confirm payment")
        // "Attach file" starts the document picker as an activity for result. Nothing answers it
        // until the test hands a result back below.
        compose.onNode(hasText("Attach file") and hasClickAction()).performClick()
        val proof = Uri.parse("content://$PROOF_AUTHORITY/receipt.png")
        // The provider must be registered under the same authority as the proof Uri. Then the
        // resolver sends the app's type and name queries to ProofProvider, and the registered
        // stream supplies the file's bytes when the app reads it.
        Robolectric.setupContentProvider(ProofProvider::class.java, PROOF_AUTHORITY)
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(proof) {
            ByteArrayInputStream(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        }
        // On the UI thread, the activity last started for result is taken from the shadow activity
        // and answered with RESULT_OK and the proof Uri. This stands for a person's pick in the
        // picker. The "receipt.png" shown next comes from ProofProvider.query.
        compose.runOnUiThread {
            val picker = shadowOf(compose.activity).nextStartedActivityForResult
            shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(proof))
        }
        waitForText("receipt.png")
        compose.onNode(hasSetTextAction() and hasText("Note")).performTextInput("Paid from my bank")
        compose.onNode(hasText("Send for review") and hasClickAction()).performClick()
        waitForText("Payment sent for review")
        waitForText("Paid from my bank")
        // This wait has an explicit 15-second timeout. "Completed" appears only once the review
        // has credited the deposit, after the sent-for-review state and the note have shown.
        waitForText("Completed", timeoutMillis = 15_000)

        // The second deposit uses the default "card" method and is made after the first has
        // completed. Its id is kept to check the checkout link built from it.
        val card = user.deposit("30")
        // The back press goes through the activity's OnBackPressedDispatcher on the UI thread and
        // returns to the hub. There the card deposit is now the open request.
        compose.activity.onBackPressedDispatcher.let { compose.runOnUiThread { it.onBackPressed() } }
        waitForText("Request deposit")
        compose.onNode(hasText("Request deposit") and hasClickAction()).performClick()
        waitForText("Continue to payment")
        compose.onNode(hasText("Continue to payment") and hasClickAction()).performClick()
        // "Continue to payment" starts an outside activity rather than a screen of the app. It is
        // read back as ACTION_VIEW on the backend's checkout path for this deposit's id.
        val browser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("${backend.origin}/api/v1/deposits/$card/checkout", browser.dataString)
        compose.onNode(hasText("Cancel deposit") and hasClickAction()).performClick()
        waitForText("Cancel this deposit?")
        // After the dialog opens, two clickable nodes read "Cancel deposit". The test takes the
        // second match as the dialog's confirming button.
        compose.onAllNodes(hasText("Cancel deposit") and hasClickAction())[1].performClick()
        waitForText("Deposit cancelled")
        waitForText("Cancelled")
    }

    /** For a crypto deposit the tracker shows where to pay, and "Send for review" waits for a well-formed hash. */
    @Test
    fun cryptoConfirmationWaitsForATransactionHash() {
        val user = newUser()
        // The deposit uses the "usdt" method, so the tracker shows "Pay to" and the confirm sheet
        // asks for a transaction hash instead of a file.
        user.deposit("50", "usdt")
        signIn(user.email)
        openFunds()
        waitForText("Request deposit")
        compose.onNode(hasText("Request deposit") and hasClickAction()).performClick()
        waitForText("Pay to")
        compose.onNode(hasText("I have paid") and hasClickAction()).performClick()
        val send = compose.onNode(hasText("Send for review") and hasClickAction())
        send.assertIsNotEnabled()
        val hash = compose.onNode(hasSetTextAction() and hasText("Transaction hash"))
        // performTextInput adds to what is already typed. After "0x12ab" the button stays
        // disabled, and after the second input the field holds 0x12ab34cd56ef7890aa. That value
        // enables sending and later shows in the tracker as "Tx 0x12ab34cd56ef7890aa".
        hash.performTextInput("0x12ab")
        send.assertIsNotEnabled()
        hash.performTextInput("34cd56ef7890aa")
        send.assertIsEnabled().performClick()
        waitForText("Payment sent for review")
        waitForText("Tx 0x12ab34cd56ef7890aa")
    }

    /** The picked document's provider: its type and display name (the bytes are registered with the resolver). */
    class ProofProvider : ContentProvider() {
        /**
         * onCreate returns true, so the provider counts as ready once Robolectric sets it up.
         */
        override fun onCreate() = true
        /**
         * getType reports image/png for every Uri, whatever its path.
         */
        override fun getType(uri: Uri) = "image/png"
        /**
         * query ignores the projection and the selection. It returns a one-row cursor whose
         * DISPLAY_NAME is the Uri's last path segment, which is "receipt.png" for the proof Uri.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Write calls change nothing: insert returns null, and update and delete report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    private companion object {
        /**
         * This one constant builds the proof Uri and registers the provider, so the two always
         * agree.
         */
        const val PROOF_AUTHORITY = "com.brinolix.client.test.proof"
    }
}
