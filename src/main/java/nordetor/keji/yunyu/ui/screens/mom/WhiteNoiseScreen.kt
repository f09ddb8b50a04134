/*
 * Shows the white-noise player, drawn entirely from the snapshot in WhiteNoiseManager.state, with
 * every control sending its action back to WhiteNoiseManager. Once the manager publishes a new
 * state, the screen recomposes and the play button, volume, chosen sound and countdown all follow
 * it. The sound grid takes its names from the keys of WhiteNoiseService.sounds. soundIcon matches
 * those names to icons, and SoundButton draws one cell of the grid.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.manager.WhiteNoiseManager
import nordetor.keji.yunyu.manager.WhiteNoiseService
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.CustomSlider
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appGray
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor
import nordetor.keji.yunyu.ui.theme.darkWhiteNoiseGradient
import nordetor.keji.yunyu.ui.theme.gradientWhiteNoise
import nordetor.keji.yunyu.ui.theme.lightWhiteNoiseGradient

@Composable
fun WhiteNoiseScreen(onBack: () -> Unit) {
    // The argument-free collectAsState works on a StateFlow, so there is always a current value
    // and no initial placeholder is needed. Each emission recomposes whatever reads state.
    val state by WhiteNoiseManager.state.collectAsState()
    // This context goes to togglePlay, stop, setVolume and selectSound. selectTimer further down
    // is the only manager call made without it.
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()

    // The header gradient follows the system dark setting, not an in-app theme flag.
    SubScreenScaffold(
        title = "白噪音", onBack = onBack,
        templateGradient = Brush.verticalGradient(if (isDark) darkWhiteNoiseGradient else lightWhiteNoiseGradient)
    ) {
        Spacer(Modifier.height(8.dp))

        // Play button + stop button
        Column(
            Modifier.fillMaxWidth()
                .shadow(12.dp, RoundedCornerShape(20.dp), ambientColor = Color.Black.copy(alpha = 0.08f), spotColor = Color.Black.copy(alpha = 0.08f))
                .background(cardBackgroundColor(), RoundedCornerShape(20.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The large circle and the GradientButton below both call togglePlay, so either one
            // flips between playing and paused. The purple glow shadow is added only while
            // isPlaying is true. When paused, Modifier adds nothing and the circle is flat grey.
            Box(
                Modifier.size(120.dp).then(if (state.isPlaying) Modifier.shadow(20.dp, CircleShape, spotColor = appPurple.copy(alpha = 0.4f), ambientColor = appPurple.copy(alpha = 0.4f)) else Modifier).background(
                    if (state.isPlaying) Brush.linearGradient(gradientWhiteNoise) else SolidColor(appGray.copy(alpha = 0.5f)),
                    CircleShape
                ).clickable { WhiteNoiseManager.togglePlay(context) },
                contentAlignment = Alignment.Center
            ) {
                Icon(painterResource(if (state.isPlaying) R.drawable.ic_l_pause else R.drawable.ic_l_play), null, Modifier.size(40.dp), Color.White)
            }
            Spacer(Modifier.height(16.dp))
            // The label, colours and icon are all chosen from isPlaying. The button says "暂停" on a
            // red-pink gradient while playing and "播放" on the white-noise gradient otherwise.
            GradientButton(
                if (state.isPlaying) "暂停" else "播放",
                if (state.isPlaying) listOf(appRed, appPink) else gradientWhiteNoise,
                icon = painterResource(if (state.isPlaying) R.drawable.ic_l_pause else R.drawable.ic_l_play)
            ) { WhiteNoiseManager.togglePlay(context) }
            // Stop is shown only during playback. It calls stop rather than togglePlay, so it is a
            // separate action from pausing.
            if (state.isPlaying) {
                Spacer(Modifier.height(10.dp))
                // clip comes before background and clickable, so both the tint and the touch
                // ripple keep the 12dp rounded corners.
                Row(
                    Modifier.fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(appRed.copy(alpha = 0.1f))
                        .clickable { WhiteNoiseManager.stop(context) },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(painterResource(R.drawable.ic_l_square), null, Modifier.size(16.dp), appRed)
                    Spacer(Modifier.width(6.dp))
                    Text("停止", color = appRed, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Volume slider
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_volume_2), appPurple, "音量")
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_l_volume_1), null, Modifier.size(20.dp), appSecondaryTextColor())
                Spacer(Modifier.width(10.dp))
                // The manager keeps volume as a Float and the slider works in Double over
                // 0.0..1.0. The value is widened on the way in and narrowed in the callback. Every
                // drag event calls setVolume right away.
                CustomSlider(state.volume.toDouble(), { WhiteNoiseManager.setVolume(context, it.toFloat()) }, 0.0..1.0, listOf(appPurple, appBlue), Modifier.weight(1f))
                Spacer(Modifier.width(10.dp))
                Icon(painterResource(R.drawable.ic_l_volume_2), null, Modifier.size(20.dp), appSecondaryTextColor())
            }
            Spacer(Modifier.height(6.dp))
            // toInt truncates, so a volume of 0.35 reads "音量 35%" and 0.999 reads 99%, not 100%.
            Text("音量 ${(state.volume * 100).toInt()}%", color = appSecondaryTextColor(), fontSize = 11.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
        }

        Spacer(Modifier.height(16.dp))

        // Sound selector
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_music), appBlue, "选择声音")
            Spacer(Modifier.height(12.dp))
            // The buttons appear in the iteration order of the sounds map's keys. Each name is
            // also the value passed to selectSound and compared with selectedSound.
            val sounds = WhiteNoiseService.sounds.keys.toList()

            // chunked(3) splits the names into rows of three. Six names give two full rows, and
            // seven give three rows, the last holding one name.
            val rows = sounds.chunked(3)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                rows.forEach { rowSounds ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each SoundButton takes weight(1f), so the buttons in a row split its
                        // width evenly. A short last row therefore gets wider buttons than the
                        // full rows.
                        rowSounds.forEach { name ->
                            val icon = soundIcon(name)
                            val isSelected = state.selectedSound == name
                            SoundButton(name, icon, isSelected) { WhiteNoiseManager.selectSound(context, name) }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Sleep timer
        AppCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionHeader(painterResource(R.drawable.ic_l_timer), appOrange, "定时关闭")
                Spacer(Modifier.weight(1f))
                // The countdown appears only when sound is playing and sleepTimerMinutes is above
                // zero. With a timer chosen but playback paused, nothing is shown. formatCountdown
                // turns remainingSeconds into the displayed text.
                if (state.isPlaying && state.sleepTimerMinutes > 0) {
                    val fmt = WhiteNoiseManager.formatCountdown(state.remainingSeconds)
                    Text(fmt, color = appOrange, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(12.dp))
            val scrollState = rememberScrollState()
            // The timer chips scroll sideways, so the list of options can grow past the card width
            // without wrapping.
            Row(Modifier
                .horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each option is destructured into minutes and a label. A chip counts as selected
                // when its minutes equal state.sleepTimerMinutes, so two options with the same
                // minutes would both be highlighted.
                WhiteNoiseManager.timerOptions.forEach { (min, label) ->
                    val isSelected = state.sleepTimerMinutes == min
                    // Modifier order matters here. The clip rounds the background, and padding
                    // comes last, so the whole padded chip receives pressScale.
                    Text(
                        label, fontSize = 12.sp,
                        modifier = Modifier.clip(RoundedCornerShape(20.dp))
                            .background(
                                if (isSelected) Brush.horizontalGradient(listOf(appOrange, appRed))
                                else SolidColor(Color.Gray.copy(alpha = 0.08f))
                            )
                            .pressScale { WhiteNoiseManager.selectTimer(min) }
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = if (isSelected) Color.White else appTextColor()
                    )
                }
            }
        }
    }
}

/**
 * The names in this table must match the keys of WhiteNoiseService.sounds exactly. Any other name
 * falls through to the music icon, which is also the icon for "摇篮曲".
 */
