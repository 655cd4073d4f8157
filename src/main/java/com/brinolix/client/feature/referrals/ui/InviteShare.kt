/*
 * Sends the invitation text out of the app through three routes: a direct WhatsApp share, the
 * system share sheet, or the clipboard. whatsAppPackage finds which WhatsApp package, if any, the
 * caller should pass to shareToWhatsApp. Both share routes wrap the same plain-text ACTION_SEND
 * intent from sendIntent. None of the functions keeps state between calls.
 */
package com.brinolix.client.feature.referrals.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast

/**
 * Platform share helpers for the invitation screen: WhatsApp as a direct share target plus the
 * generic chooser and the clipboard, all built on `ACTION_SEND`.
 *
 * WhatsApp packages: ordinary WhatsApp and WhatsApp Business; the first installed one handles the
 * direct share.
 */
object InviteShare {

    /**
     * The list order decides the choice: when both apps are installed, ordinary WhatsApp wins over
     * the Business one.
     */
    private val WHATSAPP_PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")

    /** The installed WhatsApp package to target directly, or null if WhatsApp is absent. */
    fun whatsAppPackage(context: Context): String? =
        WHATSAPP_PACKAGES.firstOrNull { context.packageManager.getLaunchIntentForPackage(it) != null }

    /** Launcher label of the app. */
    fun appName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * This is the single plain-text intent that both the direct share and the chooser send.
     */
    private fun sendIntent(text: String): Intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)

    /** Direct WhatsApp share. True only when the package actually handled the intent. */
    fun shareToWhatsApp(context: Context, packageName: String, text: String): Boolean =
        try {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as
            // the application context. Only ActivityNotFoundException becomes false; any other
            // exception propagates.
            context.startActivity(sendIntent(text).setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (_: ActivityNotFoundException) {
            false
        }

    /** Generic Android share sheet; a missing handler is silently ignored. */
    fun shareWithChooser(context: Context, text: String, title: String) {
        // Same flag, for the same reason; with no handler the user simply sees nothing happen.
        try {
            context.startActivity(
                Intent.createChooser(sendIntent(text), title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (_: ActivityNotFoundException) {
        }
    }

    /** Copies the text to the clipboard and, below API 33, confirms with a Toast — Android 13+
     *  raises its own clipboard overlay, so no extra feedback there. */
    fun copy(context: Context, label: String, text: String, confirmation: String) {
        // If the clipboard service is unavailable, nothing is copied and no Toast is shown.
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(context, confirmation, Toast.LENGTH_SHORT).show()
        }
    }
}
