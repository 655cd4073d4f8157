/*
 * Renders and edits the PERSONAL, ADDRESS, FINANCIAL and TAX KYC steps from a single view model
 * state, writing every change back through `edit` calls keyed by the same name each field uses to
 * look up its entry in `fieldErrors`. The top-level screen collects `uiState`, turns each `saved`
 * emission into `onSaved`, and routes both toolbar and system back through dirty tracking. It then
 * shows loading, a retryable load error, or the form for the current step. Step forms never open
 * sheets themselves: they only record which `FormPicker` to show in the screen's saveable state,
 * and `FormPickerHost` renders that sheet or date dialog, applies the choice through `edit`, and
 * clears the picker. Date of birth is kept as an ISO `yyyy-MM-dd` string and converted through UTC
 * epoch millis for the Material date picker.
 */
package com.brinolix.client.feature.profile.verification

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.component.rememberDiscardChangesBack
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AnnualIncomeBand
import com.brinolix.client.core.model.EmploymentStatus
import com.brinolix.client.core.model.KycStepKey
import com.brinolix.client.core.model.SourceOfFunds
import com.brinolix.client.core.model.TradingExperience
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ChoiceSheet
import com.brinolix.client.feature.profile.ui.CountryPickerSheet
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.SelectField
import com.brinolix.client.feature.profile.ui.asString

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeParseException

/**
 * One screen for the PERSONAL, ADDRESS, FINANCIAL and TAX KYC steps, branching on
 * [KycFormUiState.step].
 *
 * Every text field is a stateless [TxTextField]; every dropdown a [SelectField]
 * that opens a sheet. The open picker is kept in saveable state so it survives
 * configuration changes. A successful save calls `onSaved`; back is gated on
 * unsaved changes.
 */
