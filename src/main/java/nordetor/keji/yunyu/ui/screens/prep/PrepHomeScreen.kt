/*
 * Renders the pregnancy-preparation tab: a cycle ring, controls to start and end a period, cycle
 * settings, estimated ovulation dates and an entry point to pregnancy mode. State comes from
 * PrepViewModel's periodRecords and settings flows, and the cycle info is read from the model
 * whenever the collected settings change. Writes go two ways: through the model for period
 * start/end and the pregnancy dialog, and straight to AppSettingsManager for cycle length and last
 * period date. Those settings writes come back through the settings flow to redraw the screen.
 * CycleRing turns the info's millisecond timestamps into fractions of the current cycle for its
 * arcs and marker.
 */
package nordetor.keji.yunyu.ui.screens.prep

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.domain.CycleCalculator
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.AppDatePickerDialog
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.theme.apricot
import nordetor.keji.yunyu.ui.theme.gradientBaby
import nordetor.keji.yunyu.ui.theme.mint
import nordetor.keji.yunyu.ui.theme.warmPink
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor

import java.time.Instant
import java.time.ZoneId
import kotlin.math.cos

/**
 * Both dialogs are emitted after TabScreenScaffold, outside the scrolling content, so they are
 * driven only by the showDatePicker flag and the model's showPregnantDialog.
 */
