package com.brinolix.client.feature.fund.ui

import com.brinolix.client.feature.fund.data.UploadOutcome

/**
 * Transient upload state.
 *
 * @property uploading true while an upload is in flight.
 * @property fileName name of the picked file; null when none.
 * @property failure upload-failure reason of the last attempt; null when there is none.
 */
data class UploadState(
  val uploading: Boolean = false,
  val fileName: String? = null,
  val failure: UploadOutcome? = null
)
