/*
 * Persists a hashed passcode with its salt and iteration count, a failed-attempt counter, and
 * encrypted biometric unlock material in a Preferences DataStore. Byte arrays become Base64
 * strings on every write and are turned back into bytes on every read. One-shot reads take a
 * single snapshot with first(). The two flows stream changes and drop repeated values with
 * distinctUntilChanged. Each save or clear runs as one edit, so related keys change together and
 * observers never see half of a write.
 */
package com.brinolix.client.feature.auth.lock

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brinolix.client.feature.auth.di.DeviceSecurityPreferences
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Passcode persistence plus biometric unlock state. Every byte field is
 * Base64-encoded before going into DataStore, which only stores text.
 */
@Singleton
internal class PasscodeStore @Inject constructor(
    @DeviceSecurityPreferences private val dataStore: DataStore<Preferences>,
) {
    /** True once a passcode has been set. */
    val isPasscodeSet: Flow<Boolean> =
        dataStore.data.map { it[Keys.Hash] != null }.distinctUntilChanged()

    /** True once biometric unlock material has been stored. */
    val isBiometricEnabled: Flow<Boolean> =
        dataStore.data.map { it[Keys.BiometricCipherText] != null }.distinctUntilChanged()

    /**
     * Returns null unless the hash, salt and iterations are all present. If only some keys exist,
     * this reads as no passcode, even though isPasscodeSet checks the hash alone.
     */
    suspend fun passcode(): StoredPasscode? = dataStore.data.first().let { prefs ->
        val hash = prefs[Keys.Hash] ?: return null
        val salt = prefs[Keys.Salt] ?: return null
        val iterations = prefs[Keys.Iterations] ?: return null
        StoredPasscode(hash = hash.decode(), salt = salt.decode(), iterations = iterations)
    }

    /** Stores a freshly-hashed passcode and resets the failed-attempt counter (same transaction). */
    suspend fun savePasscode(passcode: StoredPasscode) {
        dataStore.edit { prefs ->
            prefs[Keys.Hash] = passcode.hash.encode()
            prefs[Keys.Salt] = passcode.salt.encode()
            prefs[Keys.Iterations] = passcode.iterations
            prefs[Keys.FailedAttempts] = 0
        }
    }

    /**
     * A missing counter reads as 0, so a store that never recorded a failure looks the same as one
     * just reset by savePasscode.
     */
    suspend fun failedAttempts(): Int = dataStore.data.first()[Keys.FailedAttempts] ?: 0

    suspend fun setFailedAttempts(count: Int) {
        dataStore.edit { it[Keys.FailedAttempts] = count }
    }

    /**
     * All-or-nothing like passcode(): if any of the three keys is absent, the result is null.
     */
    suspend fun biometricSecret(): BiometricSecret? =
        dataStore.data.first().let { prefs ->
            val iv = prefs[Keys.BiometricIv] ?: return null
            val cipherText = prefs[Keys.BiometricCipherText] ?: return null
            val secretHash = prefs[Keys.BiometricSecretHash] ?: return null
            BiometricSecret(
                iv = iv.decode(),
                cipherText = cipherText.decode(),
                secretHash = secretHash.decode(),
            )
        }

    /** The IV, ciphertext and hash are written in a single edit. */
    suspend fun saveBiometricSecret(secret: BiometricSecret) {
        dataStore.edit { prefs ->
            prefs[Keys.BiometricIv] = secret.iv.encode()
            prefs[Keys.BiometricCipherText] = secret.cipherText.encode()
            prefs[Keys.BiometricSecretHash] = secret.secretHash.encode()
        }
    }

    suspend fun clearBiometric() {
        // Removes only the biometric keys. The passcode and the counter stay, so
        // isBiometricEnabled turns false while isPasscodeSet is unchanged.
        dataStore.edit {
            it.remove(Keys.BiometricIv)
            it.remove(Keys.BiometricCipherText)
            it.remove(Keys.BiometricSecretHash)
        }
    }

    /** Wipes everything — passcode, failed count, and biometric material. */
    suspend fun clearAll() {
        // clear() drops every key in this DataStore, including any key not declared in Keys.
        dataStore.edit { it.clear() }
    }

    /**
     * Uses the standard Base64 alphabet with padding, which matches the decoder below.
     */
    private fun ByteArray.encode(): String = Base64.getEncoder().encodeToString(this)

    /**
     * Throws IllegalArgumentException if the stored text is not valid Base64.
     */
    private fun String.decode(): ByteArray = Base64.getDecoder().decode(this)

    /**
     * These strings are the on-disk key names. Renaming one leaves its stored value unreachable.
     */
    private object Keys {
        val Hash = stringPreferencesKey("passcode_hash")
        val Salt = stringPreferencesKey("passcode_salt")
        val Iterations = intPreferencesKey("passcode_iterations")
        val FailedAttempts = intPreferencesKey("failed_attempts")
        val BiometricIv = stringPreferencesKey("biometric_iv")
        val BiometricCipherText = stringPreferencesKey("biometric_cipher_text")
        val BiometricSecretHash = stringPreferencesKey("biometric_secret_hash")
    }
}
