package com.brinolix.client.feature.widgets.links

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Builds the launch intent for a widget's tap action. When a link is given it is carried both as an
 * extra and as the intent data.
 */
object LauncherIntents {
    private const val DATA_SCHEME = "launcher-surface"
    private const val AUTHORITY = "open"

    fun open(
        context: Context,
        link: String?,
    ): Intent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP,
            )
            if (link != null) {
                putExtra("com.brinolix.client.push.LINK", link)
                data =
                    Uri
                        .Builder()
                        .scheme(DATA_SCHEME)
                        .authority(AUTHORITY)
                        .appendEncodedPath(link.trimStart('/'))
                        .build()
            }
        }
}
