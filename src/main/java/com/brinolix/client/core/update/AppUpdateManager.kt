/*
 * Two package descriptions match when their version codes are equal and their SHA-256 strings are
 * equal, ignoring letter case.
 */
package com.brinolix.client.core.update

import com.brinolix.client.core.model.AndroidApkDto

private fun AndroidApkDto.isSameFileAs(other: AndroidApkDto): Boolean =
    versionCode == other.versionCode && sha256.equals(other.sha256, ignoreCase = true)
