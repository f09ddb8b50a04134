/*
 * Runs a breastfeeding session screen on top of BreastfeedingViewModel: a timer card that starts
 * or stops recording, a left/right/both side picker, a save button, and a list of recent records
 * with delete icons. The recording flag, elapsed seconds and selected side are read directly from
 * view model properties. Recent records come from the view model's recentRecords flow. Saving
 * hands the view model a callback that sets a local flag; the flag shows SavedToast over the
 * bottom of the screen, and a LaunchedEffect clears it 1.5 s later.
 */
package nordetor.keji.yunyu.ui.screens.feeding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.BreastSide
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SavedToast
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.screens.records.breastfeedingDurationDescription
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appCyan
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appTeal
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.gradientBreastfeed
import nordetor.keji.yunyu.ui.theme.gradientSave

import kotlinx.coroutines.delay

/**
 * The default viewModel() comes from the nearest ViewModelStoreOwner, so timer state and side
 * selection live outside this composable and survive its recompositions; callers can pass their
 * own instance instead.
 */
@Composable
fun BreastfeedingScreen(
    onBack: () -> Unit,
    viewModel: BreastfeedingViewModel = viewModel()
) {
    // collectAsState is called without an initial value, so recentRecords is a StateFlow; each
    // emission, such as after a save or delete, recomposes the list below.
    val records by viewModel.recentRecords.collectAsState()
    // The toast flag uses plain remember, so it is not kept across configuration changes; a toast
    // that is showing during a rotation simply disappears.
    var showSavedToast by remember { mutableStateOf(false) }

    // The effect is keyed on the flag, so setting it to true starts a 1500 ms wait and then clears
    // it. Clearing it relaunches the effect, which does nothing because the flag is now false. If
    // the flag is set to true again while it is still true, the key does not change, so the 1.5 s
    // window is not extended.
    LaunchedEffect(showSavedToast) {
        if (showSavedToast) {
            delay(1500)
            showSavedToast = false
        }
    }

    // The outer Box lets SavedToast be aligned to the bottom centre and drawn above the scrolling
    // scaffold content, because the toast is declared after it.
    Box(modifier = Modifier.fillMaxSize()) {
        SubScreenScaffold(title = "母乳喂养", onBack = onBack) {
            Spacer(modifier = Modifier.height(8.dp))

            // Timer card
            AppCard {
                SectionHeader(
                    icon = painterResource(R.drawable.ic_l_heart),
                    iconColor = appPink,
                    title = "喂养计时"
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The weighted Spacer takes all spare width, which pushes the recording badge to
                // the right edge; when not recording the row holds only the spacer.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Spacer(modifier = Modifier.weight(1f))
                    if (viewModel.isRecording) {
                        Text(
                            text = "录制中",
                            color = appRed,
                            fontSize = 12.sp,
                            modifier = Modifier
                                .background(appRed.copy(alpha = 0.1f), RoundedCornerShape(20.dp))
                                .padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                // The large monospaced readout is TimerManager.formatMS applied to the view
                // model's elapsed seconds, and it is centred inside the card's column.
                Text(
                    text = TimerManager.formatMS(viewModel.elapsedSeconds),
                    fontSize = 56.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    color = appPink,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = if (viewModel.isRecording) "正在喂奶中..." else "点击开始计时",
                    fontSize = 12.sp,
                    color = appSecondaryTextColor(),
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                Spacer(modifier = Modifier.height(14.dp))
                // The single button swaps its label, colours, icon and action on isRecording, so
                // only one of startRecording and stopRecording can be reached at a time.
                if (viewModel.isRecording) {
                    GradientButton(
                        text = "结束喂奶",
                        colors = listOf(appRed, appPink),
                        icon = painterResource(R.drawable.ic_l_square),
                        onClick = { viewModel.stopRecording() }
                    )
                } else {
                    GradientButton(
                        text = "开始喂奶",
                        colors = gradientBreastfeed,
                        icon = painterResource(R.drawable.ic_l_play),
                        onClick = { viewModel.startRecording() }
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Side selection
            AppCard {
                SectionHeader(
                    icon = painterResource(R.drawable.ic_l_arrow_left_right),
                    iconColor = appCyan,
                    title = "喂养侧面"
                )
                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each button assigns its BreastSide straight to viewModel.side, and
                    // highlighting compares against that same value, so exactly one of these three
                    // buttons is highlighted whenever side holds one of the three. The side can
                    // also be changed while a session is recording.
                    SideButton(
                        label = "左侧",
                        color = appBlue,
                        selected = viewModel.side == BreastSide.LEFT
                    ) { viewModel.side = BreastSide.LEFT }
                    SideButton(
                        label = "右侧",
                        color = appPurple,
                        selected = viewModel.side == BreastSide.RIGHT
                    ) { viewModel.side = BreastSide.RIGHT }
                    SideButton(
                        label = "双侧",
                        color = appTeal,
                        selected = viewModel.side == BreastSide.BOTH
                    ) { viewModel.side = BreastSide.BOTH }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Save button
            if (viewModel.isRecording || viewModel.elapsedSeconds > 0) {
                // This button appears only while recording, or after a stopped session left
                // elapsed seconds above zero; for example, elapsedSeconds == 0 while idle hides
                // it. The lambda given to save sets the toast flag whenever the view model invokes
                // it.
                GradientButton(
                    text = "保存记录",
                    colors = gradientSave,
                    height = 50.dp,
                    cornerRadius = 14.dp,
                    onClick = {
                        viewModel.save { showSavedToast = true }
                    }
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Recent records
            AppCard {
                SectionHeader(
                    icon = painterResource(R.drawable.ic_l_clock),
                    iconColor = appOrange,
                    title = "最近记录"
                )
                Spacer(modifier = Modifier.height(12.dp))
                // If the flow's current list is empty, a placeholder appears instead of the rows.
                if (records.isEmpty()) {
                    EmptyState(
                        icon = painterResource(R.drawable.ic_l_heart),
                        iconColor = appPink,
                        title = "暂无记录"
                    )
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // At most the first five records are shown, in whatever order the flow
                        // supplies; any further entries in recentRecords are not displayed here.
                        records.take(5).forEach { record ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    painterResource(R.drawable.ic_l_heart), null,
                                    modifier = Modifier.size(18.dp), tint = appPink
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    // The stored side is a raw value turned back into a BreastSide
                                    // through safeValueOf before its label is used. Duration text
                                    // comes from the shared breastfeedingDurationDescription
                                    // helper in the records screen.
                                    Text(
                                        "${BreastSide.safeValueOf(record.side).label}喂奶 ${breastfeedingDurationDescription(record.duration)}",
                                        fontSize = 14.sp, fontWeight = FontWeight.Medium
                                    )
                                    // The secondary line pairs a relative day description with a
                                    // clock time, both taken from the record's timestamp.
                                    Text(
                                        "${DateFormats.dayDescription(record.timestamp)} ${DateFormats.timeString(record.timestamp)}",
                                        fontSize = 11.sp, color = appSecondaryTextColor()
                                    )
                                }
                                Spacer(modifier = Modifier.width(8.dp))
                                Icon(
                                    painterResource(R.drawable.ic_l_circle_x),
                                    contentDescription = "删除",
                                    modifier = Modifier.size(16.dp).clickable {
                                        // Delete is keyed by record id and takes effect at once
                                        // with no confirmation; the row goes away once
                                        // recentRecords emits the updated list.
                                        viewModel.delete(record.id)
                                    },
                                    tint = appSecondaryTextColor()
                                )
                            }
                        }
                    }
                }
            }
        }

        // visible is bound to the flag set by the save callback and cleared by the LaunchedEffect
        // above.
        SavedToast(
            visible = showSavedToast,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp)
        )
    }
}

/**
 * The RowScope receiver is what allows weight(1f), so the three side buttons split the row width
 * equally, with the 8 dp gaps set by the parent Row.
 */
@Composable
private fun RowScope.SideButton(
    label: String,
    color: Color,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Modifier order matters here. clip comes before background so the fill takes the 12 dp
    // rounded shape. clickable comes after clip so the press ripple stays inside it. The selected
    // fill is a horizontal gradient from the full colour to the same colour at 70% alpha. The
    // unselected fill is a faint 8% gray.
    Box(
        modifier = Modifier
            .weight(1f)
            .height(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (selected) Brush.horizontalGradient(listOf(color, color.copy(alpha = 0.7f)))
                else SolidColor(Color.Gray.copy(alpha = 0.08f))
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The label turns white and semi-bold on the coloured gradient when selected, and
        // otherwise uses the theme text colour at normal weight.
        Text(
            text = label,
            color = if (selected) Color.White else appTextColor(),
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
