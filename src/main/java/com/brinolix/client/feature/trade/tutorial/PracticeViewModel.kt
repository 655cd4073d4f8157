/*
 * Wraps the injected controller so screens can read its state, host list and demo flag and can
 * start or resume the tutorial, all passed straight through without extra logic.
 */
package com.brinolix.client.feature.trade.tutorial

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel that exposes the [PracticeTutorialController] and its flows.
 */
@HiltViewModel
class PracticeViewModel @Inject constructor(
    val controller: PracticeTutorialController,
) : ViewModel() {
    val state: StateFlow<PracticeState?> = controller.state
    val hosts: StateFlow<List<PracticeHostEntry>> = controller.hosts
    val demo: StateFlow<Boolean?> = controller.demo

    fun startOrResume() = controller.startOrResume()
}
