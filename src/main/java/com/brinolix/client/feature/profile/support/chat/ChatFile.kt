/*
 * Holds one chat attachment; every field but the name may be null.
 */
package com.brinolix.client.feature.profile.support.chat

/**
 * Вложение в чате: имя файла с MIME-типом, размером и ссылками на файл.
 */
data class ChatFile(
    val name: String,
    val mimeType: String?,
    val sizeBytes: Long?,
    /** Идентификатор файла на сервере, если он известен. */
    val fileId: String?,
    /** Локальный URI файла, если он есть. */
    val localUri: String?
) {
    /**
     * False when mimeType is null; true only for types such as image/png.
     */
    val isImage: Boolean get() = mimeType?.startsWith("image/") == true
}