@Composable
fun KycFormScreen(
    onBack: () -> Unit,
    onSaved: () -> Unit,
    viewModel: KycFormViewModel = hiltViewModel(),
) {
    SecureScreen()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The effect below is keyed only on the view model, so it is not restarted when the caller
    // passes a new `onSaved` lambda; reading through this holder makes each emission call the
    // latest one rather than the lambda captured on first composition.
    val latestOnSaved by rememberUpdatedState(onSaved)

    // Which picker is open. Saveable so a rotation keeps the sheet up.
    var picker by rememberSaveable { mutableStateOf<FormPicker?>(null) }

    // Collects for as long as this screen stays composed with the same view model instance; every
    // `saved` emission calls `onSaved` once, so it fires again for each later successful save.
    LaunchedEffect(viewModel) {
        viewModel.saved.collect { latestOnSaved() }
    }

    // Recomputed on every recomposition from the current state, so the back gate follows each edit
    // without extra bookkeeping.
    val dirty = viewModel.isDirty(state)
    // The same `back` callback serves the toolbar arrow and, through `BackHandler`, the system
    // gesture, so both paths behave the same when there are unsaved edits.
    val back = rememberDiscardChangesBack(dirty, onBack)
    // Gate the system back gesture through the same dirty-tracking.
    BackHandler(dirty, back)

    // The save button is disabled while loading and after a load failure, so `save` cannot run on
    // a form whose data never arrived; `saving` only drives the button's progress state, and
    // `error` is shown above it.
    ProfileScaffold(
        title = stringResource(KycLabels.step(state.step)),
        onBack = back,
        bottomBar = {
            FormError(state.error?.asString())
            TxButton(
                text = stringResource(R.string.profile_save),
                onClick = viewModel::save,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.loading && state.loadError == null,
                loading = state.saving,
            )
        },
    ) {
        // Copied into a local because `state` is a delegated property, so `state.loadError` cannot
        // be smart-cast to non-null inside the branch below.
        val loadError = state.loadError
        // Branch order matters: loading wins over a load error, and the form appears only once
        // both are clear; the error box's action retries through `load`.
        when {
            state.loading -> LoadingBox()
            loadError != null -> ErrorBox(
                message = loadError.asString(),
                onRetry = viewModel::load,
            )
            else -> Column(
                modifier = Modifier.padding(horizontal = TxSpace.gutter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Any step other than PERSONAL, ADDRESS or FINANCIAL falls to the tax intro,
                // matching the form chosen below, so the two `when` blocks must change together.
                Text(
                    text = stringResource(
                        when (state.step) {
                            KycStepKey.PERSONAL -> R.string.profile_kyc_personal_intro
                            KycStepKey.ADDRESS -> R.string.profile_kyc_address_intro
                            KycStepKey.FINANCIAL -> R.string.profile_kyc_financial_intro
                            else -> R.string.profile_kyc_tax_intro
                        },
                    ),
                    color = TxTheme.colors.textSecondary,
                    style = TxType.bodyM,
                    modifier = Modifier.padding(bottom = TxSpace.s5),
                )
                when (state.step) {
                    // Each form gets a setter that only records which picker to open; the sheet
                    // itself is drawn by `FormPickerHost` outside the scaffold.
                    KycStepKey.PERSONAL -> PersonalForm(state, viewModel) { picker = it }
                    KycStepKey.ADDRESS -> AddressForm(state, viewModel) { picker = it }
                    KycStepKey.FINANCIAL -> FinancialForm(state, viewModel) { picker = it }
                    else -> TaxForm(state, viewModel) { picker = it }
                }
                // Leaves room below the last field so it is not flush against the bottom bar.
                Spacer(Modifier.height(TxSpace.s7))
            }
        }
    }

    // Placed after the scaffold so a sheet or dialog can be drawn over whichever branch is
    // showing; with a null picker it draws nothing, and `onDone` resets the picker to null.
    FormPickerHost(picker, state, viewModel) { picker = null }
}

// --- PERSONAL ----------------------------------------------------------------

@Composable
private fun PersonalForm(
    state: KycFormUiState,
    viewModel: KycFormViewModel,
    onPick: (FormPicker) -> Unit,
) {
    // Error keys must match the names passed to `edit` for the same field, e.g. "firstName" in
    // both the edit call and the lookup.
    val errors = state.fieldErrors
    TxTextField(
        value = state.firstName,
        onValueChange = { value -> viewModel.edit("firstName") { it.copy(firstName = value) } },
        label = stringResource(R.string.profile_first_name),
        error = errors["firstName"]?.asString(),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
        contentType = ContentType.PersonFirstName,
    )
    Gap()
    TxTextField(
        value = state.middleName,
        onValueChange = { value -> viewModel.edit { it.copy(middleName = value) } },
        label = stringResource(R.string.profile_middle_name),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
        contentType = ContentType.PersonMiddleName,
    )
    Gap()
    TxTextField(
        value = state.lastName,
        onValueChange = { value -> viewModel.edit("lastName") { it.copy(lastName = value) } },
        label = stringResource(R.string.profile_last_name),
        error = errors["lastName"]?.asString(),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
        contentType = ContentType.PersonLastName,
    )
    Gap()
    // Formats the stored ISO string for display; a null date leaves the field empty, and clicking
    // opens the `BIRTH_DATE` dialog in `FormPickerHost`.
    SelectField(
        label = stringResource(R.string.profile_date_of_birth),
        value = state.dateOfBirth?.let { ProfileFormat.calendarDate(it) },
        onClick = { onPick(FormPicker.BIRTH_DATE) },
        error = errors["dateOfBirth"]?.asString(),
    )
    Gap()
    // Shows the display name resolved from the stored country code by `countryName`; the code
    // itself is set by the country sheet.
    SelectField(
        label = stringResource(R.string.profile_nationality),
        value = state.countryName(state.nationality),
        onClick = { onPick(FormPicker.NATIONALITY) },
        error = errors["nationality"]?.asString(),
    )
    Gap()
    // The last text field on this step, so its IME action is Done instead of Next.
    TxTextField(
        value = state.placeOfBirth,
        onValueChange = { value -> viewModel.edit { it.copy(placeOfBirth = value) } },
        label = stringResource(R.string.profile_place_of_birth),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
    )
}

// --- ADDRESS -----------------------------------------------------------------

@Composable
private fun AddressForm(
    state: KycFormUiState,
    viewModel: KycFormViewModel,
    onPick: (FormPicker) -> Unit,
) {
    val errors = state.fieldErrors
    TxTextField(
        value = state.line1,
        onValueChange = { value -> viewModel.edit("line1") { it.copy(line1 = value) } },
        label = stringResource(R.string.profile_address_line1),
        error = errors["line1"]?.asString(),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
        contentType = ContentType.AddressStreet,
    )
    Gap()
    TxTextField(
        value = state.line2,
        onValueChange = { value -> viewModel.edit { it.copy(line2 = value) } },
        label = stringResource(R.string.profile_address_line2),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
    )
    Gap()
    TxTextField(
        value = state.city,
        onValueChange = { value -> viewModel.edit("city") { it.copy(city = value) } },
        label = stringResource(R.string.profile_address_city),
        error = errors["city"]?.asString(),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
        contentType = ContentType.AddressLocality,
    )
    Gap()
    // The region field uses the key "state" for both its edit and its error lookup, so any rename
    // has to change both places together.
    TxTextField(
        value = state.region,
        onValueChange = { value -> viewModel.edit("state") { it.copy(region = value) } },
        label = stringResource(R.string.profile_address_region),
        error = errors["state"]?.asString(),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
        contentType = ContentType.AddressRegion,
    )
    Gap()
    // Upper-case keyboard capitalization, as also used for the tax ID.
    TxTextField(
        value = state.postalCode,
        onValueChange = { value -> viewModel.edit("postalCode") { it.copy(postalCode = value) } },
        label = stringResource(R.string.profile_address_postal_code),
        error = errors["postalCode"]?.asString(),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Done),
        contentType = ContentType.PostalCode,
    )
    Gap()
    // The address country is stored as `addressCountry` but keyed "countryCode", the same key
    // `FormPickerHost` passes when the sheet writes it.
    SelectField(
        label = stringResource(R.string.profile_country),
        value = state.countryName(state.addressCountry),
        onClick = { onPick(FormPicker.ADDRESS_COUNTRY) },
        error = errors["countryCode"]?.asString(),
    )
}

