/*
 * Builds light and dark Material color schemes from the palette and wraps content in
 * MaterialTheme. Separate composable helpers give card, page, and text colors for the current
 * mode. The helpers check the system dark setting themselves instead of reading the theme's
 * darkTheme argument.
 */
package nordetor.keji.yunyu.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Apricot,
    secondary = MutedPurple,
    tertiary = Mint,
    background = LightBackgroundGradient.first(),
    surface = Color.White
)

private val DarkColors = darkColorScheme(
    primary = Apricot,
    secondary = MutedPurple,
    tertiary = Mint,
    background = DarkBackgroundGradient.first(),
    surface = Color(0xFF3A332E)
)

/**
 * When darkTheme is left out, it follows the system setting. Passing it explicitly changes only
 * the MaterialTheme colors.
 */
@Composable
fun WaterTempTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = AppTypography,
        content = content
    )
}

/**
 * This helper and the ones below it ignore WaterTempTheme's darkTheme argument. A forced light
 * theme on a dark system still gets dark cards, a dark page, and light text.
 */
@Composable
fun cardBackgroundColor(): Color {
    return if (isSystemInDarkTheme()) Color(0xFF3F3731) else Color(0xFFFFFDFA)
}

@Composable
fun pageBackgroundBrush(): Brush {
    val isDark = isSystemInDarkTheme()
    val gradientColors = if (isDark) DarkBackgroundGradient else LightBackgroundGradient
    // A vertical gradient places the first color at the top and the last at the bottom.
    return Brush.verticalGradient(colors = gradientColors)
}

@Composable
fun appTextColor(): Color {
    return if (isSystemInDarkTheme()) Color(0xFFF2E9DF) else InkBrown
}

@Composable
fun appSecondaryTextColor(): Color {
    return if (isSystemInDarkTheme()) Color(0xFFB3A497) else Color(0xFFA3927F)
}
