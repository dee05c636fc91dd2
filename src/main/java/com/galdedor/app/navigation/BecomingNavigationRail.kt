/*
 * Draws a fixed-width vertical rail with one item per destination. It flags only the item equal to
 * the selected destination, and it reports a tap through the callback without changing the
 * selection itself.
 */
package com.galdedor.app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.galdedor.app.core.designsystem.BecomingThemeTokens

@Composable
fun BecomingNavigationRail(
    selectedDestination: BecomingDestination,
    onDestinationSelected: (BecomingDestination) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = BecomingThemeTokens.colors
    // The background comes before statusBarsPadding, so the canvas colour also fills behind the
    // status bar while the items start below it.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(92.dp)
            .background(colors.canvas)
            .statusBarsPadding()
            .padding(vertical = 18.dp)
            .testTag("navigation-rail")
            .selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Leftover height splits 0.35 to 1 between this spacer and the last one, so the items
        // start about 26% (0.35/1.35) of the free space down.
        Spacer(modifier = Modifier.weight(0.35f))
        // Items follow enum declaration order, so reordering the entries reorders the rail.
        BecomingDestination.entries.forEach { destination ->
            DepthNavigationItem(
                destination = destination,
                selected = selectedDestination == destination,
                onClick = { onDestinationSelected(destination) },
            )
        }
        Spacer(modifier = Modifier.weight(1f))
    }
}
