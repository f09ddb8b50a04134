/*
 * Renders a pregnancy weight-tracking screen and the chart of weight gain by week.
 * PregnancyWeightScreen collects records and settings from the view model's state flows and
 * recomputes the recommended gain range whenever settings change. It passes the records, the
 * pre-pregnancy weight and that range to WeightChart. Text fields write straight into the view
 * model's input properties, while the save buttons and delete icons call view model methods with
 * empty callbacks, so any refresh on screen has to arrive through the collected flows. WeightChart
 * maps weeks 0–40 across the width and gain from zero up to a ceiling that rises with the heaviest
 * record.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.Apricot
import nordetor.keji.yunyu.ui.theme.GradientSave
import nordetor.keji.yunyu.ui.theme.Mint
import nordetor.keji.yunyu.ui.theme.WarmPink
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor

@Composable
fun PregnancyWeightScreen(
    onBack: () -> Unit,
    model: PregnancyWeightViewModel = viewModel()
) {
    // Each emission of either flow recomposes the screen, which is what lets the range, chart and
    // history follow saves and deletes.
    val records by model.records.collectAsState()
    val settings by model.settings.collectAsState()
    // Keyed on the collected settings, so a saved weight and height show their band.
    val range = remember(settings) { model.recommendedRange() }

    SubScreenScaffold(title = "孕期体重", onBack = onBack) {
        Spacer(Modifier.height(8.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_weight), WarmPink, "孕前资料")
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The field shows the unsaved input string, while the placeholder shows the saved
                // value, so an empty field still displays the stored weight as a hint.
                OutlinedTextField(
                    value = model.preWeightInput,
                    onValueChange = { model.preWeightInput = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(settings.prePregnancyWeightKg?.let { "$it kg" } ?: "孕前体重 kg", color = appSecondaryTextColor()) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = WarmPink)
                )
                OutlinedTextField(
                    value = model.heightInput,
                    onValueChange = { model.heightInput = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(settings.heightCm?.let { "$it cm" } ?: "身高 cm", color = appSecondaryTextColor()) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = WarmPink)
                )
                // The empty lambda means nothing happens here after saving; the new settings only
                // show up through the settings flow.
                GradientButton(
                    text = "保存",
                    colors = GradientSave,
                    height = 56.dp,
                    cornerRadius = 12.dp,
                    modifier = Modifier.width(76.dp),
                    onClick = { model.saveProfile {} }
                )
            }
            Spacer(Modifier.height(8.dp))
            // toInt truncates each bound, so a range of 11.5 to 16.0 is displayed as "11 ~ 16".
            // When the range is null, a prompt to fill in both values is shown instead.
            Text(
                range?.let { "推荐整个孕期增重 ${it.first.toInt()} ~ ${it.second.toInt()} kg（参考 WS/T 801-2022 中国标准）" }
                    ?: "填写孕前体重和身高后可查看推荐增重范围",
                color = appSecondaryTextColor(),
                fontSize = 11.sp
            )
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_trending_up), Mint, "增重曲线")
            Spacer(Modifier.height(12.dp))
            WeightChart(
                records = records,
                preWeightKg = settings.prePregnancyWeightKg,
                range = range,
                modifier = Modifier.fillMaxWidth().height(200.dp)
            )
            Spacer(Modifier.height(6.dp))
            // The gain is formatted to one decimal place, so 3.46 is shown as "3.5". When there is
            // no gain, an axis legend is shown in its place.
            Text(
                text = model.currentGain()?.let { g -> "当前已增重 ${"%.1f".format(g)} kg" } ?: "横轴为孕周，纵轴为增重 kg",
                color = appSecondaryTextColor(),
                fontSize = 11.sp
            )
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_plus), Apricot, "记录体重")
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = model.inputWeight,
                    // Accept only numbers with at most one decimal place
                    onValueChange = { if (it.matches(Regex("^\\d*\\.?\\d{0,1}\$"))) model.inputWeight = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("当前体重 kg", color = appSecondaryTextColor()) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Apricot)
                )
                Spacer(Modifier.width(10.dp))
                // The button is enabled only when the input parses as a number, so an empty field
                // or a lone "." allowed by the filter keeps it disabled.
                GradientButton(
                    text = "保存",
                    colors = listOf(Apricot, WarmPink),
                    height = 56.dp,
                    cornerRadius = 12.dp,
                    modifier = Modifier.width(90.dp),
                    enabled = model.inputWeight.toDoubleOrNull() != null,
                    onClick = { model.saveWeight {} }
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_clock), Apricot, "历史记录")
            Spacer(Modifier.height(12.dp))
            // With no records, the placeholder text replaces the list, while the chart above still
            // draws its band and grid.
            if (records.isEmpty()) {
                Text("暂无记录", color = appSecondaryTextColor(), fontSize = 13.sp)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Takes at most the last 15 entries of the list and shows them reversed, so
                    // the list's final entry appears first. Fewer than 15 records are all shown.
                    records.takeLast(15).reversed().forEach { record ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("孕 ${record.week} 周 · ${DateFormats.dayDescription(record.timestamp)}", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                Text(DateFormats.timeString(record.timestamp), color = appSecondaryTextColor(), fontSize = 11.sp)
                            }
                            Text("${"%.1f".format(record.weightKg)} kg", color = Apricot, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.width(8.dp))
                            /**
                             * Pressing the icon deletes by record id right away, with no
                             * confirmation step.
                             */
                            Icon(painterResource(R.drawable.ic_l_circle_x), contentDescription = "删除", tint = appSecondaryTextColor(), modifier = Modifier.size(16.dp).pressScale { model.delete(record.id) })
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a recommended-gain band, 5 kg grid lines and a connected series of record points on one
 * Canvas, all scaled by the local x and y mappings.
 */
