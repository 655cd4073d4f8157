/*
 * Holds the class name text that serves as the lazy map key for ArticlesViewModel's KeyModule
 * entry.
 */
package com.brinolix.client.feature.discover.articles;

public final class ArticlesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.articles.ArticlesViewModel";

  static ArticlesViewModel keepFieldType;
}
