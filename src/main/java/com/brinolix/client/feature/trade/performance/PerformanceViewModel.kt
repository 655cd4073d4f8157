/*
 * Runs the trading results screen: it picks an account, asks the performance API for data on the
 * chosen period, and loads the trades of a single calendar day. One coroutine in the init block
 * watches the account repository and chooses the active account. It calls load whenever that
 * account changes or nothing has been loaded yet. All results go through the single state flow.
 * Each account load and each day load replaces the previous job. Every response is checked against
 * the current state before it is written, so a reply that arrives late cannot overwrite newer
 * data.
 */
package com.brinolix.client.feature.trade.performance

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.PerformancePeriod
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.PerformanceApi
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Экран результатов торговли: выбор счёта и периода, календарь по месяцам и лист сделок дня.
 *
 *   • перезагрузка только при смене периода/диапазона/счёта или явного [retry];
 *   • переключение месяца не трогает сеть (навигация календаря — чистый клиент);
 *   • открытие дня запрашивает сделки этого дня;
 *   • устаревшие ответы дня игнорируются, если лист уже сменился;
 *   • загрузка и дни привязаны к viewModelScope и отменяются при уходе с экрана.
 */
@HiltViewModel
class PerformanceViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val accounts: TradeAccountRepository,
    private val api: PerformanceApi,
    private val json: Json,
) : ViewModel() {

    /**
     * The device zone id is sent with every request, so the server can work out days in the user's
     * local time.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    /** Счёт, заданный параметром навигации, либо null. */
    private val requestedAccountId: String? = savedStateHandle[ACCOUNT_ARG]

    private val _state = MutableStateFlow(PerformanceUiState())
    val state: StateFlow<PerformanceUiState> = _state.asStateFlow()

    /** Счёт, выбранный явно в пределах сессии. */
    private var chosenAccountId: String? = null

    /**
     * At most one performance request is tracked; load cancels it before starting another.
     */
    private var loadJob: Job? = null

    private var dayJob: Job? = null

    init {
        viewModelScope.launch {
            // Emits again whenever the status, the account list or the active id changes, so the
            // account is chosen again on each change.
            combine(accounts.status, accounts.accounts, accounts.activeAccountId) { status, all, active ->
                Triple(status, all, active)
            }.collect { (status, all, active) ->
                val previousAccount = _state.value.accountId
                // The first candidate that exists in the list wins: a session choice, then the
                // navigation argument, then the repository's active id. For example, if the chosen
                // id was removed but the argument is still listed, the argument is used; if none
                // match, the first account is used.
                val account = listOf(chosenAccountId, requestedAccountId, active)
                    .firstOrNull { id -> id != null && all.any { it.id == id } }
                    ?: all.firstOrNull()?.id

                _state.update { it.copy(accountsStatus = status, accounts = all, accountId = account) }

                // Loads when the account changed, or when the same account has no data, no load
                // running and no error, for example after the list first arrives.
                val first = account != null && (
                    account != previousAccount ||
                        (_state.value.data == null && !_state.value.loading && _state.value.error == null)
                    )
                if (account != null && first) load(resetMonth = account != previousAccount)
            }
        }
        // If accounts had already failed when the screen was built, a refresh is started at once.
        if (accounts.status.value == AccountsStatus.FAILED) retryAccounts()
    }

    // ── actions ───────────────────────────────────────────────────────────

    /** Смена счёта сбрасывает данные и месяц и загружает их заново. */
    fun selectAccount(id: String) {
        if (id == _state.value.accountId) return
        chosenAccountId = id
        _state.update { it.copy(accountId = id) }
        load(resetMonth = true)
    }

    fun selectPeriod(period: PerformancePeriod) {
        // CUSTOM needs dates, so only selectCustom can switch to it; choosing the current period
        // again does nothing.
        if (period == PerformancePeriod.CUSTOM || period == _state.value.period) return
        _state.update { it.copy(period = period) }
        load(resetMonth = false)
    }

    fun selectCustom(start: LocalDate, end: LocalDate) {
        // The dates are put in order, so picking 10 March and then 2 March gives a range from 2
        // March to 10 March.
        val (s, e) = if (start.isAfter(end)) end to start else start to end
        _state.update { it.copy(period = PerformancePeriod.CUSTOM, customStart = s, customEnd = e) }
        load(resetMonth = false)
    }

    /** Переход календаря: только переключение, сеть не затрагивается. */
    fun showMonth(month: YearMonth) {
        // Only months present in the loaded months list are accepted; other months are ignored.
        if (month in _state.value.months) _state.update { it.copy(month = month) }
    }

    fun retry() = load(resetMonth = false)

    fun retryAccounts() {
        viewModelScope.launch { accounts.refresh() }
    }

    // ── день ──────────────────────────────────────────────────────────────

    fun openDay(date: LocalDate) {
        // Without an account there is nothing to ask for, so the sheet stays as it is.
        val accountId = _state.value.accountId ?: return
        dayJob?.cancel()
        _state.update {
            it.copy(daySheet = PerformanceDaySheet(date = date))
        }
        // The result is written only if the sheet still shows this date for the same account; a
        // closed sheet or a different day keeps its own state, and a sheet now under another
        // account closes.
        dayJob = viewModelScope.launch {
            when (val res = apiCall(json) { api.day(accountId, date.toString(), zone.id) }) {
                is ApiResult.Success -> _state.update { s ->
                    if (s.daySheet?.date != date) s
                    else if (s.accountId != accountId) s.copy(daySheet = null)
                    else s.copy(
                        daySheet = PerformanceDaySheet(date = date, loading = false, data = res.data),
                    )
                }
                is ApiResult.Failure -> _state.update { s ->
                    if (s.daySheet?.date != date) s
                    else if (s.accountId != accountId) s.copy(daySheet = null)
                    else s.copy(
                        daySheet = PerformanceDaySheet(date = date, loading = false, error = TradeError.of(res)),
                    )
                }
            }
        }
    }

    fun retryDay() {
        // Opens the same date again, which cancels any request in flight and shows loading.
        _state.value.daySheet?.date?.let(::openDay)
    }

    fun closeDay() {
        dayJob?.cancel()
        _state.update { it.copy(daySheet = null) }
    }

    // ── загрузка ──────────────────────────────────────────────────────────

    /**
     * Загружает [PerformanceDto] под текущие период/диапазон.
     *
     * @param resetMonth сбросить данные и месяц до прихода ответа (смена счёта); месяц затем
     *   берётся из даты окончания полученных данных.
     */
    private fun load(resetMonth: Boolean) {
        val current = _state.value
        val accountId = current.accountId ?: return
        val custom = current.period == PerformancePeriod.CUSTOM
        // A custom period with a missing bound is not sent; the state is left unchanged.
        if (custom && (current.customStart == null || current.customEnd == null)) return

        loadJob?.cancel()
        _state.update {
            it.copy(
                loading = true,
                error = null,
                // Свежую загрузку сигнализируем обнулением данных; сбой показывается поверх
                // последнего снимка, а не вместо него.
                data = if (resetMonth) null else it.data,
                month = if (resetMonth) null else it.month,
            )
        }

        // Bounds are sent only for CUSTOM, as ISO dates from LocalDate.toString; preset periods
        // send null.
        val from = if (custom) current.customStart?.toString() else null
        val to = if (custom) current.customEnd?.toString() else null
        loadJob = viewModelScope.launch {
            // The period and dates are taken when the call is made, so a later change relies on
            // the cancel done by the next load.
            when (val res = apiCall(json) { api.performance(accountId, current.period, from, to, zone.id) }) {
                is ApiResult.Success -> _state.update { s ->
                    // Устаревший ответ (счёт уже сменился) отбрасывается.
                    if (s.accountId != accountId) return@update s
                    // The calendar opens on the month of the response's end date; if that date
                    // cannot be parsed, the month becomes null.
                    s.copy(
                        loading = false,
                        data = res.data,
                        month = PerformanceUi.parseDate(res.data.endDate)?.let(YearMonth::from),
                    )
                }
                is ApiResult.Failure -> _state.update { s ->
                    if (s.accountId != accountId) return@update s
                    // On failure the previous data stays, and the error is shown over it.
                    s.copy(loading = false, error = TradeError.of(res))
                }
            }
        }
    }

    companion object {
        const val ACCOUNT_ARG = "accountId"
    }
}