@Composable
private fun WeightChart(
    records: List<PregnancyWeightRecordEntity>,
    preWeightKg: Double?,
    range: Pair<Double, Double>?,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        val weeks = 40
        // The vertical ceiling is at least 18 kg, or the heaviest record plus 2 minus the
        // pre-pregnancy weight. For example, 78 kg against 55 kg gives 25. With no pre-pregnancy
        // weight, 0 is subtracted, so raw weights are plotted as gains.
        val maxGain = maxOf(18.0, (records.maxOfOrNull { it.weightKg } ?: 0.0) + 2.0 - (preWeightKg ?: 0.0))
        // Linear mapping with week 0 at the left edge and week 40 at the right, so week 20 lands
        // at half the width.
        fun x(w: Int) = size.width * (w.toFloat() / weeks)
        // The value is inverted because canvas y grows downward, and clamped so a negative gain
        // sits on the bottom edge and anything above maxGain on the top. With maxGain 20, a gain
        // of 5 lands at 0.75 of the height.
        fun y(g: Double) = size.height * (1f - (g / maxGain).toFloat().coerceIn(0f, 1f))

        // The band spans the full width between the minimum and maximum recommended gain and is
        // skipped when no range is available.
        range?.let { (minG, maxG) ->
            val band = Path().apply {
                moveTo(x(0), y(maxG))
                lineTo(x(weeks), y(maxG))
                lineTo(x(weeks), y(minG))
                lineTo(x(0), y(minG))
                close()
            }
            drawPath(band, Brush.verticalGradient(listOf(Mint.copy(alpha = 0.35f), Mint.copy(alpha = 0.15f))))
            // Dashed edges of 12 px dash and 10 px gap mark both band bounds on top of the fill.
            listOf(minG, maxG).forEach { g ->
                drawLine(Mint, Offset(x(0), y(g)), Offset(x(weeks), y(g)), strokeWidth = 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f)))
            }
        }

        // Grid lines start at 0 and stop below maxGain.toInt(). A ceiling of 18 gives lines at 0,
        // 5, 10 and 15, and a ceiling of 25 stops at 20.
        for (g in 0 until maxGain.toInt() step 5) {
            drawLine(Color.Gray.copy(alpha = 0.15f), Offset(0f, y(g.toDouble())), Offset(size.width, y(g.toDouble())), strokeWidth = 1.dp.toPx())
        }

        // Each record becomes a point at its week and its gain over the pre-pregnancy weight, in
        // list order.
        val points = records.map { record -> Offset(x(record.week), y(record.weightKg - (preWeightKg ?: 0.0))) }
        // Segments join consecutive list entries, so the line follows the list order rather than
        // the week order, and a single record draws only its dot.
        if (points.size > 1) {
            for (i in 0 until points.size - 1) {
                drawLine(Apricot, points[i], points[i + 1], strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
            }
        }
        // Dots are drawn after the lines so they sit on top, and the smaller white circle turns
        // each one into a ring.
        points.forEach { p ->
            drawCircle(WarmPink, radius = 5.dp.toPx(), center = p)
            drawCircle(Color.White, radius = 2.5.dp.toPx(), center = p)
        }
    }
}