@Composable
fun PrepHomeScreen(model: PrepViewModel = viewModel()) {
    // collectAsState recomposes the screen on each new emission of records or settings.
    val records by model.periodRecords.collectAsState()
    val settings by model.settings.collectAsState()
    // Keyed on the collected settings, so a new last period or cycle length recomputes it.
    val info = remember(settings) { model.cycleInfo }

    // Held with remember, so it lasts across recompositions but not across configuration changes.
    var showDatePicker by remember { mutableStateOf(false) }

    // The first record is treated as the latest one; with an empty list this is null and the
    // screen shows the not-on-period state.
    val latestPeriod = records.firstOrNull()
    // A period counts as ongoing only while the latest record has no end date.
    val isOnPeriod = latestPeriod != null && latestPeriod.endDate == null

    TabScreenScaffold("备孕") {
        // 排卵期倒计时大卡
        AppCard {
            CycleRing(info, isOnPeriod)
            Spacer(Modifier.height(14.dp))
            // The label turns pink when ovulation is 0 to 5 days away, inclusive: daysToOvulation
            // 3 is pink, while 6 or -1 uses the secondary colour. With no info, a prompt to set
            // the last period date is shown instead.
            Text(
                info?.let { CycleCalculator.phaseLabel(it) } ?: "先设置末次月经日期",
                color = if (info != null && info.daysToOvulation in 0..5) warmPink else appSecondaryTextColor(),
                fontSize = 13.sp, modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
        Spacer(Modifier.height(16.dp))

        // 月经记录
        AppCard {
            Text("月经记录", color = appSecondaryTextColor(), fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            // An ongoing period shows a status chip and an end button; otherwise a single start
            // button is shown.
            if (isOnPeriod) {
                Row {
                    Box(
                        Modifier
                            .weight(1f).height(40.dp).clip(RoundedCornerShape(12.dp))
                            .background(warmPink.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center,
                    ) { Text("🩸 月经进行中", color = warmPink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                    Spacer(Modifier.width(10.dp))
                    // Tapping this box calls periodEnded. Once the records flow emits a latest
                    // record with an end date, isOnPeriod turns false and the start button
                    // returns.
                    Box(
                        Modifier
                            .weight(1f).height(40.dp).clip(RoundedCornerShape(12.dp))
                            .background(Color.Gray.copy(alpha = 0.06f))
                            .pressScale { model.periodEnded() },
                        contentAlignment = Alignment.Center,
                    ) { Text("结束", color = appTextColor(), fontSize = 13.sp, fontWeight = FontWeight.Medium) }
                }
            } else GradientButton("月经来了", gradientBaby, height = 44.dp, cornerRadius = 12.dp) {
                // The start button goes through the model; the row only switches to the
                // in-progress view when records emit a latest record with a null end date.
                model.periodStarted()
            }
        }
        Spacer(Modifier.height(16.dp))

        // 周期设置
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_calendar), warmPink, "周期设置")
            Spacer(Modifier.height(12.dp))

            // Tapping the row only raises the local flag; the picker dialog itself is drawn at the
            // end of PrepHomeScreen.
            Row(
                Modifier
                    .fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(Color.Gray.copy(alpha = 0.05f))
                    .pressScale { showDatePicker = true }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("末次月经", color = appSecondaryTextColor(), fontSize = 13.sp)
                Spacer(Modifier.weight(1f))
                Text(
                    settings.lastMenstrualDate?.let {
                        // Stored epoch millis are turned into a calendar date in the device's
                        // default time zone; a null date shows the unset placeholder.
                        DateFormats.dateOnlyFormatter.format(
                            Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate()
                        )
                    } ?: "未设置",
                    color = appTextColor(), fontSize = 14.sp,
                )
                Icon(painterResource(R.drawable.ic_l_chevron_right), null, Modifier.size(16.dp), tint = appSecondaryTextColor())
            }
            Spacer(Modifier.height(12.dp))
            Text("月经周期（天）", color = appSecondaryTextColor(), fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Offers lengths 21 to 35 inclusive (15 chips) in a horizontally scrolling row. A
            // stored length outside that range highlights no chip.
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                (21..35).forEach { days ->
                    val sel = settings.cycleLengthDays == days
                    // A tap writes straight to AppSettingsManager. The new length returns through
                    // the settings flow, which both moves the highlight and re-keys the remembered
                    // cycle info.
                    Box(
                        Modifier
                            .height(34.dp)
                            .clip(RoundedCornerShape(17.dp))
                            .background(if (sel) Brush.horizontalGradient(gradientBaby) else SolidColor(Color.Gray.copy(alpha = 0.08f)))
                            .pressScale { AppSettingsManager.setCycleLength(days) }
                            .padding(horizontal = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text("$days", color = if (sel) Color.White else appTextColor(), fontSize = 12.sp) }
                }
            }
        }
        Spacer(Modifier.height(16.dp))

        // 排卵期计算
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_calendar_days), apricot, "排卵期计算")
            Spacer(Modifier.height(12.dp))
            // Null info shows a hint rather than dates.
            if (info != null) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    InfoRow(
                        "下次月经",
                        DateFormats.dateOnlyFormatter.format(
                            Instant.ofEpochMilli(info.nextPeriodMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                        ),
                    )
                    InfoRow(
                        "预计排卵日",
                        DateFormats.dateOnlyFormatter.format(
                            Instant.ofEpochMilli(info.ovulationMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                        ),
                    )
                    // The fertile window is shown as "start ~ end", with both ends converted to
                    // local dates in the system time zone.
                    InfoRow(
                        "易孕期",
                        "${
                            DateFormats.dateOnlyFormatter.format(
                                Instant.ofEpochMilli(info.fertileStartMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                            )
                        }" + " ~ " + DateFormats.dateOnlyFormatter.format(
                            Instant.ofEpochMilli(info.fertileEndMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                        ),
                    )
                    Text(
                        "⚠️ 排卵期计算为估算值，仅供备孕参考；安全期不作避孕依据。",
                        color = appSecondaryTextColor(),
                        fontSize = 10.sp,
                    )
                }
            } else {
                Text("设置末次月经后自动计算", color = appSecondaryTextColor(), fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(16.dp))

        // 怀孕入口
        Box(
            Modifier
                .fillMaxWidth().clip(RoundedCornerShape(16.dp))
                .background(mint.copy(alpha = 0.12f))
                .padding(16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🎉", fontSize = 26.sp)
                Spacer(Modifier.height(6.dp))
                Text("测出怀孕了？", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(2.dp))
                Text("切换到孕期模式，自动计算孕周和预产期", color = appSecondaryTextColor(), fontSize = 11.sp)
                Spacer(Modifier.height(12.dp))
                // Only sets the model's dialog flag; the switch itself happens in the AlertDialog
                // below.
                TextButton(onClick = { model.openPregnantDialog() }) { Text("确认已怀孕", fontSize = 13.sp) }
            }
        }
    }

    if (showDatePicker) {
        // A confirmed date is saved through AppSettingsManager and flows back via settings,
        // updating the last period label and the computed cycle info.
        AppDatePickerDialog(
            initialMillis = settings.lastMenstrualDate,
            onDismiss = { showDatePicker = false },
            onConfirm = { AppSettingsManager.setLastMenstrualDate(it) },
        )
    }

    // 怀孕确认弹窗
    if (model.showPregnantDialog) {
        // confirmPregnant gets a callback that closes the dialog; the cancel button and an outside
        // tap also close it without switching.
        AlertDialog(
            onDismissRequest = { model.dismissPregnantDialog() },
            confirmButton = {
                TextButton(onClick = { model.confirmPregnant { model.dismissPregnantDialog() } }) { Text("确认") }
            },
            dismissButton = {
                TextButton(onClick = { model.dismissPregnantDialog() }, content = ComposableSingletonsPrepHomeScreen.cancelButtonText)
            },
            title = { Text("切换到孕期模式") },
            text = { Text("输入预产期将自动切换到孕期模式，月经周期记录将停止。孕期数据会单独保留。") },
        )
    }
}

/**
 * Stacks a small secondary label above a bold value, left-aligned.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(label, color = appSecondaryTextColor(), fontSize = 12.sp)
        Spacer(Modifier.height(2.dp))
        Text(value, color = appTextColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun CycleRing(info: CycleCalculator.CycleInfo?, isOnPeriod: Boolean) {
    // Maps the cycle onto 0..1 around the ring. start is the first day of the current cycle, found
    // by going back cycleLength days from the next period. Example: cycleLength 28 and cycleDay 8
    // give day = 7/28 = 0.25, so a quarter of the ring is filled.
    val frac = info?.let { i ->
        val start = i.nextPeriodMillis - i.cycleLength * 86400000L
        // Cycle length in milliseconds as a Double, so the division in f keeps fractions; 28 days
        // is 2,419,200,000 ms.
        val total = i.cycleLength * 86_400_000.0
        // Subtracting 1 leaves the ring empty on day 1. Unlike f, this fraction is not clamped.
        val day = (i.cycleDay - 1).toDouble() / i.cycleLength
        // Converts a timestamp to its share of the cycle, clamped to 0..1. Ovulation 14 days after
        // start in a 28-day cycle gives 0.5, which is 180°.
        fun f(millis: Long): Double {
            val d = (millis - start).toDouble()
            return (d / total).coerceIn(0.0, 1.0)
        }
        // With null info, every fraction is zero, but the canvas draws the arcs and marker only
        // when info is present.
        Triple(day, f(i.fertileStartMillis) to f(i.fertileEndMillis), f(i.ovulationMillis))
    } ?: Triple(0.0, 0.0 to 0.0, 0.0)
    val (dayFrac, fertileRange, ovuFrac) = frac
    val (fertileStart, fertileEnd) = fertileRange

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(220.dp)) {
            val stroke = 18.dp.toPx()
            // A faint full-circle track sits under the coloured arcs.
            drawCircle(Color.Gray.copy(alpha = 0.12f), style = Stroke(width = stroke))
            // The fertile arc is drawn first and the elapsed-days arc second, so wherever they
            // overlap the elapsed gradient covers the fertile colour. The sweep is kept at least
            // zero.
            if (info != null) {
                // 从 -90° 开始画每个弧段
                rotate(-90f) {
                    // 易孕期
                    drawArc(
                        warmPink.copy(alpha = 0.45f),
                        startAngle = (fertileStart * 360).toFloat(),
                        sweepAngle = ((fertileEnd - fertileStart) * 360).toFloat().coerceAtLeast(0f),
                        useCenter = false,
                        style = Stroke(width = stroke),
                    )
                    // 已过天数
                    drawArc(
                        Brush.sweepGradient(listOf(apricot, warmPink)),
                        startAngle = 0f, sweepAngle = (dayFrac * 360).toFloat(),
                        useCenter = false, style = Stroke(width = stroke),
                    )
                }
                // 排卵点标记
                val angle = Math.toRadians(ovuFrac * 360.0 - 90.0)
                // The marker sits one stroke width inward from the canvas edge. The canvas is
                // square, so size.width is used for both axes.
                val radius = size.width / 2f - stroke
                // The marker is drawn outside the rotate block, so the -90° offset is added to the
                // angle by hand. With ovuFrac 0.5 the angle is 90°: cos is 0 and sin is 1, which
                // puts the dot straight below the centre.
                val cx = size.width / 2f + radius * cos(angle).toFloat()
                val cy = size.width / 2f + radius * kotlin.math.sin(angle).toFloat()
                // A 6dp white dot under a 4dp pink dot leaves a 2dp white rim around the marker.
                drawCircle(Color.White, radius = 6.dp.toPx(), center = Offset(cx, cy))
                drawCircle(warmPink, radius = 4.dp.toPx(), center = Offset(cx, cy))
            }
        }
        // Overlaid at the centre of the Box, on top of the canvas.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            if (info != null) {
                Text("今天是周期第", color = appSecondaryTextColor(), fontSize = 12.sp)
                Text("${info.cycleDay} 天", color = apricot, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                Text(
                    "下次月经 ${info.daysToNextPeriod} 天后",
                    color = appSecondaryTextColor(), fontSize = 12.sp, maxLines = 1,
                )
                // A negative daysToOvulation means this cycle's ovulation day has already passed.
                Text(
                    if (info.daysToOvulation >= 0) "排卵还有 ${info.daysToOvulation} 天" else "排卵日已过",
                    color = appSecondaryTextColor(), fontSize = 12.sp, maxLines = 1,
                )
            } else {
                Text("未设置", color = appSecondaryTextColor(), fontSize = 16.sp)
            }
        }
    }
}
