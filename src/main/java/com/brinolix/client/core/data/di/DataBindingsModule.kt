/*
 * Tells Dagger which implementation to inject wherever the token store or token cipher interfaces
 * are requested.
 */
package com.brinolix.client.core.data.di

import com.brinolix.client.core.data.session.KeystoreTokenCipher
import com.brinolix.client.core.data.session.SessionTokenStore
import com.brinolix.client.core.data.session.TokenCipher
import com.brinolix.client.core.network.auth.TokenStore
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Связывает интерфейсы с их реализациями. */
@Module
@InstallIn(SingletonComponent::class)
abstract class DataBindingsModule {

    /**
     * Any TokenStore injection is served by SessionTokenStore, which Dagger must be able to
     * construct.
     */
    @Binds
    abstract fun bindTokenStore(store: SessionTokenStore): TokenStore

    @Binds
    abstract fun bindTokenCipher(cipher: KeystoreTokenCipher): TokenCipher
}
