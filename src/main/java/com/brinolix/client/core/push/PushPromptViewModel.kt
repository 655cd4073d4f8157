/*
 * Turns the stored flag into a StateFlow scoped to the ViewModel and forwards two UI events: the
 * dialog was shown, and the user answered it. The UI should wait for a non-null `asked` value
 * before deciding whether to show the system dialog.
 */
package com.brinolix.client.core.push

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Обёртка над [PushPreferences] для однократного системного запроса POST_NOTIFICATIONS.
 */
@HiltViewModel
class PushPromptViewModel @Inject constructor(
    private val preferences: PushPreferences,
    private val notifier: PushNotifier,
) : ViewModel() {

    /**
     * Загружается из DataStore асинхронно: до первого значения — null ("ещё не
     * знаем").
     */
    val asked: StateFlow<Boolean?> = preferences.permissionAsked.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
        initialValue = null,
    )

    /** Фиксирует, что системный диалог уже показан. */
    fun onAsked() {
        // The write runs in viewModelScope, and `asked` changes only when DataStore emits the
        // saved value.
        viewModelScope.launch { preferences.setPermissionAsked() }
    }

    /** После ответа пользователя: регистрация каналов уведомлений. */
    fun onPermissionResult() {
        notifier.ensureChannels()
    }

    private companion object {
        /**
         * Collection continues for 5 s after the last subscriber leaves, so a brief gap such as a
         * configuration change does not reload the value.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
