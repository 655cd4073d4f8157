/*
 * Holds the class name text that serves as the lazy map key for ArticleViewModel's KeyModule
 * entry.
 */
package com.brinolix.client.feature.discover.articles;

public final class ArticleViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.articles.ArticleViewModel";

  static ArticleViewModel keepFieldType;
}
