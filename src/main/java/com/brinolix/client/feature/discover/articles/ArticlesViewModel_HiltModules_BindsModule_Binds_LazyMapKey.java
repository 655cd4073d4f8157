/*
 * Holds the class name text that serves as the lazy map key for ArticlesViewModel's BindsModule
 * entry.
 */
package com.brinolix.client.feature.discover.articles;

public final class ArticlesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.articles.ArticlesViewModel";

  static ArticlesViewModel keepFieldType;
}
