/*
 * Identity and address documents: a picked photo is uploaded as the chosen document
 * type and side and can be deleted again; files the upload can't take (too large, of another type,
 * unreadable) are refused with their reason.
 */
package com.brinolix.client.feature.profile.verification

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.pickFile
import com.brinolix.client.feature.profile.shows
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.feature.profile.tempFile
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class DocumentsTest : AppTest() {

    private fun openDocuments() {
        signInAsNewUser()
        openFromDrawer("Profile")
        tap("Documents")
        waitForText("Upload clear photos of your documents.")
    }

    @Test
    fun uploadsAndDeletesADocument() {
        openDocuments()
        tap("Upload")
        tap("National ID card")
        tap("Back")
        tap("Choose photo")
        pickFile(tempFile("id-back.png", 3_000), "image/png")

        waitForText("Document uploaded")
        waitForText("National ID card · Back")
        compose.onAllNodesWithContentDescription("Delete document")[0].performClick()
        compose.waitUntil(10_000) { !shows("National ID card · Back") }
    }

    @Test
    fun refusesFilesItCannotSend() {
        openDocuments()
        for ((file, type, reason) in listOf(
            Triple(tempFile("statement.pdf", 10_485_761), "application/pdf", "The file is too large"),
            Triple(tempFile("notes.txt", 10), "text/plain", "This file type is not supported"),
            Triple(tempFile("unknown", 10), null, "The file could not be read"),
        )) {
            tap("Upload")
            tap("Choose PDF")
            pickFile(file, type)
            waitForText(reason)
        }
    }
}
