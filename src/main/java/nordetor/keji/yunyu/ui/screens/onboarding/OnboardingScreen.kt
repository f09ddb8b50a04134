/*
 * Collects the stage and an optional last-period date on first launch and hands them to
 * AppSettingsManager.completeOnboarding, which is the only way this screen finishes. Three pieces
 * of local state drive the layout: stage picks the highlighted row and decides whether the date
 * card shows, lastMenstrualDate fills the card's text and the dialog's start value, and
 * showDatePicker opens the dialog. Both skip buttons share one lambda, while the start button
 * sends what was picked here.
 */
package nordetor.keji.yunyu.ui.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.manager.AppSettingsManager.Stage
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.AppDatePickerDialog
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.GradientBaby
import nordetor.keji.yunyu.ui.theme.WarmPink
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.pageBackgroundBrush

/**
 * 首次启动引导：选择所处阶段（备孕 / 孕期 / 产后），备孕与孕期可填末次月经开始日，
 * 孕期的预产期由 completeOnboarding 按末次月经推算。跳过则按默认阶段进入。
 */
@Composable
fun OnboardingScreen() {
    // These are held with remember, so the choices survive recomposition but start over if the
    // screen leaves composition. PREP is selected before any tap.
    var stage by remember { mutableStateOf(Stage.PREP) }
    var lastMenstrualDate by remember { mutableStateOf<Long?>(null) }
    var showDatePicker by remember { mutableStateOf(false) }
    // Skipping passes the stage already stored in settings, not the one highlighted here, and no
    // date, so choices made on this screen are dropped.
    val skip = { AppSettingsManager.completeOnboarding(AppSettingsManager.settings.value.stage) }

    Column(
        Modifier.fillMaxSize().background(pageBackgroundBrush()).statusBarsPadding().padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = skip, content = ComposableSingletons.skipButtonText)
        }
        Text("欢迎来到孕育记", color = appTextColor(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text("选择你现在所处的阶段", color = appSecondaryTextColor(), fontSize = 13.sp)
        Spacer(Modifier.height(20.dp))

        // Each Stage entry gets one row, in declaration order. Tapping a row only changes local
        // state, and nothing is saved until a button is pressed.
        Stage.entries.forEach { s ->
            val selected = s == stage
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (selected) Brush.horizontalGradient(GradientBaby) else SolidColor(Color.Gray.copy(.05f)))
                    .pressScale { stage = s }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(s.emoji, fontSize = 22.sp)
                Spacer(Modifier.width(12.dp))
                Text(s.label, color = if (selected) Color.White else appTextColor(), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(10.dp))
        }

        // The card is hidden for 产后, but hiding it does not clear lastMenstrualDate, so a date
        // picked under another stage is still sent by the start button.
        if (stage != Stage.POSTPARTUM) {
            AppCard(Modifier.pressScale { showDatePicker = true }) {
                SectionHeader(painterResource(R.drawable.ic_l_calendar_days), WarmPink, "末次月经开始日")
                Spacer(Modifier.height(6.dp))
                // With no date chosen the prompt shows. Otherwise the stored millis are turned
                // into a local date and formatted as year-month-day.
                Text(
                    lastMenstrualDate?.let { DateFormats.toLocalDate(it).format(DateFormats.yearMonthDayFormatter) } ?: "点击选择日期",
                    color = appSecondaryTextColor(), fontSize = 14.sp
                )
            }
        }

        Spacer(Modifier.height(20.dp))
        GradientButton("开始使用", GradientBaby) {
            AppSettingsManager.completeOnboarding(stage, lastMenstrualDate = lastMenstrualDate)
        }
        TextButton(onClick = skip, content = ComposableSingletons.skipForNowButtonText)
    }

    // The dialog sits outside the Column, so it takes no layout space. It opens at the last chosen
    // date, and onConfirm only stores the millis without resetting showDatePicker.
    if (showDatePicker) {
        AppDatePickerDialog(
            initialMillis = lastMenstrualDate,
            onDismiss = { showDatePicker = false },
            onConfirm = { lastMenstrualDate = it },
        )
    }
}
