/*
 * The rules self-update rests on, without the app: which offer an advertised config
 * makes for the installed build, and how a download from the stand-in backend ends (done, or the
 * failure the updater shows).
 */
package com.brinolix.client.core.update

import com.brinolix.client.core.model.AndroidApkDto
import com.brinolix.client.core.model.AndroidAppConfigDto
import com.brinolix.client.testing.StandIns
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateRulesTest {

    /**
     * Builds the APK record the offers and downloads use: only the version code, URL, hash and
     * size vary, and every other field is fixed, so the assertions below rely on two calls with
     * the same arguments comparing equal.
     */
    private fun apk(versionCode: Int, url: String = "https://example.com/$versionCode.apk", sha256: String = "ab", size: Long = 1) =
        AndroidApkDto(versionCode, "1.0.$versionCode", url, sha256, size, null, "2024-01-01T00:00:00Z")

    /**
     * The first argument is the minimum version code the installed build must reach; the second is
     * the APK's version code, or min when no APK is advertised; the store URL matches the one
     * expected in each Required offer.
     */
    private fun config(min: Int, apk: AndroidApkDto?) = AndroidAppConfigDto(min, apk?.versionCode ?: min, "https://store", apk)

    @Test
    fun offerFollowsTheAdvertisedConfig() {
        // No config yields None, and so does a config whose APK is no newer than the installed 20.
        assertEquals(UpdateOffer.None, decideUpdateOffer(null, 20, true))
        assertEquals(UpdateOffer.None, decideUpdateOffer(config(20, apk(20)), 20, true))
        // APK 21 is above installed 20 while the minimum 20 is already met, so a self-updating
        // build gets an Optional offer carrying that APK.
        assertEquals(UpdateOffer.Optional(apk(21)), decideUpdateOffer(config(20, apk(21)), 20, true))
        // A build that doesn't update itself is offered nothing optional, and must go to the store when required.
        assertEquals(UpdateOffer.None, decideUpdateOffer(config(20, apk(21)), 20, false))
        // Minimum 21 is above installed 20, so the offer is Required; a build that doesn't update
        // itself gets no APK, only the store URL.
        assertEquals(UpdateOffer.Required(null, "https://store"), decideUpdateOffer(config(21, apk(21)), 20, false))
        // Minimum 22 and APK 22: the APK reaches the minimum, so a self-updating build is offered
        // it in the Required offer.
        assertEquals(UpdateOffer.Required(apk(22), "https://store"), decideUpdateOffer(config(22, apk(22)), 20, true))
        // An APK below the new minimum can't lift the build over it.
        val required = decideUpdateOffer(config(23, apk(22)), 20, true)
        assertEquals(UpdateOffer.Required(null, "https://store"), required)
        // installableApk is what an offer lets the updater download: null for a Required offer
        // without an APK.
        assertEquals(null, required.installableApk)
        assertEquals(apk(21), UpdateOffer.Optional(apk(21)).installableApk)
    }

    @Test
    fun downloadsEndDoneOrWithTheFailureShown() = runBlocking {
        // Base of the backend's REST API; the config and the APK are both served under it.
        val api = StandIns.backend.origin + "/api/v1/"
        val client = OkHttpClient()
        // Reads the served config so the expected hash and size come from whatever APK the backend
        // serves; a missing field fails the test at the !! below.
        val served = client.newCall(Request.Builder().url(api + "meta/config").build()).execute().use { it.body!!.string() }
        val sha = Regex("\"sha256\":\"([0-9a-f]+)\"").find(served)!!.groupValues[1]
        val size = Regex("\"size\":(\\d+)").find(served)!!.groupValues[1].toLong()
        val url = api + "downloads/android/latest.apk"
        // A fresh temporary directory to hold the downloaded files.
        val dir = Files.createTempDirectory("app-update").toFile()
        val downloader = ApkDownloader(client, dir)
        var progress = 0L
        // The callback's first argument is the bytes received so far; after a full download its
        // last value must equal the advertised size.
        val done = downloader.download(apk(21, url, sha, size)) { received, _ -> progress = received }
        assertTrue(done is DownloadResult.Done && done.file.length() == size && progress == size)
        // Changes the first two hex digits of the expected hash, so the check of the downloaded
        // bytes fails and is reported as CORRUPT.
        assertEquals(DownloadResult.Failed(UpdateFailure.CORRUPT), downloader.download(apk(22, url, "00" + sha.drop(2), size)) { _, _ -> })
        // A path the backend doesn't serve ends as NOT_FOUND.
        assertEquals(DownloadResult.Failed(UpdateFailure.NOT_FOUND), downloader.download(apk(23, api + "downloads/none.apk", sha, size)) { _, _ -> })
        // A URL that can't be parsed is reported as NOT_FOUND as well.
        assertEquals(DownloadResult.Failed(UpdateFailure.NOT_FOUND), downloader.download(apk(24, "not a url", sha, size)) { _, _ -> })
        // A reserveSpace that refuses any request makes the download end as STORAGE.
        assertEquals(DownloadResult.Failed(UpdateFailure.STORAGE),
            ApkDownloader(client, dir, reserveSpace = { _, _ -> false }).download(apk(25, url, sha, size)) { _, _ -> })
    }
}
