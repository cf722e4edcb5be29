/*
 * Prefixes each filter with the pair's first string and comma-joins them, adding a dot unless the
 * filter is wrapped in parentheses: ("or", ["(a,b)", "x"]) gives "or(a,b),or.x".
 */
package com.mirevex.gallery.data.repository

private val SearchFilterFormatter = { pair: Pair<String, List<String>> ->
    pair.second.joinToString(",") { filter ->
        val isAlreadyWrapped =
            filter.startsWith("(") && filter.endsWith(")")
        val prefix = pair.first

        "$prefix${if (isAlreadyWrapped) "" else "."}$filter"
    }
}
