/*
 * Holds the upload screen's loaded profile, pending upload and feedback message. From the profile
 * it derives which document groups to show, the documents in each group, and whether each document
 * can be deleted. All three read profile. With no profile loaded, groups holds only identity and
 * address, and every group is empty.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.core.model.KycDocumentDto
import com.brinolix.client.core.model.KycDocumentStatus
import com.brinolix.client.core.model.KycProfileDto
import com.brinolix.client.core.model.KycStatus
import com.brinolix.client.feature.profile.ui.UiText

/**
 * State of the documents-upload screen.
 */
data class DocumentsUiState(
    val profile: KycProfileDto? = null,
    val loading: Boolean = true,
    val error: UiText? = null,
    val pending: PendingUpload? = null,
    val uploading: Boolean = false,
    val message: UiText? = null,
    val messageIsError: Boolean = false,
) {
    /** Identity and address groups always show; the selfie group only when its step is in the profile's checklist. */
    val groups: List<DocumentGroup>
        get() {
            // A null profile or step list gives an empty set, which hides the selfie group.
            val steps = profile?.steps.orEmpty().map { it.key }.toSet()
            // Any group other than selfie passes through the second condition, whatever its step.
            return DocumentGroup.entries.filter { it.step in steps || it != DocumentGroup.SELFIE }
        }

    /**
     * Matches by type membership, so a document whose type no group lists appears in none.
     */
    fun documentsOf(group: DocumentGroup): List<KycDocumentDto> =
        profile?.documents.orEmpty().filter { it.type in group.types }

    /**
     * REJECTED documents are always deletable, PENDING ones only while the profile is neither
     * pending review nor approved. This only decides whether to render the button.
     */
    fun canDelete(document: KycDocumentDto): Boolean {
        val status = profile?.status
        // A null status counts as not under review, so a PENDING document is deletable before the
        // profile loads. With an APPROVED profile, only REJECTED documents are deletable.
        val underReview = status == KycStatus.PENDING_REVIEW || status == KycStatus.APPROVED
        return document.status == KycDocumentStatus.REJECTED ||
            (document.status == KycDocumentStatus.PENDING && !underReview)
    }
}