@Composable
private fun soundIcon(name: String): Painter = when (name) {
    "心跳" -> painterResource(R.drawable.ic_l_heart)
    "森林" -> painterResource(R.drawable.ic_l_leaf)
    "海浪" -> painterResource(R.drawable.ic_l_waves)
    "雨声" -> painterResource(R.drawable.ic_l_droplets)
    "摇篮曲" -> painterResource(R.drawable.ic_l_music)
    "白噪音" -> painterResource(R.drawable.ic_l_audio_lines)
    else -> painterResource(R.drawable.ic_l_music)
}

/**
 * SoundButton is declared on RowScope so that it can use weight(1f). That means it can only be
 * called inside a Row.
 */
@Composable
private fun RowScope.SoundButton(
    name: String, icon: Painter,
    selected: Boolean, onClick: () -> Unit
) {
    // clip comes before background and clickable, which keeps the gradient and the ripple inside
    // the rounded corners. Vertical padding is applied after clickable, so the whole 70dp cell
    // responds to taps.
    Column(
        Modifier.weight(1f).height(70.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (selected) Brush.horizontalGradient(gradientWhiteNoise)
                else SolidColor(Color.Gray.copy(alpha = 0.08f))
            )
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Selected cells sit on the purple gradient, so their icon and label turn white.
        // Unselected cells use purple and the theme text colour on the faint grey fill.
        Icon(icon, null, Modifier.size(22.dp), if (selected) Color.White else appPurple)
        Spacer(Modifier.height(6.dp))
        Text(name, fontSize = 11.sp, color = if (selected) Color.White else appTextColor())
    }
}
