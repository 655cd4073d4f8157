/*
 * Keeps one chart layout in memory and saves it to a per-owner JSON file, where the owner is
 * either the guest bucket or a signed-in account's folder. Edits go through update(), which swaps
 * the StateFlow value with compare-and-set and queues a Pending save. A single IO coroutine drains
 * that queue and writes under ioMutex. A second coroutine watches the sign-in state and calls
 * switchTo(), which reads or seeds the owner's file under the same mutex before replacing the
 * in-memory layout.
 */
package com.brinolix.client.feature.trade.data

import android.content.Context
import android.util.AtomicFile
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.apiCall
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Persists the chart layout ([ChartLayoutData]) on the device.
 *
 * Where the blob lives is gated by **signed-in state**. Signed out → the shared
 * **guest** layout. Signed in → the layout is scoped to the id returned by /me,
 * i.e. one per account, reused across logins on the same device:
 *
 *  - `filesDir/chart/guest/layout.json` — the signed-out guest layout.
 *  - `filesDir/chart/<clientId>/layout.json` — the signed-in account's layout.
 *  - `filesDir/chart/last-client` — the id last signed in on this device, so
 *    cold start needs no network to restore the active account's layout.
 *
 * The guest layout is copied into a signed-in account's bucket if that account
 * has no layout yet. Signing out never touches anyone's layout — it just
 * switches to the guest bucket.
 */
