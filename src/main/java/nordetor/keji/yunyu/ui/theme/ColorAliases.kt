package nordetor.keji.yunyu.ui.theme

// Lower-case names the screens use for the colours in Color.kt. They sit in their own file
// because a getter of the same JVM name would clash with the upper-case one there.
val appBlue = AppBlue
val appCyan = AppCyan
val appGray = AppGray
val appGreen = AppGreen
val appOrange = AppOrange
val appPink = AppPink
val appPurple = AppPurple
val appRed = AppRed
val appTeal = AppTeal
val apricot = Apricot
val mint = Mint
val warmPink = WarmPink
val warmTeal = WarmTeal
val gradientBaby = GradientBaby
val gradientBreastfeed = GradientBreastfeed
val gradientCalc = GradientCalc
val gradientCheckup = GradientCheckup
val gradientExport = GradientExport
val gradientMood = GradientMood
val gradientSave = GradientSave
val gradientSleep = GradientSleep
val gradientStats = GradientStats
val gradientTimer = GradientTimer
val gradientWhiteNoise = GradientWhiteNoise
val darkWhiteNoiseGradient = DarkWhiteNoiseGradient
val lightWhiteNoiseGradient = LightWhiteNoiseGradient
