/*
 * Declares that callers of either contract receive TradeAccountRepository, so opening an account
 * and reading the active account go through one implementation type.
 */
package com.brinolix.client.feature.trade.data.di

import com.brinolix.client.core.data.repository.ActiveTradingAccountSource
import com.brinolix.client.feature.trade.data.AccountOpening
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Binds [TradeAccountRepository] to two contracts: the account-opening API and
 * the active trading account source.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class TradeAccountBindingsModule {

    @Binds
    abstract fun bindAccountOpening(repository: TradeAccountRepository): AccountOpening

    @Binds
    abstract fun bindActiveTradingAccountSource(repository: TradeAccountRepository): ActiveTradingAccountSource
}
