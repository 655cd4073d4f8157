/*
 * Creates CodeLoginViewModel instances wired to an AuthRepository: create() stores the repository
 * provider, and get() resolves it on each call and forwards the result to newInstance.
 */
package com.brinolix.client.feature.auth.login;

import com.brinolix.client.feature.auth.data.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CodeLoginViewModel_Factory implements Factory<CodeLoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private CodeLoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public CodeLoginViewModel get() {
    return newInstance(authRepositoryProvider.get());
  }

  public static CodeLoginViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new CodeLoginViewModel_Factory(authRepositoryProvider);
  }

  // Callers that already hold an AuthRepository can build the view model here without a Provider.
  public static CodeLoginViewModel newInstance(AuthRepository authRepository) {
    return new CodeLoginViewModel(authRepository);
  }
}
