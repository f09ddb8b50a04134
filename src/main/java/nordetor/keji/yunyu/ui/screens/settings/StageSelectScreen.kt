/*
 * Renders a settings sub-screen that lists every AppSettingsManager.Stage as a tappable card row
 * and highlights the stage held in the current settings. The settings flow is collected as Compose
 * state. Each row compares its stage against that state to pick its colours and its check mark.
 * Tapping a row passes its stage to AppSettingsManager.setStage, and the highlight moves only once
 * the collected settings report the new stage. onBack is handed straight to SubScreenScaffold.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.GradientBaby
import nordetor.keji.yunyu.ui.theme.WarmPink
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor

@Composable
fun StageSelectScreen(onBack: () -> Unit) {
    // collectAsState subscribes to the settings flow, so each new value recomposes the screen and
    // re-evaluates which row is selected.
    val settings by AppSettingsManager.settings.collectAsState()
    SubScreenScaffold("切换阶段", onBack) {
        Spacer(Modifier.height(8.dp))

        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_arrow_left_right), WarmPink, "阶段切换")
            Spacer(Modifier.height(12.dp))

            Column {
                // Short description shown under each stage label
                val trackers = mapOf(
                    AppSettingsManager.Stage.PREP to "记录月经周期，掌握排卵时机",
                    AppSettingsManager.Stage.PREGNANCY to "孕周倒计时，宝宝发育每周看",
                    AppSettingsManager.Stage.POSTPARTUM to "冲奶喂奶，记录宝宝成长"
                )
                // Rows follow the enum's declaration order, and a stage added to the enum gets a
                // row automatically.
                AppSettingsManager.Stage.entries.forEach { stage ->
                    val selected = stage == settings.stage
                    // The selected row gets the baby gradient, and every other row gets a faint
                    // gray fill at 5% alpha.
                    val bg = if (selected) Brush.horizontalGradient(GradientBaby)
                             else SolidColor(Color.Gray.copy(.05f))
                    // A stage missing from trackers shows an empty subtitle instead of failing.
                    val tracker = trackers[stage] ?: ""

                    // clip comes before background so the fill takes the rounded shape. padding
                    // comes last, so it insets the content inside the coloured area. Tapping the
                    // already selected row still calls setStage with the same stage.
                    Row(verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(bg)
                            .pressScale { AppSettingsManager.setStage(stage) }
                            .padding(14.dp)
                    ) {
                        // The emoji tile is more transparent on the selected row (0.25 against
                        // 0.6), so the gradient shows through it.
                        Box(
                            Modifier.size(40.dp)
                                .background(Color.White.copy(if (selected) 0.25f else 0.6f), RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(stage.emoji, fontSize = 20.sp)
                        }
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) gives the text column all leftover width, which pushes the
                        // check icon to the row's right edge.
                        Column(Modifier.weight(1f)) {
                            Text(stage.label,
                                color = if (selected) Color.White else appTextColor(),
                                fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text(tracker,
                                color = if (selected) Color.White.copy(.85f) else appSecondaryTextColor(),
                                fontSize = 11.sp)
                        }
                        // Only the selected row draws the check icon, and it has no content
                        // description.
                        if (selected) Icon(painterResource(R.drawable.ic_l_circle_check), null, Modifier.size(20.dp), Color.White)
                    }
                    // The spacer follows every row, including the last, so the card ends with a
                    // 10dp gap.
                    Spacer(Modifier.height(10.dp))
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // This static footer text reads no state and is shown whichever stage is active.
        Text(
            "切换阶段不会删除任何记录，随时可以切回来。",
            color = appSecondaryTextColor(), fontSize = 11.sp
        )
    }
}
