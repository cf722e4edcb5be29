/*
 * Renders a stateless filter panel. The caller owns the selected category and the price range, and
 * every interaction is reported through callbacks, so the panel changes only when the caller
 * passes new values back. Reset and Apply simply invoke the caller's handlers.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.ArtworkCategory
import com.mirevex.gallery.data.model.toDisplayString

/** Category chips, a price range slider over [priceBounds], and Reset / Apply. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FilterBottomSheetContent(
    selectedCategory: ArtworkCategory?,
    onCategorySelected: (ArtworkCategory?) -> Unit,
    priceRange: ClosedFloatingPointRange<Float>?,
    priceBounds: ClosedFloatingPointRange<Float>,
    onPriceRangeChange: (ClosedFloatingPointRange<Float>?) -> Unit,
    onReset: () -> Unit,
    onApply: () -> Unit,
    isZh: Boolean,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.filter_category), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The "all" chip stands for a null category, so tapping it clears the category filter.
            FilterChip(
                selected = selectedCategory == null,
                onClick = { onCategorySelected(null) },
                label = { Text(stringResource(R.string.category_all)) },
            )
            // One chip per enum entry in declaration order, so a new ArtworkCategory entry gets a
            // chip with no change here.
            ArtworkCategory.entries.forEach { category ->
                FilterChip(
                    selected = selectedCategory == category,
                    onClick = { onCategorySelected(category) },
                    label = { Text(category.toDisplayString(isZh)) },
                )
            }
        }
        // A null range means no price filter and is displayed as the full bounds. Example: bounds
        // 100f..5000f show "100 – 5000". toInt truncates, so 99.9f shows as 99.
        val range = priceRange ?: priceBounds
        Text(
            "${stringResource(R.string.filter_price)}: ${range.start.toInt()} – ${range.endInclusive.toInt()}",
            style = MaterialTheme.typography.titleSmall,
        )
        // Any drag reports a concrete range, so after the first move the filter stays non-null
        // until the caller resets it. valueRange keeps both thumbs inside priceBounds.
        RangeSlider(
            value = range,
            onValueChange = { onPriceRangeChange(it) },
            valueRange = priceBounds,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Equal weights split the row evenly between the two buttons.
            OutlinedButton(onClick = onReset, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.filter_clear))
            }
            Button(onClick = onApply, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.filter_apply))
            }
        }
    }
}