@Singleton
class ChartLayoutRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val meApi: MeApi,
    private val json: Json,
    sessionRepository: SessionRepository,
    private val scope: CoroutineScope,
) {

    /**
     * Starts as an empty layout until the first switchTo() replaces it with the one loaded from
     * disk.
     */
    private val _layout = MutableStateFlow(ChartLayoutData())
    val layout: StateFlow<ChartLayoutData> = _layout.asStateFlow()

    /** Read from other dispatchers, hence @Volatile. */
    @Volatile
    private var owner: String = GUEST
    /**
     * Set only after a switchTo() completes; together with owner it lets a repeated switch to the
     * same owner skip the disk read.
     */
    @Volatile
    private var loadedOnce = false

    /**
     * Shared by the save loop and switchTo(), so a read or guest copy never interleaves with a
     * queued write.
     */
    private val ioMutex = Mutex()
    /**
     * Conflated, so only the newest Pending waits; three saves sent while a write is running
     * collapse into one write of the last layout.
     */
    private val saves = Channel<Pending>(Channel.CONFLATED)

    init {
        // Single writer over whatever owner was current when the write was queued.
        scope.launch(Dispatchers.IO) {
            // Each Pending carries the owner captured when it was queued, so a save queued before
            // a switch still goes to that earlier owner's file.
            for (pending in saves) {
                ioMutex.withLock { write(pending.owner, pending.layout) }
            }
        }
        // Track the session; on sign-in adopt the account's id, on sign-out
        // revert to the guest layout. Signing out never deletes the previous
        // account's layout.
        scope.launch {
            // collectLatest cancels the running block on a new value, so signing out while /me is
            // in flight stops that block before it can switch to the account.
            sessionRepository.isSignedIn.distinctUntilChanged().collectLatest { signedIn ->
                if (!signedIn) {
                    switchTo(GUEST, adoptGuest = false)
                    return@collectLatest
                }
                // Restore the last active account's layout (no network) immediately,
                // then refresh the canonical id from /me.
                val last = readLastClient()
                // Shows the cached account's layout before any network call; with no last-client
                // file the guest layout stays until /me answers.
                if (last != null) switchTo(last, adoptGuest = true)
                when (val r = apiCall(json) { meApi.me() }) {
                    is ApiResult.Success -> {
                        // The raw id is mapped through folderName so it can be used as one path
                        // segment; when it matches the cached id, the next switchTo() returns
                        // early without touching disk.
                        val id = folderName(r.data.id)
                        writeLastClient(id)
                        switchTo(id, adoptGuest = true)
                    }
                    else -> Unit
                }
                // Any failure: keep showing the last account's layout.
            }
        }
    }

    /**
     * Clears indicators and drawings, keeping favourite timeframes and magnet,
     * then re-applies the defaults.
     */
    fun resetToDefaults() {
        // The stripped layout is passed through ChartLayoutDefaults so the default indicators come
        // back with fresh ids.
        update {
            ChartLayoutDefaults.apply(
                ChartLayoutData(
                    favoriteTimeframes = it.favoriteTimeframes,
                    magnet = it.magnet,
                    extras = it.extras.copy(
                        indicators = emptyMap(),
                        indicatorParams = emptyMap(),
                    ),
                ),
                ::newIndicatorId,
            )
        }
    }

    /** Atomic read-modify-write over the exposed StateFlow, then schedule a save of the normalized result. */
    fun update(transform: (ChartLayoutData) -> ChartLayoutData) {
        // Loops until compareAndSet succeeds, so transform may run more than once when another
        // thread changes the value first and must not rely on running once.
        while (true) {
            val current = _layout.value
            val next = ChartLayoutRules.normalize(transform(current))
            // Compares by identity of the value read, so a concurrent update makes this fail and
            // re-runs transform on the newer layout.
            synchronized(this) {
                if (_layout.compareAndSet(current, next)) {
                    // An update that leaves the normalized layout equal to the old one queues no save.
                    if (next != current) saves.trySend(Pending(owner, next))
                    return
                }
            }
        }
    }

    fun addIndicator(type: String): ChartLayoutRules.AddResult {
        // Overwritten on every attempt, so the returned value is from the attempt whose
        // compareAndSet succeeded.
        var result: ChartLayoutRules.AddResult = ChartLayoutRules.AddResult.UnknownType
        // Created once outside update, so every retry of the transform adds the indicator under
        // the same id.
        val id = newIndicatorId()
        update { current ->
            val r = ChartLayoutRules.add(current, type, id)
            result = r
            (r as? ChartLayoutRules.AddResult.Added)?.layout ?: current
        }
        return result
    }

    /** Load (or seed) [newOwner]'s layout, adopting the guest one if [adoptGuest] and none exists yet. */
    private suspend fun switchTo(newOwner: String, adoptGuest: Boolean) {
        // Runs inside ioMutex, so a pending write for this owner finishes before the file is read.
        val loaded = ioMutex.withLock {
            withContext(Dispatchers.IO) {
                // Returns null without reading when this owner is already loaded; the check after
                // the lock then returns before the StateFlow is touched.
                if (newOwner == owner && loadedOnce) return@withContext null
                read(newOwner)
                    ?: if (adoptGuest && newOwner != GUEST) read(GUEST)?.also { write(newOwner, it) } else null
            }
        }
        // Re-check after the suspend: a concurrent switchTo may have raced ahead.
        if (newOwner == owner && loadedOnce) return
        // A missing or unreadable file, with no guest layout to adopt, falls back to an empty
        // layout.
        val base = loaded ?: ChartLayoutData()
        // Defaults take the id generator, so each indicator they add gets a new random UUID.
        val layout = ChartLayoutDefaults.apply(base, ::newIndicatorId)
        synchronized(this) {
            owner = newOwner
            loadedOnce = true
            _layout.value = layout
        }
        // Persist whatever the defaults added to the loaded layout.
        if (layout != base) saves.trySend(Pending(newOwner, layout))
    }

    private fun newIndicatorId(): String = UUID.randomUUID().toString()

    // ── persistence ──
    //
    // Atomic replace via AtomicFile: startWrite() keeps a backup of the current
    // file until finishWrite(), and readFully() falls back to that backup, so a
    // process death mid-write never leaves a truncated file. If the layout
    // cannot be read or parsed, read() returns null and the caller seeds defaults.
    private fun layoutFile(owner: String) =
        AtomicFile(File(File(context.filesDir, DIR), "$owner/$FILE"))

    /**
     * Decoding errors surface as IllegalArgumentException, since kotlinx.serialization's
     * SerializationException extends it; a missing file is a FileNotFoundException, which is an
     * IOException.
     */
    private fun read(owner: String): ChartLayoutData? = try {
        val root = json.parseToJsonElement(layoutFile(owner).readFully().decodeToString())
        ChartLayoutCodec.decode(root)
    } catch (_: IOException) {
        null
    } catch (_: IllegalArgumentException) {
        null
    }

    private fun write(owner: String, layout: ChartLayoutData) {
        val af = layoutFile(owner)
        // AtomicFile needs the owner's folder to exist before startWrite can create the new file
        // or its backup.
        af.baseFile.parentFile?.mkdirs()
        // If startWrite fails the save is dropped and the layout stays only in memory until the
        // next change queues another save.
        val stream = try {
            af.startWrite()
        } catch (_: IOException) {
            return
        }
        // failWrite discards the partial file and keeps the previous contents, so a failed write
        // leaves the last good layout.
        try {
            stream.write(ChartLayoutCodec.encode(layout).toString().encodeToByteArray())
            af.finishWrite(stream)
        } catch (_: IOException) {
            af.failWrite(stream)
        }
    }

    /**
     * Trims the stored text, so a file holding only whitespace counts as having no last client.
     */
    private suspend fun readLastClient(): String? = withContext(Dispatchers.IO) {
        try {
            File(File(context.filesDir, DIR), LAST_CLIENT)
                .takeIf { it.isFile }
                ?.readText()
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
        } catch (_: IOException) {
            null
        }
    }

    /**
     * Overwrites the whole file, so it always holds just the most recent id.
     */
    private suspend fun writeLastClient(clientId: String) = withContext(Dispatchers.IO) {
        try {
            File(context.filesDir, DIR).mkdirs()
            File(File(context.filesDir, DIR), LAST_CLIENT).writeText(clientId)
        } catch (_: IOException) {
            // Only cold-start convenience — /me will supply the id if needed.
        }
    }

    /**
     * Pairs the layout with its owner so the save loop never reads the mutable owner field itself.
     */
    private class Pending(val owner: String, val layout: ChartLayoutData)

    private companion object {
        /**
         * Every path is built under filesDir/chart, with the guest, account folders and
         * last-client file side by side.
         */
        private const val DIR = "chart"
        private const val FILE = "layout.json"
        private const val GUEST = "guest"
        private const val LAST_CLIENT = "last-client"

        /**
         * Filesystem-safe folder name for a client id: the id itself when it is
         * already [A-Za-z0-9-]{1,64}, otherwise a hash-derived fallback so path
         * traversal stays impossible.
         */
        fun folderName(id: String): String =
            if (id.matches(Regex("[A-Za-z0-9-]{1,64}"))) id
            else "c" + id.hashCode().toUInt().toString(16)
    }
}
