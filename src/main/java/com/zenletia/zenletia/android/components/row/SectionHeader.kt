/*
 * Draws a full-width header bar: a title row with optional icon, label, icon point, badge, value
 * and summary, then optional trailing content, an optional expand chip, and a divider. Casing of
 * the title and label comes from the `uppercase` parameter combined with `LocalAppUsesUppercase`.
 * The `expanded` flag drives both a 300 ms animated arrow rotation and an immediate swap between
 * two overlaid chip texts. When `onClick` is supplied, both the whole bar and the chip become
 * tappable, and the chip appears.
 */
package com.zenletia.zenletia.android.components.row

import Attributes.Weather.IconPoint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenletia.zenletia.android.LocalAppUsesUppercase
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Several
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Tiny
import varStrings.upperFirst

/**
 * Every slot except `title` is optional, and a null slot is simply not drawn. `expanded` is only
 * read here and never changed, so the caller must flip it inside `onClick` for the arrow and chip
 * text to update.
 */
@Composable
fun SectionHeader(
    title: String,
    label: String? = null,

    icon: ImageVector? = null,
    iconPoint: IconPoint? = null,
    value: String? = null,

    summary: String? = null,
    badge: String? = null,

    compact: Boolean = false,
    uppercase: Boolean = true,

    trailing: (@Composable () -> Unit)? = null,

    containerColor: Color = MaterialTheme.colorScheme.surfaceContainer,
    textStyle: TextStyle = MaterialTheme.typography.labelMedium,

    expanded: Boolean = false,
    subtitle: String? = null,
    collapsedText: String? = null,
    onClick: (() -> Unit)? = null
) {
    // This app-wide flag is read from the composition local, so it decides casing for every header
    // in that subtree.
    val awakenUppercase = LocalAppUsesUppercase.current
    // This shadows the parameter. The `uppercase` argument only matters when the app flag is on.
    // With the flag on and `uppercase` true, "rain" becomes "RAIN". With the flag on and
    // `uppercase` false, it stays "rain". With the flag off, it goes through `upperFirst` whatever
    // `uppercase` says.
    val title = (if (uppercase && awakenUppercase) title.uppercase() else if (awakenUppercase) title else title.upperFirst())

    // The value animates from 0 to 1 over 300 ms whenever `expanded` changes, and eases back to 0
    // when it is cleared.
    val progress by animateFloatAsState(
        targetValue = if (expanded) 1f else 0f,
        animationSpec = tween(300)
    )
    // The angle maps progress onto 0 to 90 degrees, so a halfway progress of 0.5 gives 45 degrees.
    // The value is read here, so this composable recomposes on each animation frame.
    val rotation = remember { derivedStateOf { progress * 90f } }
        .value

    // With `onClick`, the whole bar is clickable with no indication, so tapping anywhere gives no
    // ripple. Without it, the plain `Modifier` leaves the bar inert.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(containerColor)
            .then(
                if (onClick != null) Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                )
                else Modifier
            )
    ) {


        /* ---------- HEADER ROW ---------- */
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(if (compact) 42.dp else 48.dp),
            horizontalArrangement = Arrangement.spacedBy(Several.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            /* ----- LEFT ----- */
            icon?.let {
                // The image is tinted with `onSurface` so it matches the title colour. Only its
                // width is fixed at 18 dp.
                Image(
                    painter = rememberVectorPainter(it),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface),
                    modifier = Modifier
                        .width(18.dp)
                        .align(Alignment.CenterVertically)
                )
            }
            // This shows the cased title computed above, not the raw parameter.
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = textStyle
            )

            // Unlike the title, the label ignores the `uppercase` parameter and follows only the
            // app flag.
            label?.let {
                // A trailing space is appended to the label text below.
                val labelText = (if (awakenUppercase) it.uppercase() else it.upperFirst())
                Text(
                    text ="$labelText ",
                    color = MaterialTheme.colorScheme.outline,
                    style = textStyle
                )
            }

            // This zero-width spacer still counts as a child in the `spacedBy` arrangement, so it
            // adds one extra gap before the right-hand group.
            Spacer(Modifier.width(0.dp))
            // The weighted spacer inside this row takes up the leftover width, which pushes
            // `trailing` and the chip toward the end of the bar.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Several.dp)
            ) {
                // `IconView` receives the point and is boxed to 24 dp.
                iconPoint?.let {

                        // The icon is explicitly centred vertically within this row.
                        IconView(
                            icon = it,
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .size(24.dp)
                        )
                }

                // The badge inverts the theme: it paints an `onBackground` fill behind
                // `background`-coloured text in the small shape.
                badge?.let {

                        // `scale(.75f)` shrinks only the drawing, not the measured size, so the
                        // badge keeps its full layout footprint. The -1 dp offset nudges it up.
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier
                                .offset(y = (-1).dp)
                                .background(
                                    MaterialTheme.colorScheme.onBackground,
                                    MaterialTheme.shapes.small
                                )
                                .padding(top = 1.dp)
                                .padding(horizontal = 1.dp)
                                .align(Alignment.CenterVertically)
                                .scale(.75f)
                        ) {
                            // `wrapContentWidth` centres the text horizontally if the box is given
                            // more width than the text needs.
                            Text(
                                text = it,
                                modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally),
                                color = MaterialTheme.colorScheme.background,
                                style = textStyle
                            )
                        }
                }
                // The value and summary are top-aligned with a tighter `Bit` gap than the outer
                // rows use.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(Bit.dp)
                ) {

                    // The value uses the same colour and style as the title.
                    value?.let {
                        Text(
                            text = it,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = textStyle
                        )
                    }
                    // The summary borrows the `titleSmall` style but takes its size from
                    // `labelMedium` minus 2, so a 12 sp `labelMedium` gives 10 sp. It is drawn in
                    // the muted outline colour.
                    summary?.let {
                        Text(
                            text = it,
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontSize = (MaterialTheme.typography.labelMedium.fontSize.value - 2).sp
                            )
                        )
                    }
                }


                /* ----- SPACER ----- */
                Spacer(Modifier.weight(1f))

                /* ----- RIGHT ----- */
                trailing?.invoke()

                // The chip exists only when `onClick` is set, and it calls the same callback as
                // the bar.
                if (onClick != null) {
                // This row has its own `clickable` with the default indication, so unlike the bar
                // it shows feedback. The clip comes before `clickable` so the feedback stays
                // inside the rounded shape. The border reuses that same shape.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Absolute.spacedBy(Bit.dp),

                    modifier = Modifier
                        .clip(RoundedCornerShape(Some.dp))
                        .clickable(onClick = onClick)
                        .background(Color.Transparent)
                        .border(1.dp, MaterialTheme.colorScheme.surfaceContainerHighest, RoundedCornerShape(Some.dp))
                        .padding(horizontal = 0.dp, vertical = Tiny.dp)
                        .padding(start = Some.dp, end = Bit.dp)
                ) {
                    // Render the subtitle if it is not null
                    subtitle?.let {
                        // The chip shows content only when `subtitle` is non-null. The top padding
                        // nudges the text pair down inside the chip.
                        Column(
                            modifier = Modifier.padding(top = Bit.dp),
                            verticalArrangement = Arrangement.Absolute.spacedBy(0.dp)
                            ) {
                            // The subtitle and arrow sit side by side on one line.
                            Row {
                                // Its size is 0.8 of `bodySmall`, so 12 sp becomes 9.6 sp.
                                Text(

                                    text = it,
                                    color = MaterialTheme.colorScheme.outlineVariant,
                                    // Use a smaller font size for subtitle
                                    style = MaterialTheme.typography.bodySmall.copy(
                                        fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.8f,
                                        fontWeight = FontWeight.Medium

                                    )

                                )
                                // The right arrow turns toward 90 degrees as progress rises,
                                // ending rotated down when expanded. The accessibility text
                                // switches at once rather than with the animation.
                                Icon(
                                    imageVector = Icons.Default.KeyboardArrowRight,
                                    contentDescription = if (expanded) "Collapse" else "Expand",
                                    modifier = Modifier
                                        .rotate(rotation)
                                        .width(12.dp)
                                        .height(12.dp),
                                    tint = MaterialTheme.colorScheme.outline

                                )
                            }

                            // Render the collapsedText if it is not null
                            collapsedText?.let {
                                // Both texts are drawn in the same box, so it takes the wider of
                                // the two, and the chip width does not jump when toggling.
                                Box(
                                    modifier = Modifier
                                ) {
                                    // `collapsedText` is fully visible while collapsed and hidden
                                    // while expanded. Its alpha switches instantly because it
                                    // follows `expanded`, not the animated progress.
                                    Text(
                                        text = it,
                                        color = MaterialTheme.colorScheme.outline,
                                        modifier = Modifier
                                            .offset(y = (-1).dp)
                                            .alpha(if (expanded) 0f else 1f),

                                        // Use a smaller font size for collapsedText
                                        style = MaterialTheme.typography.bodySmall.copy(
                                            fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.8f,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    )

                                    // This is the opposite layer: the localized filter string is
                                    // shown only while expanded.
                                    Text(
                                        text = stringResource(R.string.filter).upperFirst(),
                                        color = MaterialTheme.colorScheme.outline,
                                        modifier = Modifier
                                            .offset(y = (-1).dp)
                                            .alpha(if (expanded) 1f else 0f),
                                        // Use a smaller font size for collapsedText
                                        style = MaterialTheme.typography.bodySmall.copy(
                                            fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.8f,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                }
            }
        }
        // The divider is inside the `Column`, so it shares the bar's background and its click
        // area.
        HDivider()
    }
}