// --- FINANCIAL ---------------------------------------------------------------

@Composable
private fun FinancialForm(
    state: KycFormUiState,
    viewModel: KycFormViewModel,
    onPick: (FormPicker) -> Unit,
) {
    val errors = state.fieldErrors
    // Select labels come from `FinancialLabels`, and a null value shows nothing selected. The
    // error keys here ("employmentStatus", "annualIncome", "sourceOfFunds", "tradingExperience")
    // differ from the state property names, and `FormPickerHost` uses the same keys in its `edit`
    // calls.
    SelectField(
        label = stringResource(R.string.profile_employment),
        value = state.employment?.let { stringResource(FinancialLabels.employment(it)) },
        onClick = { onPick(FormPicker.EMPLOYMENT) },
        error = errors["employmentStatus"]?.asString(),
    )
    Gap()
    // The only text field on this step, so Done is used even though select fields follow it.
    TxTextField(
        value = state.occupation,
        onValueChange = { value -> viewModel.edit { it.copy(occupation = value) } },
        label = stringResource(R.string.profile_occupation),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Done),
    )
    Gap()
    SelectField(
        label = stringResource(R.string.profile_income),
        value = state.income?.let { stringResource(FinancialLabels.income(it)) },
        onClick = { onPick(FormPicker.INCOME) },
        error = errors["annualIncome"]?.asString(),
    )
    Gap()
    SelectField(
        label = stringResource(R.string.profile_source_of_funds),
        value = state.sourceOfFunds?.let { stringResource(FinancialLabels.source(it)) },
        onClick = { onPick(FormPicker.SOURCE) },
        error = errors["sourceOfFunds"]?.asString(),
    )
    Gap()
    SelectField(
        label = stringResource(R.string.profile_experience),
        value = state.experience?.let { stringResource(FinancialLabels.experience(it)) },
        onClick = { onPick(FormPicker.EXPERIENCE) },
        error = errors["tradingExperience"]?.asString(),
    )
}

// --- TAX ---------------------------------------------------------------------

