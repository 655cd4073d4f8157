/*
 * Sealed set of outcomes for preparing an attachment, so an exhaustive when over it must handle
 * all five cases.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.FileDto

/** Исход приготовления вложения. */
sealed interface UploadOutcome {
    /** Файл загружен; [file] — его описание. */
    data class Uploaded(val file: FileDto) : UploadOutcome

    /** Размер файла больше допустимого. */
    data object TooLarge : UploadOutcome

    /** Тип файла не разрешён. */
    data object TypeNotAllowed : UploadOutcome

    /** Содержимое файла не читается. */
    data object Unreadable : UploadOutcome

    /**
     * Unlike the other rejections, carries a FundsError giving the cause.
     */
    data class Failed(val error: FundsError) : UploadOutcome
}
