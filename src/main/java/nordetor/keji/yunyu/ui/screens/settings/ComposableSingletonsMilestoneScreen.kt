/*
 * Holds single shared composable lambdas for the milestone form's field labels and its
 * delete-confirmation dialog texts.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor

internal object ComposableSingletonsMilestoneScreen {
  /**
   * appSecondaryTextColor() is called inside the lambda, so the color is read each time the label
   * composes, not once when the object loads.
   */
  internal val milestoneTitleLabel:
      @Composable
      () -> Unit = { Text(text = "里程碑标题", color = appSecondaryTextColor()) }

  internal val descriptionLabel:
      @Composable
      () -> Unit = { Text(text = "详细描述（可选）", color = appSecondaryTextColor()) }

  internal val deleteDialogTitle:
      @Composable
      () -> Unit = { Text(text = "确认删除", fontWeight = FontWeight.SemiBold) }

  internal val deleteDialogMessage: @Composable () -> Unit = { Text(text = "删除后无法恢复，确定要删除这个里程碑吗？") }

  /**
   * Both button texts have a RowScope receiver; only the confirm text is tinted appPink, while
   * cancel keeps the default color.
   */
  internal val deleteConfirmText: @Composable RowScope.() -> Unit = { Text(text = "删除", color = appPink) }

  internal val deleteCancelText: @Composable RowScope.() -> Unit = { Text(text = "取消") }
}
