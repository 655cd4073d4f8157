/*
 * Drives the invite-friends screen by keeping all of its state in one InviteUiState flow that
 * every action changes through update. Loading fetches the summary, partner application and share
 * settings at the same time, then loads the paged list of the selected tab. The friends,
 * commissions and payouts lists load only when their tab is shown, and each tab has its own
 * cancellable job. A payout runs in order: requestPayout opens a confirm dialog with a fresh key,
 * confirmPayout sends that key, then a refresh follows. Partner state also tracks the repository's
 * change stream.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.UpdateShareSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.data.ReferralRepository
import com.brinolix.client.feature.referrals.ui.ReferralFormat
import com.brinolix.client.feature.referrals.ui.UiText
import com.brinolix.client.feature.referrals.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class InviteFriendsViewModel @Inject constructor(
    private val repository: ReferralRepository,
) : ViewModel() {
    /**
     * Coroutines running at the same time all write here through update, which applies each change
     * to the latest value, so parallel list and payout updates do not overwrite each other.
     */
    private val _uiState = MutableStateFlow(InviteUiState())
    val uiState: StateFlow<InviteUiState> = _uiState.asStateFlow()

    // Key passed to moveToWallet; created anew each time the confirm dialog opens.
    private var payoutKey: String? = null
    /**
     * Holds one job per tab so that a reset can cancel only that tab's request in flight.
     */
    private val listJobs = mutableMapOf<InviteTab, Job>()

    /**
     * Collection of the partner stream lasts as long as viewModelScope and runs alongside the
     * first load.
     */
    init {
        load(initial = true)
        viewModelScope.launch {
            repository.partnerApplicationChanges.collect { state ->
                _uiState.update { it.copy(partner = state) }
            }
        }
    }

    /**
     * Keeps the shown content and sets only the refreshing flag. retry instead shows the full
     * loading state and clears loadError.
     */
    fun refresh() = load(initial = false)

    fun retry() = load(initial = true)

    fun dismissMessage() {
        _uiState.update { it.copy(message = null) }
    }

    fun updateShare(request: UpdateShareSettingsRequest) {
        // Drops taps while an earlier share update is still pending, because shareBusy is cleared
        // only when the result arrives.
        if (_uiState.value.shareBusy) return
        viewModelScope.launch {
            _uiState.update { it.copy(shareBusy = true) }
            // On failure the previous share settings stay in place and only a message is added.
            when (val result = repository.updateShare(request)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(share = result.data, shareBusy = false)
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(shareBusy = false, message = result.toUiText())
                }
            }
        }
    }

    fun selectTab(tab: InviteTab) {
        _uiState.update { it.copy(tab = tab) }
        // The tab is switched first. A tab whose list has already loaded keeps its pages, so
        // moving back to it sends no request.
        if (!_uiState.value.pagedOf(tab).loaded) {
            loadList(tab, reset = true)
        }
    }

    fun loadMore() = loadList(_uiState.value.tab, reset = false)

    fun retryList() {
        val tab = _uiState.value.tab
        // If the tab never loaded, the list starts over. Otherwise the next page is requested, so
        // a failed page is fetched again without dropping earlier pages.
        loadList(tab, reset = !_uiState.value.pagedOf(tab).loaded)
    }

    private fun load(initial: Boolean) {
        viewModelScope.launch {
            _uiState.update {
                if (initial) it.copy(loading = true, loadError = null)
                else it.copy(refreshing = true, message = null)
            }
            // The three requests run concurrently, but only the summary decides success. Partner
            // or share failures are ignored, and their earlier values are kept.
            val summary = async { repository.summary() }
            val partner = async { repository.partnerApplication() }
            val share = async { repository.share() }
            val summaryResult = summary.await()
            val partnerResult = (partner.await() as? ApiResult.Success)?.data
            val shareResult = (share.await() as? ApiResult.Success)?.data
            _uiState.update {
                // On success, lists of other tabs are emptied so they reload with fresh data when
                // selected, while the current tab keeps its items until the reset below replaces
                // them. On failure, with no summary yet the error becomes a full-screen loadError;
                // with one shown, it becomes a message and the content stays.
                when (summaryResult) {
                    is ApiResult.Success -> it.copy(
                        loading = false,
                        refreshing = false,
                        summary = summaryResult.data,
                        partner = partnerResult ?: it.partner,
                        share = shareResult ?: it.share,
                        loadError = null,
                        friends = if (it.tab == InviteTab.FRIENDS) it.friends else Paged(),
                        commissions = if (it.tab == InviteTab.COMMISSIONS) it.commissions else Paged(),
                        payouts = if (it.tab == InviteTab.PAYOUTS) it.payouts else Paged(),
                    )
                    is ApiResult.Failure -> it.copy(
                        loading = false,
                        refreshing = false,
                        partner = partnerResult ?: it.partner,
                        loadError = if (it.summary == null) summaryResult.toUiText() else null,
                        message = if (it.summary != null) summaryResult.toUiText() else null,
                    )
                }
            }
            // Reads the tab after the update, so it loads whichever tab is selected when the
            // summary arrives.
            if (summaryResult is ApiResult.Success) {
                loadList(_uiState.value.tab, reset = true)
            }
        }
    }

    private fun loadList(tab: InviteTab, reset: Boolean) {
        when (tab) {
            InviteTab.FRIENDS -> loadPaged(
                tab = tab,
                reset = reset,
                get = { it.friends },
                set = { state, paged -> state.copy(friends = paged) },
                fetch = { page -> repository.friends(page) },
                key = { it.id },
            )
            InviteTab.COMMISSIONS -> loadPaged(
                tab = tab,
                reset = reset,
                get = { it.commissions },
                set = { state, paged -> state.copy(commissions = paged) },
                fetch = { page -> repository.commissions(page) },
                key = { it.id },
            )
            InviteTab.PAYOUTS -> loadPaged(
                tab = tab,
                reset = reset,
                get = { it.payouts },
                set = { state, paged -> state.copy(payouts = paged) },
                fetch = { page -> repository.payouts(page) },
                key = { it.id },
            )
        }
    }

    // A reset cancels the tab's running request; otherwise nothing loads once no pages remain.
    private fun <T> loadPaged(
        tab: InviteTab,
        reset: Boolean,
        get: (InviteUiState) -> Paged<T>,
        set: (InviteUiState, Paged<T>) -> InviteUiState,
        fetch: suspend (Int) -> ApiResult<Paginated<T>>,
        key: (T) -> Any,
    ) {
        // The page number comes from this snapshot, taken before started() marks the list as
        // loading.
        val current = get(_uiState.value)
        if (reset) {
            // Cancelling removes the earlier request's job, so its late result cannot be merged
            // into the restarted list.
            listJobs.remove(tab)?.cancel()
        } else if (!current.canLoadMore) {
            return
        }
        val page = current.nextPage(reset)
        _uiState.update { set(it, get(it).started()) }
        listJobs[tab] = viewModelScope.launch {
            val result = fetch(page)
            // The result is merged into the state as it is at arrival, not the snapshot, so
            // changes made meanwhile are kept. key gives withPage each item's identity.
            _uiState.update { state ->
                val paged = get(state)
                set(
                    state,
                    when (result) {
                        is ApiResult.Success -> paged.withPage(result.data, key)
                        is ApiResult.Failure -> paged.failed(result.toUiText())
                    },
                )
            }
        }
    }

    /**
     * The star projection is enough because callers read only the loaded flag.
     */
    private fun InviteUiState.pagedOf(tab: InviteTab): Paged<*> = when (tab) {
        InviteTab.FRIENDS -> friends
        InviteTab.COMMISSIONS -> commissions
        InviteTab.PAYOUTS -> payouts
    }

    fun requestPayout() {
        val summary = _uiState.value.summary ?: return
        // Opens nothing unless PayoutRules reports Ready with an amount.
        val amount = (PayoutRules.availability(summary) as? PayoutAvailability.Ready)?.amount ?: return
        // A new key is made each time the dialog opens. Repeated confirm taps after a failure send
        // the same key.
        payoutKey = UUID.randomUUID().toString()
        _uiState.update {
            it.copy(
                payoutDialog = PayoutDialog.Confirm(amount, summary.earnings.currency),
                payoutError = null,
            )
        }
    }

    fun dismissPayoutDialog() {
        // The dialog cannot be closed while a payout is being sent, so the key stays set until the
        // result arrives.
        if (_uiState.value.payoutSubmitting) return
        payoutKey = null
        _uiState.update { it.copy(payoutDialog = null, payoutError = null) }
    }

    fun confirmPayout() {
        // Does nothing if requestPayout has not opened the dialog.
        val key = payoutKey ?: return
        if (_uiState.value.payoutSubmitting) return
        viewModelScope.launch {
            _uiState.update { it.copy(payoutSubmitting = true, payoutError = null) }
            when (val result = repository.moveToWallet(key)) {
                is ApiResult.Success -> {
                    // Clearing the key makes any further confirm on the Done dialog return early.
                    payoutKey = null
                    _uiState.update {
                        it.copy(
                            payoutSubmitting = false,
                            payoutDialog = PayoutDialog.Done(result.data),
                            commissions = Paged(),
                            payouts = Paged(),
                        )
                    }
                    load(initial = false)
                }
                is ApiResult.Failure -> {
                    // Only HTTP failures carry an error code. Other failures give null and show
                    // the generic text.
                    val code = (result as? ApiResult.Failure.Http)?.error?.errorCode
                    _uiState.update {
                        it.copy(
                            payoutSubmitting = false,
                            payoutError = result.payoutErrorText(code),
                        )
                    }
                    // For these two codes the summary is reloaded so the shown availability
                    // matches the server's answer. The dialog stays open with the error.
                    if (
                        code == ErrorCode.AMOUNT_BELOW_MIN
                        || code == ErrorCode.FEATURE_DISABLED
                    ) {
                        load(initial = false)
                    }
                }
            }
        }
    }

    /**
     * AMOUNT_BELOW_MIN puts the current summary's minimum payout into the text. With no summary
     * loaded it falls back to the generic failure text.
     */
    private fun ApiResult.Failure.payoutErrorText(code: ErrorCode?): UiText = when (code) {
        ErrorCode.AMOUNT_BELOW_MIN -> {
            val summary = _uiState.value.summary
            if (summary != null) {
                UiText.Res(
                    R.string.referrals_payout_error_below_min,
                    listOf(ReferralFormat.money(summary.minPayout, summary.earnings.currency)),
                )
            } else {
                toUiText()
            }
        }
        ErrorCode.WALLET_FROZEN -> UiText.Res(R.string.referrals_payout_error_wallet_frozen)
        ErrorCode.CONFLICT -> UiText.Res(R.string.referrals_payout_error_conflict)
        ErrorCode.FEATURE_DISABLED -> UiText.Res(R.string.referrals_program_paused)
        else -> toUiText()
    }
}