@Composable
private fun TaxForm(
    state: KycFormUiState,
    viewModel: KycFormViewModel,
    onPick: (FormPicker) -> Unit,
) {
    val errors = state.fieldErrors
    // The country code comes from the shared country sheet, which writes it under the key
    // "taxCountry".
    SelectField(
        label = stringResource(R.string.profile_tax_country),
        value = state.countryName(state.taxCountry),
        onClick = { onPick(FormPicker.TAX_COUNTRY) },
        error = errors["taxCountry"]?.asString(),
    )
    Gap()
    // The helper text stays under the field alongside any error for "taxId".
    TxTextField(
        value = state.taxId,
        onValueChange = { value -> viewModel.edit("taxId") { it.copy(taxId = value) } },
        label = stringResource(R.string.profile_tax_id),
        error = errors["taxId"]?.asString(),
        helper = stringResource(R.string.profile_tax_id_hint),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Done),
    )
    Gap()
    Text(
        text = stringResource(R.string.profile_us_person),
        color = TxTheme.colors.textPrimary,
        style = TxType.titleS,
    )
    Text(
        text = stringResource(R.string.profile_us_person_hint),
        color = TxTheme.colors.textSecondary,
        style = TxType.bodyS,
    )
    // The two chips represent a nullable Boolean: null selects neither, so an unanswered question
    // shows both unselected. Tapping an already selected chip writes the same value again, so the
    // answer can be switched but never reset to null.
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = TxSpace.s3),
    ) {
        TxFilterChip(
            selected = state.usPerson == true,
            onClick = { viewModel.edit("usPerson") { it.copy(usPerson = true) } },
            label = stringResource(R.string.profile_answer_yes),
        )
        TxFilterChip(
            selected = state.usPerson == false,
            onClick = { viewModel.edit("usPerson") { it.copy(usPerson = false) } },
            label = stringResource(R.string.profile_answer_no),
        )
    }
    // Shown under the chips by hand because the chips, unlike the text and select fields, take no
    // error parameter.
    errors["usPerson"]?.let { err ->
        Text(
            text = err.asString(),
            color = TxTheme.colors.danger,
            style = TxType.bodyS,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
    }
}

// --- picker host -------------------------------------------------------------

