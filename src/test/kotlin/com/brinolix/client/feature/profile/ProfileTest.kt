/*
 * The profile hub: opened from the drawer, it shows the signed-in user's name and the
 * rows to the other profile pages; a photo picked for the avatar is uploaded and set, and can be
 * removed again.
 */
package com.brinolix.client.feature.profile

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : AppTest() {

    @Test
    fun showsTheUserAndSetsAndRemovesTheAvatar() {
        signInAsNewUser()
        openFromDrawer("Profile")
        waitForText("Pat Lee")
        listOf("Personal details", "Verification", "Documents", "Security", "Verify your account").forEach {
            assertTrue(it, compose.onAllNodes(hasText(it), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        }

        compose.onNode(hasText("Add photo") and hasClickAction()).performClick()
        pickFile(tempFile("me.png", 2_000), "image/png")
        waitForText("Remove photo")
        compose.onNode(hasText("Remove photo") and hasClickAction()).performClick()
        waitForText("Add photo")
    }
}
