/*
 * Declares an empty final class with no members of its own.
 */
package com.brinolix.client;

public final class TxApplication_ComponentTreeDeps {
}
