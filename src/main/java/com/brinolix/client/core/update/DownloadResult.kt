/*
 * A download ends either with the finished file or with a typed failure.
 */
package com.brinolix.client.core.update

import java.io.File

sealed interface DownloadResult {
    data class Done(val file: File) : DownloadResult
    data class Failed(val failure: UpdateFailure) : DownloadResult
}
