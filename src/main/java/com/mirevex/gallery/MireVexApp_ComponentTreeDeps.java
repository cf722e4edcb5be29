/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.mirevex.gallery;

public final class MireVexApp_ComponentTreeDeps {
}
