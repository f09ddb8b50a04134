/*
 * Shows the records tab: one card with a header and two rows that open the feeding and sleep
 * record lists. It holds no state, and each row only invokes the callback passed in, so navigation
 * is left to the caller.
 */
package nordetor.keji.yunyu.ui.screens.records

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.components.ActionRow
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.gradientSleep
import nordetor.keji.yunyu.ui.theme.gradientTimer

/**
 * Both callbacks are forwarded unchanged to the rows, feeding first and sleep second, and the
 * screen never calls them itself.
 */
@Composable
fun RecordsScreen(
    onOpenFeedingRecords: () -> Unit,
    onOpenSleepRecords: () -> Unit
) {
    TabScreenScaffold(title = "记录") {
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_notebook_text), appBlue, "记录管理")
            Spacer(Modifier.height(12.dp))
            // Stacks the rows 10 dp apart and left-aligned under the header, with the 12 dp spacer
            // above keeping them off it.
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                ActionRow(painterResource(R.drawable.ic_l_droplets), gradientTimer, "喂养记录", "查看冲奶历史", onOpenFeedingRecords)
                ActionRow(painterResource(R.drawable.ic_l_moon), gradientSleep, "睡眠记录", "宝宝睡眠记录", onOpenSleepRecords)
            }
        }
    }
}
