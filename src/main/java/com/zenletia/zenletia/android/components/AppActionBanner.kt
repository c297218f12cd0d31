/*
 * Draws a full-width banner with a title row, an optional subtitle and up to two action controls.
 * The public AppActionBanner works out the whole-banner click modifier and a default bottom
 * padding, then passes everything on to the private container. The container decides which click
 * handler covers the whole surface. It then lays out the actions in one of two ways: right-aligned
 * buttons when stacked is set, or left-aligned text links, each with a chevron drawn by
 * CompactBannerTextChevronAction. In the link layout, each action appears only when it has both a
 * non-blank label and a click handler.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some

import java.util.Locale

import varStrings.upperFirst
import varStrings.upperFirstLetterEveryWord

@Composable
fun AppActionBanner(
    title: String,
    subtitle: String?,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconContentDescription: String? = null,
    painter: Painter? = null,
    bottomPadding: Dp? = null,
    minHeight: Dp? = ButtonDefaults.MinHeight,
    stacked: Boolean = false,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerHighest,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    secondaryContentColor: Color = contentColor.copy(alpha = 0.8f),
    onClick: (() -> Unit)? = null,
    actionLabel: String? = null,
    onActionClick: (() -> Unit)? = null,
    secondaryActionLabel: String? = null,
    onSecondaryActionClick: (() -> Unit)? = null,
) {
    // With a null onClick this is the empty Modifier, so the banner itself adds no click handling
    // or ripple. The container may still replace it with the primary action's handler.
    val clickableModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    // A null bottomPadding is resolved from the labels alone, not from the handlers. For example,
    // actionLabel = null and secondaryActionLabel = "  " give 20.dp. Any non-blank label gives
    // Bit.dp, even if its handler is null.
    AppActionBannerContainer(
        title = title,
        subtitle = subtitle,
        icon = icon,
        iconContentDescription = iconContentDescription,
        painter = painter,
        modifier = modifier,
        containerColor = containerColor,
        contentColor = contentColor,
        secondaryContentColor = secondaryContentColor,
        clickableModifier = clickableModifier,
        actionLabel = actionLabel,
        onActionClick = onActionClick,
        secondaryActionLabel = secondaryActionLabel,
        onSecondaryActionClick = onSecondaryActionClick,
        bottomPadding = bottomPadding ?: if (actionLabel.isNullOrBlank() && secondaryActionLabel.isNullOrBlank()) 20.dp else Bit.dp,
        minHeight = minHeight,
        stacked = stacked,
    )
}

@Composable
private fun AppActionBannerContainer(
    title: String,
    subtitle: String?,
    icon: ImageVector?,
    iconContentDescription: String?,
    painter: Painter?,
    modifier: Modifier,
    containerColor: Color,
    contentColor: Color,
    secondaryContentColor: Color,
    clickableModifier: Modifier,
    actionLabel: String?,
    onActionClick: (() -> Unit)?,
    secondaryActionLabel: String?,
    onSecondaryActionClick: (() -> Unit)?,
    bottomPadding: Dp,
    minHeight: Dp?,
    stacked: Boolean,
) {
    // An action counts only when its label is non-blank and its handler is non-null. These flags
    // decide whether the action area is drawn at all, and they also guard the later requireNotNull
    // calls.
    val hasSecondaryAction = !secondaryActionLabel.isNullOrBlank() && onSecondaryActionClick != null
    val hasAction = !actionLabel.isNullOrBlank() && onActionClick != null
    // With no secondary action and a non-null onActionClick, the whole banner invokes
    // onActionClick, and the caller's onClick is dropped. This holds even when actionLabel is
    // blank. With a secondary action present, the surface keeps onClick, or no click at all, so a
    // tap on the body never picks between the two actions.
    val actionClickModifier = if (hasSecondaryAction || onActionClick == null) {
        clickableModifier
    } else {
        Modifier.clickable(onClick = onActionClick)
    }
    // The background comes before the click modifier, and both come before the padding. As a
    // result the colour and the touch target cover the padded area too.
    Column(modifier = modifier
        .fillMaxWidth()
        .background(containerColor)
        .then(actionClickModifier)
        .padding(horizontal = Alot.dp)
        .padding(top = 20.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(Bit.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When both are given, painter wins over icon. When neither is given, the row holds
            // only the title. Both icon branches are sized 16 by 16 dp and lifted 2.dp.
            when {
                painter != null -> {
                    Icon(
                        painter = painter,
                        contentDescription = iconContentDescription,
                        modifier = Modifier
                            .width(16.dp)
                            .height(16.dp)
                            .offset(y = (-2).dp),
                        tint = contentColor
                    )
                }
                icon != null -> {
                    Icon(
                        imageVector = icon,
                        contentDescription = iconContentDescription,
                        modifier = Modifier
                            .width(16.dp)
                            .height(16.dp)
                            .offset(y = (-2).dp),
                        tint = contentColor
                    )
                }
            }
            // The title is shifted down 2.dp while the icon is lifted 2.dp, which changes how the
            // two line up vertically inside the centred row.
            Text(
                text = title.upperFirst(),
                modifier = Modifier
                    .offset(y = 2.dp),
                color = contentColor,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
        // Only a null subtitle is skipped. An empty string still adds a Text child and the
        // column's Bit.dp spacing.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = secondaryContentColor,
                lineHeight = 18.sp,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (hasAction || hasSecondaryAction) {
            // The stacked layout needs only a non-null label and handler for the primary action,
            // not a non-blank label. If stacked is true but there is no primary action, the code
            // falls through to the left-aligned link row.
            if (stacked && actionLabel != null && onActionClick != null) {
                // A null minHeight applies no height floor. The default, ButtonDefaults.MinHeight,
                // keeps the action row at least as tall as a standard button.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (minHeight != null) Modifier.heightIn(min = minHeight) else Modifier),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (hasSecondaryAction) {
                        // requireNotNull cannot throw here, because hasSecondaryAction has already
                        // checked the handler and label for null.
                        TextButton(
                            onClick = requireNotNull(onSecondaryActionClick),
                            modifier = Modifier.height(32.dp),
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = contentColor
                            ),
                            contentPadding = PaddingValues(horizontal = Some.dp)
                        ) {
                            Text(
                                text = requireNotNull(secondaryActionLabel).uppercase(Locale.ROOT),
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                            )
                        }
                        Spacer(Modifier.width(Some.dp))
                    }
                    // The primary button is emitted after the secondary one. With Arrangement.End,
                    // this puts the primary at the far right and the secondary with its spacer
                    // just to its left.
                    OutlinedButton(
                        onClick = onActionClick,
                        modifier = Modifier
                            .height(32.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.surface,
                            contentColor = MaterialTheme.colorScheme.onSurface,
                        ),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.surface.copy(alpha = 0.05f)),
                        contentPadding = PaddingValues(Bit.dp),
                    ) {
                        // This Text adds its own Some.dp horizontal padding on top of the button's
                        // Bit.dp content padding.
                        Text(
                            text = actionLabel.uppercase(Locale.ROOT),
                            modifier = Modifier.padding(horizontal = Some.dp),
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (minHeight != null) Modifier.heightIn(min = minHeight) else Modifier),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Here the primary label goes through upperFirstLetterEveryWord while the
                    // secondary label goes through upperFirst. Both links use the secondary
                    // content colour.
                    if (hasAction) {
                        CompactBannerTextChevronAction(
                            text = requireNotNull(actionLabel).upperFirstLetterEveryWord(),
                            color = secondaryContentColor,
                            onClick = requireNotNull(onActionClick)
                        )
                    }
                    if (hasSecondaryAction) {
                        // The gap is added only when a primary link precedes the secondary one, so
                        // a lone secondary link starts flush at the left edge.
                        if (hasAction) Spacer(Modifier.width(Some.dp))
                        CompactBannerTextChevronAction(
                            text = requireNotNull(secondaryActionLabel).upperFirst(),
                            color = secondaryContentColor,
                            onClick = requireNotNull(onSecondaryActionClick)
                        )
                    }
                }
            }
        }
    }
}
/**
 * Draws one clickable text link: the label followed by a 16 dp chevron, both tinted with the same
 * colour. Because the click modifier is on the Row, a tap on either the text or the chevron fires
 * onClick. The chevron takes the label as its content description and is lifted half a dp.
 */
@Composable
private fun CompactBannerTextChevronAction(
    text: String,
    color: Color,
    onClick: () -> Unit,
) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = color,
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = text,
            modifier = Modifier
                .width(16.dp)
                .height(16.dp)
                .offset(y = (-.5).dp),
            tint = color
        )
    }
}