@Composable
private fun FormPickerHost(
    picker: FormPicker?,
    state: KycFormUiState,
    viewModel: KycFormViewModel,
    onDone: () -> Unit,
) {
    // `picker` is captured by each callback below, so a selection is always written to the field
    // whose picker opened the sheet.
    when (picker) {
        null -> Unit
        // The three country pickers share one sheet; only the title, the preselected code and the
        // target field differ.
        FormPicker.NATIONALITY, FormPicker.ADDRESS_COUNTRY, FormPicker.TAX_COUNTRY -> {
            val selected = when (picker) {
                FormPicker.NATIONALITY -> state.nationality
                FormPicker.ADDRESS_COUNTRY -> state.addressCountry
                else -> state.taxCountry
            }
            // Selecting writes the chosen country's code through `edit` and then closes the sheet;
            // dismissing only closes it and leaves the field unchanged.
            CountryPickerSheet(
                title = stringResource(
                    when (picker) {
                        FormPicker.NATIONALITY -> R.string.profile_nationality
                        FormPicker.ADDRESS_COUNTRY -> R.string.profile_country
                        else -> R.string.profile_tax_country
                    },
                ),
                countries = state.countries,
                selectedCode = selected,
                onSelect = { country ->
                    when (picker) {
                        FormPicker.NATIONALITY ->
                            viewModel.edit("nationality") { it.copy(nationality = country.code) }
                        FormPicker.ADDRESS_COUNTRY ->
                            viewModel.edit("countryCode") { it.copy(addressCountry = country.code) }
                        else -> viewModel.edit("taxCountry") { it.copy(taxCountry = country.code) }
                    }
                    onDone()
                },
                onDismiss = onDone,
            )
        }
        // The inner lambda names its parameter `form` because `it` is already the chosen enum entry
        // from `onSelect`.
        FormPicker.EMPLOYMENT -> ChoiceSheet(
            title = stringResource(R.string.profile_employment),
            entries = EmploymentStatus.entries,
            selected = state.employment,
            label = { stringResource(FinancialLabels.employment(it)) },
            onSelect = {
                viewModel.edit("employmentStatus") { form -> form.copy(employment = it) }
                onDone()
            },
            onDismiss = onDone,
        )
        // Same pattern as the employment sheet, with income bands written under the key
        // "annualIncome".
        FormPicker.INCOME -> ChoiceSheet(
            title = stringResource(R.string.profile_income),
            entries = AnnualIncomeBand.entries,
            selected = state.income,
            label = { stringResource(FinancialLabels.income(it)) },
            onSelect = {
                viewModel.edit("annualIncome") { form -> form.copy(income = it) }
                onDone()
            },
            onDismiss = onDone,
        )
        // Same pattern, with the choice written to `sourceOfFunds` under the key of the same name.
        FormPicker.SOURCE -> ChoiceSheet(
            title = stringResource(R.string.profile_source_of_funds),
            entries = SourceOfFunds.entries,
            selected = state.sourceOfFunds,
            label = { stringResource(FinancialLabels.source(it)) },
            onSelect = {
                viewModel.edit("sourceOfFunds") { form -> form.copy(sourceOfFunds = it) }
                onDone()
            },
            onDismiss = onDone,
        )
        // Same pattern, with the choice written to `experience` under the key "tradingExperience".
        FormPicker.EXPERIENCE -> ChoiceSheet(
            title = stringResource(R.string.profile_experience),
            entries = TradingExperience.entries,
            selected = state.experience,
            label = { stringResource(FinancialLabels.experience(it)) },
            onSelect = {
                viewModel.edit("tradingExperience") { form -> form.copy(experience = it) }
                onDone()
            },
            onDismiss = onDone,
        )
        FormPicker.BIRTH_DATE -> {
            // Default the cursor to 18 years ago; the selectable years end at that
            // year and reach back MAX_AGE_YEARS.
            val latest = LocalDate.now().minusYears(KycFormViewModel.MIN_AGE.toLong())
            // A stored date opens the dialog on that day; a missing one, or one that fails to
            // parse (e.g. "12/05/1990"), opens at `latest` instead.
            val initial = state.dateOfBirth?.let { runCatchingDate(it) } ?: latest
            // The Material date picker works in UTC start-of-day millis, and the confirm handler
            // converts back with UTC as well, so the chosen day round-trips without a time zone
            // shift. This state is created fresh each time the branch enters composition, so
            // reopening the dialog starts again from the stored date. With current year Y, the
            // selectable years run from Y-118 to Y-18.
            val datePicker = rememberDatePickerState(
                initialSelectedDateMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                yearRange = (latest.year - MAX_AGE_YEARS)..latest.year,
            )
            // Confirming with no day selected just closes the dialog and leaves `dateOfBirth`
            // unchanged.
            DatePickerDialog(
                onDismissRequest = onDone,
                confirmButton = {
                    TextButton(
                        onClick = {
                            datePicker.selectedDateMillis?.let { millis ->
                                val date = Instant.ofEpochMilli(millis)
                                    .atZone(ZoneOffset.UTC).toLocalDate()
                                // `LocalDate.toString` yields ISO `yyyy-MM-dd`, the same form that
                                // `runCatchingDate` parses back when the dialog is reopened.
                                viewModel.edit("dateOfBirth") { it.copy(dateOfBirth = date.toString()) }
                            }
                            onDone()
                        },
                    ) { Text(stringResource(R.string.profile_picker_confirm)) }
                },
                dismissButton = {
                    TextButton(onClick = onDone) {
                        // Cancel goes through the same `onDone` as dismissing, so neither one
                        // touches the stored date.
                        Text(stringResource(R.string.profile_picker_cancel))
                    }
                },
            ) { DatePicker(state = datePicker) }
        }
    }
}

/**
 * Fixed vertical spacing placed between consecutive fields on every step.
 */
@Composable
private fun Gap() {
    Spacer(Modifier.height(TxSpace.s4))
}

/** Parse an ISO date, or null on a malformed stored value (the picker then opens at the default). */
private fun runCatchingDate(iso: String): LocalDate? =
    try {
        // `LocalDate.parse` accepts only the ISO `yyyy-MM-dd` form, which is the form the date
        // dialog writes.
        LocalDate.parse(iso)
    } catch (_: DateTimeParseException) {
        // Only a parse failure is turned into null; the caller then falls back to its default
        // date.
        null
    }

/** How many years back the birth date picker reaches from its latest selectable year. */
private const val MAX_AGE_YEARS = 100
