/*
 * Stand-in for the Android Keystore under Robolectric, used by runs and tests (not the real
 * keystore). Robolectric has no "AndroidKeyStore" JCA provider, so the app's KeystoreTokenCipher
 * could not get its KeyStore or KeyGenerator. install() registers a provider of that name with
 * just the two pieces the cipher calls: a KeyStore that looks keys up by alias, and an AES
 * KeyGenerator that makes a key for the alias of its KeyGenParameterSpec and stores it. Keys are
 * plain AES keys held in memory for the life of the process, so the platform's own AES/GCM Cipher
 * uses them. The app's code runs unchanged.
 */
package com.brinolix.client.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The in-memory "AndroidKeyStore" provider; call [install] before the app starts. */
object StandInAndroidKeyStore {

    /** Name the app asks the JCA for. */
    const val NAME = "AndroidKeyStore"

    /** Secret keys by alias, shared by the KeyStore and the KeyGenerator. */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /**
     * Registers the provider, replacing one a previous Robolectric sandbox registered (its classes
     * belong to that sandbox's class loader).
     */
    fun install() {
        Security.removeProvider(NAME)
        Security.addProvider(StandInProvider())
    }

    @Suppress("DEPRECATION")
    private class StandInProvider : Provider(NAME, 1.0, "Stand-in for the Android Keystore") {
        init {
            put("KeyStore.$NAME", KeyStoreImpl::class.java.name)
            put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
        }
    }

    /** KeyStore over [keys]: load and getKey are what the app calls. */
    class KeyStoreImpl : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit

        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

        override fun engineSize(): Int = keys.size

        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)

        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

        override fun engineGetCertificate(alias: String): Certificate? = null

        override fun engineGetCreationDate(alias: String): Date? = null

        override fun engineIsCertificateEntry(alias: String): Boolean = false

        override fun engineGetCertificateAlias(cert: Certificate): String? = null

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are made by the KeyGenerator")

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are made by the KeyGenerator")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("no certificates")

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("held in memory only")
    }

    /** AES KeyGenerator that stores each key under its spec's alias, as the Keystore does. */
    class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
            random?.let { this.random = it }
        }

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "init with a KeyGenParameterSpec first" }
            val bits = if (spec.keySize > 0) spec.keySize else DEFAULT_KEY_BITS
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            keys[spec.keystoreAlias] = key
            return key
        }

        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("needs a KeyGenParameterSpec")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("needs a KeyGenParameterSpec")

        private companion object {
            const val DEFAULT_KEY_BITS = 256
        }
    }
}
