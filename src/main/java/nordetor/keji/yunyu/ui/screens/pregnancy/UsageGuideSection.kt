/*
 * Fills a caller's card with a stage-specific title and a bulleted list of usage tips, picked by
 * UsageGuideKind.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor

/** 使用说明所属的阶段 */
enum class UsageGuideKind { PREGNANCY }

/** 使用说明：标题加几条要点，放在调用方的卡片里 */
@Composable
fun UsageGuideSection(kind: UsageGuideKind) {
    // The when is an expression, so adding a UsageGuideKind entry will not compile until it gets
    // its own title and tip list here.
    val (title, tips) = when (kind) {
        UsageGuideKind.PREGNANCY -> "孕期使用说明" to listOf(
            "孕周、预产期和胎儿大小按末次月经日期自动计算",
            "胎动计数：孕 28 周后每天数一次，2 小时内 ≥6 次为正常",
            "孕期体重：填写孕前体重和身高，每周记录一次体重",
            "产检时间表：按孕周排出常规产检，可逐项开启提醒",
            "宝宝出生后点下方按钮，切换到产后模式并创建宝宝档案",
        )
    }
    // No wrapping layout is emitted, so these stack vertically only inside a Column-like caller.
    Text(title, color = appSecondaryTextColor(), fontSize = 13.sp)
    Spacer(Modifier.height(10.dp))
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        tips.forEach { Text("· $it", color = appTextColor(), fontSize = 12.sp) }
    }
}
