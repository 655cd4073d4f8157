/*
 * The partner form's rules (PartnerForm): text lengths after trimming, link cleanup and the
 * dotted-host check, the expected-clients range, and the request built from a valid form.
 */
package com.brinolix.client.feature.referrals.partner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PartnerFormTest {

    /**
     * valid passes every rule; its links mix a bare host, a full https link and a repeat of the
     * bare host, separated by a comma and spaces.
     */
    private val valid = PartnerFormInput(
        experience = "Five years of forex trading",
        audience = "Readers of my weekly market notes",
        links = "example.com/notes, https://blog.example.org example.com/notes",
        expectedClients = "20",
    )

    @Test
    fun mistakesAreReportedPerField() {
        // "   short   " trims to five characters, too short; localhost has no dotted host; 0
        // clients is out of range. The audience stays valid, so it is absent from the map.
        val errors = PartnerForm.validate(
            valid.copy(experience = "   short   ", links = "https://localhost", expectedClients = "0"),
        )
        assertEquals(
            mapOf(
                PartnerField.EXPERIENCE to PartnerFieldError.TOO_SHORT,
                PartnerField.LINKS to PartnerFieldError.LINK_INVALID,
                PartnerField.EXPECTED_CLIENTS to PartnerFieldError.NUMBER_OUT_OF_RANGE,
            ),
            errors,
        )
        // toRequest gives null for any form with errors, here an ftp link.
        assertNull(PartnerForm.toRequest(valid.copy(links = "ftp://example.com")))
        // Eleven links, site1.com to site11.com, give TOO_MANY_LINKS on the links field.
        assertEquals(
            PartnerFieldError.TOO_MANY_LINKS,
            PartnerForm.validate(valid.copy(links = (1..11).joinToString(" ") { "site$it.com" }))[PartnerField.LINKS],
        )
    }

    @Test
    fun validFormBecomesTheCleanedRequest() {
        val request = PartnerForm.toRequest(valid.copy(message = "   "))!!
        assertEquals(listOf("https://example.com/notes", "https://blog.example.org"), request.links)
        assertEquals(20, request.expectedClients)
        // A blank message trims to nothing and is sent as null.
        assertNull(request.message)
    }
}
