/*
 * Holds the form state for one KYC wizard step in a StateFlow and saves that step to the server.
 * On creation it loads the country list and the KYC profile, prefills every step's fields and
 * keeps a snapshot of them that isDirty compares against. User changes go through edit. save
 * checks only the current step's fields locally, then sends the request for that step. On success
 * it signals once through saved; on failure it puts the server's field errors and a save message
 * into the state.
 */
package com.brinolix.client.feature.profile.verification

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.KycAddressDto
import com.brinolix.client.core.model.KycFinancialDto
import com.brinolix.client.core.model.KycProfileDto
import com.brinolix.client.core.model.KycStepKey
import com.brinolix.client.core.model.KycTaxDto
import com.brinolix.client.core.model.UpdateKycPersonalRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.data.fieldMessages
import com.brinolix.client.feature.profile.data.KycRepository
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.navigation.KycFormRoute
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeParseException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * KYC form for one wizard step, selected by the `step` argument of [KycFormRoute]
 * (unknown names fall back to [KycStepKey.PERSONAL]).
 */
@HiltViewModel
class KycFormViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val kycRepository: KycRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    /** The form fields as loaded; the baseline for [isDirty]. */
    private var pristine: KycFormUiState? = null

    /**
     * The route's step string must match an enum name exactly, so "ADDRESS" selects ADDRESS while
     * "address" or an unknown name selects PERSONAL. The value is fixed for the ViewModel's
     * lifetime, so validate and save always branch on the same step.
     */
    private val step: KycStepKey = savedStateHandle.toRoute<KycFormRoute>().step
        .let { name -> KycStepKey.entries.firstOrNull { it.name == name } ?: KycStepKey.PERSONAL }

    private val _uiState = MutableStateFlow(KycFormUiState(step = step))
    val uiState: StateFlow<KycFormUiState> = _uiState.asStateFlow()

    /**
     * A conflated channel keeps only the latest unsent value, so send never suspends and a success
     * sent while nothing collects is held until collected; receiveAsFlow hands each value to a
     * single collector.
     */
    private val _saved = Channel<Unit>(Channel.CONFLATED)
    /** Emits once a step saved successfully. */
    val saved: Flow<Unit> = _saved.receiveAsFlow()

    init {
        load()
    }

    /** (Re)load the KYC profile, prefill the form, and fetch the country lookup. */
    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, loadError = null) }
            // A failed country lookup yields an empty list rather than failing the load; it runs
            // before the profile call, so both results land in the same state update.
            val countries = (profileRepository.countries() as? ApiResult.Success)?.data.orEmpty()
            when (val result = kycRepository.profile()) {
                is ApiResult.Success -> _uiState.update {
                    // Residence comes from the cached account at update time; if that is null,
                    // country fields the profile lacks stay null.
                    val residence = profileRepository.me.value?.countryCode
                    // The snapshot is taken from the final prefilled state, so right after a load
                    // isDirty is false. A failed load leaves the previous snapshot, which is null
                    // before any success.
                    prefilled(it, result.data, residence).copy(
                        loading = false,
                        countries = countries,
                    ).also { loaded -> pristine = loaded.fields() }
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(loading = false, countries = countries, loadError = result.toUiText())
                }
            }
        }
    }

    /** Whether the form differs from what was loaded (never while saving or before loading). */
    fun isDirty(state: KycFormUiState): Boolean {
        // Until a load succeeds there is no baseline, so the form is never dirty.
        val loaded = pristine ?: return false
        // Both sides are stripped of status fields before the equals check, so only editable
        // values count: typing a character and deleting it again makes the form clean again.
        return !state.saving && state.fields() != loaded
    }

    /** Only the user-editable fields, with the transient status cleared. */
    private fun KycFormUiState.fields(): KycFormUiState = copy(
        loading = false,
        loadError = null,
        saving = false,
        error = null,
        fieldErrors = emptyMap(),
        countries = emptyList(),
    )

    /**
     * The field name must be the error-map key used by validate and the server, for example
     * "state" for region and "countryCode" for the address country. A null name keeps all field
     * errors. The save error is always cleared.
     */
    fun edit(field: String? = null, change: (KycFormUiState) -> KycFormUiState) {
        _uiState.update { state ->
            val edited = change(state)
            // Clear the field's error and the server save error as the user fixes the form.
            edited.copy(
                fieldErrors = if (field != null) state.fieldErrors - field else state.fieldErrors,
                error = null,
            )
        }
    }

    fun save() {
        // The request is built from this snapshot, so edits made while the save is in flight are
        // not sent.
        val state = _uiState.value
        if (state.saving) return
        val errors = validate(state)
        // Client errors replace the whole error map, and no request is sent.
        if (errors.isNotEmpty()) {
            _uiState.update { it.copy(fieldErrors = errors) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(saving = true, error = null) }
            val result = when (step) {
                // Optional text is trimmed and sent as null when empty; required text has already
                // been checked as non-blank.
                KycStepKey.PERSONAL -> kycRepository.updatePersonal(
                    UpdateKycPersonalRequest(
                        firstName = state.firstName.trim(),
                        lastName = state.lastName.trim(),
                        middleName = state.middleName.trim().takeIf { it.isNotEmpty() },
                        dateOfBirth = state.dateOfBirth,
                        nationality = state.nationality,
                        placeOfBirth = state.placeOfBirth.trim().takeIf { it.isNotEmpty() },
                    ),
                )
                KycStepKey.ADDRESS -> kycRepository.updateAddress(
                    KycAddressDto(
                        line1 = state.line1.trim(),
                        line2 = state.line2.trim().ifEmpty { null },
                        city = state.city.trim(),
                        state = state.region.trim().ifEmpty { null },
                        postalCode = state.postalCode.trim().ifEmpty { null },
                        countryCode = state.addressCountry.orEmpty(),
                    ),
                )
                // These requireNotNull calls hold only because validate rejects null for the same
                // four fields; loosening validation would make them throw.
                KycStepKey.FINANCIAL -> kycRepository.updateFinancial(
                    KycFinancialDto(
                        employmentStatus = requireNotNull(state.employment),
                        occupation = state.occupation.trim().ifEmpty { null },
                        annualIncome = requireNotNull(state.income),
                        sourceOfFunds = requireNotNull(state.sourceOfFunds),
                        tradingExperience = requireNotNull(state.experience),
                    ),
                )
                else -> kycRepository.updateTax(
                    KycTaxDto(
                        taxCountry = state.taxCountry.orEmpty(),
                        taxId = state.taxId.trim().ifEmpty { null },
                        usPerson = state.usPerson == true,
                    ),
                )
            }

            when (result) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(saving = false) }
                    // Saving is cleared before the signal is sent, so a collector that reacts to
                    // saved sees a settled state.
                    _saved.send(Unit)
                }
                is ApiResult.Failure -> {
                    // Server field errors replace any client ones. Their keys use the same names
                    // as validate, so messages land in the same field slots.
                    val serverErrors = result.fieldMessages.mapValues { UiText.Plain(it.value) }
                    // Two error codes mean the KYC is locked, under review or approved, and get
                    // specific messages; any other failure uses its generic text.
                    val saveError = when (result.errorCode) {
                        ErrorCode.KYC_ALREADY_SUBMITTED -> UiText.Res(R.string.profile_kyc_locked_review)
                        ErrorCode.CONFLICT -> UiText.Res(R.string.profile_kyc_locked_approved)
                        else -> result.toUiText()
                    }
                    _uiState.update { it.copy(saving = false, fieldErrors = serverErrors, error = saveError) }
                }
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Client validation
    // ------------------------------------------------------------------ //

    private fun validate(state: KycFormUiState): Map<String, UiText> {
        val errors = mutableMapOf<String, UiText>()
        val required = UiText.Res(R.string.profile_error_required)
        // Only the current step is checked, so other steps' prefilled gaps never block this save.
        when (step) {
            KycStepKey.PERSONAL -> {
                if (state.firstName.isBlank()) errors["firstName"] = required
                if (state.lastName.isBlank()) errors["lastName"] = required
                if (state.nationality == null) errors["nationality"] = required
                val dob = state.dateOfBirth
                when {
                    dob == null -> errors["dateOfBirth"] = required
                    // The minimum age is passed as the plural quantity, so with MIN_AGE 18 the
                    // message reads in its plural form.
                    !isAdult(dob) -> errors["dateOfBirth"] = UiText.Plural(R.plurals.profile_error_underage, MIN_AGE)
                }
            }
            KycStepKey.ADDRESS -> {
                if (state.line1.isBlank()) errors["line1"] = required
                if (state.city.isBlank()) errors["city"] = required
                // The region error uses the key "state" to match the server's field name, not the
                // state property name.
                if (state.region.isBlank()) errors["state"] = required
                if (state.postalCode.isBlank()) errors["postalCode"] = required
                if (state.addressCountry == null) errors["countryCode"] = required
            }
            KycStepKey.FINANCIAL -> {
                if (state.employment == null) errors["employmentStatus"] = required
                if (state.income == null) errors["annualIncome"] = required
                if (state.sourceOfFunds == null) errors["sourceOfFunds"] = required
                if (state.experience == null) errors["tradingExperience"] = required
            }
            else -> {
                if (state.taxCountry == null) errors["taxCountry"] = required
                // The US-person question must be answered explicitly.
                if (state.usPerson == null) {
                    errors["usPerson"] = UiText.Res(R.string.profile_error_choose_yes_no)
                }
            }
        }
        return errors
    }

    // ------------------------------------------------------------------ //
    // Prefill
    // ------------------------------------------------------------------ //

    /**
     * Fills every step's fields from the server profile; missing text becomes "" and
     * missing countries fall back to the registered residence country.
     */
    private fun prefilled(state: KycFormUiState, profile: KycProfileDto, residence: String?): KycFormUiState {
        val personal = profile.personal
        val address = profile.address
        val financial = profile.financial
        val tax = profile.tax
        // All steps are filled whatever the current step is, so the dirty snapshot covers every
        // field consistently.
        return state.copy(
            firstName = personal.firstName,
            lastName = personal.lastName,
            middleName = personal.middleName.orEmpty(),
            dateOfBirth = personal.dateOfBirth,
            nationality = personal.nationality ?: residence,
            placeOfBirth = personal.placeOfBirth.orEmpty(),
            line1 = address?.line1.orEmpty(),
            line2 = address?.line2.orEmpty(),
            city = address?.city.orEmpty(),
            region = address?.state.orEmpty(),
            postalCode = address?.postalCode.orEmpty(),
            addressCountry = address?.countryCode ?: residence,
            employment = financial?.employmentStatus,
            occupation = financial?.occupation.orEmpty(),
            income = financial?.annualIncome,
            sourceOfFunds = financial?.sourceOfFunds,
            experience = financial?.tradingExperience,
            taxCountry = tax?.taxCountry ?: residence,
            taxId = tax?.taxId.orEmpty(),
            usPerson = tax?.usPerson,
        )
    }

    companion object {
        /** Minimum age in years for the date of birth. */
        const val MIN_AGE = 18

        /** Whether [isoDate] is at least [MIN_AGE] years before [today]; unparsable dates are not. */
        fun isAdult(isoDate: String, today: LocalDate = LocalDate.now()): Boolean = try {
            // Period counts only completed years, so a birth date 18 years ago tomorrow gives 17
            // and fails, while exactly 18 years ago passes. The date must be ISO yyyy-MM-dd; a
            // value with slashes throws and is treated as not adult.
            Period.between(LocalDate.parse(isoDate), today).years >= MIN_AGE
        } catch (e: DateTimeParseException) {
            false
        }
    }
}
