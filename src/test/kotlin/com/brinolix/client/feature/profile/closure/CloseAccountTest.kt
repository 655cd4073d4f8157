/*
 * Close account: a request needs a reason and the typed confirmation word; once sent
 * it shows as pending and can be cancelled, which brings the form back.
 */
package com.brinolix.client.feature.profile.closure

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.feature.profile.typeInto
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class CloseAccountTest : AppTest() {

    @Test
    fun requestsAndCancelsTheClosure() {
        signInAsNewUser()
        openFromDrawer("Profile")
        tap("Personal details")
        tap("Close account")
        waitForText("Request closure")
        val submit = compose.onNode(hasText("Request closure") and hasClickAction())

        tap("Fees are too high")
        submit.assertIsNotEnabled()
        typeInto("Type CLOSE to confirm", "close")
        submit.assertIsEnabled()
        tap("Request closure")

        waitForText("Closure requested")
        tap("Cancel request")
        waitForText("Request closure")
    }
}
