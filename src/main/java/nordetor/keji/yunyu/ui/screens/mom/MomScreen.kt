/*
 * Renders the mother-care tab as a titled scaffold holding one card, with a section header and
 * five action rows below it. Each row is wired straight to one of the five callbacks. The screen
 * keeps no state of its own, and the caller decides what each tap opens.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.components.ActionRow
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.gradientBreastfeed
import nordetor.keji.yunyu.ui.theme.gradientCalc
import nordetor.keji.yunyu.ui.theme.gradientCheckup
import nordetor.keji.yunyu.ui.theme.gradientMood
import nordetor.keji.yunyu.ui.theme.gradientWhiteNoise

@Composable
fun MomScreen(
    onOpenDiet: () -> Unit,
    onOpenMood: () -> Unit,
    onOpenDiary: () -> Unit,
    onOpenWhiteNoise: () -> Unit,
    onOpenCheckup: () -> Unit,
) {
    // The title string is handed to the shared tab scaffold, and everything in the trailing lambda
    // becomes its content.
    TabScreenScaffold(title = "宝妈") {
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_heart), appPink, "宝妈关怀")
            // The 12dp spacer separates the header from the rows, while the rows themselves are
            // spaced 10dp apart by the column below.
            Spacer(Modifier.height(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each row takes its arguments in this order: icon, background gradient, title,
                // subtitle and click callback. The callback is passed through unchanged.
                ActionRow(painterResource(R.drawable.ic_l_utensils), gradientCalc, "饮食记录", "记录每日饮食", onOpenDiet)
                ActionRow(painterResource(R.drawable.ic_l_laugh), gradientMood, "心情日记", "记录心情和状态", onOpenMood)
                ActionRow(painterResource(R.drawable.ic_l_book_open), gradientBreastfeed, "成长日记", "记录宝宝成长点滴", onOpenDiary)
                ActionRow(painterResource(R.drawable.ic_l_audio_lines), gradientWhiteNoise, "白噪音", "助睡白噪音", onOpenWhiteNoise)
                ActionRow(painterResource(R.drawable.ic_l_stethoscope), gradientCheckup, "产检提醒", "产检和疫苗时间表", onOpenCheckup)
            }
        }
    }
}
