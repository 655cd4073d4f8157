/*
 * Builds InsightsViewModel objects from two providers, one for the SavedStateHandle and one for
 * the InsightsSource. The get method reads both and hands them to newInstance, which calls the
 * constructor directly; create only stores the providers and reads neither.
 */
package com.brinolix.client.feature.trade.instrument.insights;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.trade.data.InsightsSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InsightsViewModel_Factory implements Factory<InsightsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<InsightsSource> sourceProvider;

  private InsightsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<InsightsSource> sourceProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public InsightsViewModel get() {
    // The saved state handle is read before the source, and newInstance takes them in that order;
    // swapping the arguments would not compile because the types differ.
    return newInstance(savedStateHandleProvider.get(), sourceProvider.get());
  }

  public static InsightsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<InsightsSource> sourceProvider) {
    return new InsightsViewModel_Factory(savedStateHandleProvider, sourceProvider);
  }

  public static InsightsViewModel newInstance(SavedStateHandle savedStateHandle,
      InsightsSource source) {
    return new InsightsViewModel(savedStateHandle, source);
  }
}
