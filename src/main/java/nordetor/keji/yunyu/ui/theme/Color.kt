/*
 * Defines the app's color palette as top-level Compose colors: base and accent tones, a brown for
 * text, alias names that point at those tones, and two-stop color lists used as gradients. The
 * aliases and gradients hold the same Color values as the tones they name, so changing a base tone
 * such as WarmTeal also changes AppCyan, AppTeal and every gradient built from them.
 */
package nordetor.keji.yunyu.ui.theme

import androidx.compose.ui.graphics.Color

// ── 主色调 ──
val Cream = Color(0xFFFFFAF5)
val Apricot = Color(0xFFF0A05A)
val Amber = Color(0xFFE28F55)

// ── 辅助色 ──
val Mint = Color(0xFF7FBF9F)
val MilkCoffee = Color(0xFFB08968)
val WarmPink = Color(0xFFE8A0A0)
val MutedPurple = Color(0xFFB9A3C9)
val WarmBlue = Color(0xFF8FB3C9)
val WarmTeal = Color(0xFF7FB8B0)

// ── 辅助色2 ──
val SoftYellow = Color(0xFFE8C87F)
val WarmRed = Color(0xFFE08B7B)
val WarmGray = Color(0xFFA8988C)

// ── 暖棕文字色 ──
val InkBrown = Color(0xFF4A3B30)

// ── 别名 ──
val AppCyan = WarmTeal
val AppPink = WarmPink
val AppPurple = MutedPurple
val AppOrange = Apricot
val AppGreen = Mint
/**
 * AppTeal copies AppCyan, which copies WarmTeal. It must stay below AppCyan because top-level
 * properties in one file are initialized in text order.
 */
val AppTeal = AppCyan
val AppYellow = SoftYellow
val AppRed = WarmRed
val AppBlue = WarmBlue
val AppGray = WarmGray

// ── 背景 ──
val LightBackgroundGradient = listOf(Cream, Color(0xFFF9EEE0))
/**
 * Theme.kt takes the first stop of each background gradient as the color scheme's background.
 */
val DarkBackgroundGradient = listOf(Color(0xFF2B2522), Color(0xFF342D28))

// ── 浅色模式计时器背景 ──
val LightTimerBackgroundGradient = listOf(Color(0xFFFFF8EF), Color(0xFFF9ECD9))

// ── 白噪音背景 ──
val LightWhiteNoiseGradient = listOf(Color(0xFFF4F1E4), Color(0xFFECE8D5))
val DarkWhiteNoiseGradient = listOf(Color(0xFF2B2922), Color(0xFF333028))

// ── 功能分组渐变 ──
val GradientCalc = listOf(Amber, AppOrange)               // 琥珀→杏桃橙
/**
 * GradientSleep uses the same two colors in reverse order.
 */
val GradientBreastfeed = listOf(AppPink, AppPurple)        // 珊瑚粉→淡紫
/**
 * GradientTimer, GradientExport and GradientSave hold identical colors.
 */
val GradientTimer = listOf(AppGreen, AppTeal)              // 薄荷绿→青绿
val GradientSleep = listOf(AppPurple, AppPink)             // 淡紫→珊瑚粉
val GradientExport = listOf(AppGreen, AppTeal)             // 薄荷绿→青绿
val GradientMood = listOf(AppYellow, AppOrange)            // 奶黄→杏桃橙
val GradientWhiteNoise = listOf(AppBlue, AppTeal)          // 雾蓝→青绿
val GradientCheckup = listOf(AppBlue, AppPurple)           // 雾蓝→淡紫
val GradientStats = listOf(AppOrange, AppRed)              // 杏桃橙→暖红
val GradientSave = listOf(AppGreen, AppTeal)               // 薄荷绿→青绿
val GradientBaby = listOf(AppOrange, AppPink)              // 杏桃橙→珊瑚粉
