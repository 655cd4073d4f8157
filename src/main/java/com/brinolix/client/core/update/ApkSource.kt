/*
 * Defines the download side of updates: it fetches a package into a DownloadResult while reporting
 * byte progress, and it deletes staged files by version code.
 */
package com.brinolix.client.core.update

import com.brinolix.client.core.model.AndroidApkDto

/** Downloads update packages and removes staged ones. */
interface ApkSource {

    suspend fun download(
        apk: AndroidApkDto,
        onProgress: (downloaded: Long, total: Long) -> Unit,
    ): DownloadResult

    fun deleteUpTo(versionCode: Int)

    fun delete(versionCode: Int)
}
