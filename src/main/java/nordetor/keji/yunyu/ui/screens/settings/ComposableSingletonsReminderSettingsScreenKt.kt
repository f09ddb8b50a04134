/*
 * Holds one title, confirm label and cancel label for each of the morning time, evening time and
 * water interval dialogs. As vals of an object, each lambda is built once and the same instance is
 * reused wherever it is passed.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import nordetor.keji.yunyu.ui.theme.AppCyan

// Shared titles and button labels for the reminder time and interval dialogs
internal object ComposableSingletonsReminderSettingsScreen {

	/**
	 * Titles take no receiver, so they fit a plain () -> Unit slot; all three use SemiBold weight.
	 */
	val morningTimeDialogTitle: @Composable (() -> Unit) = @Composable {
		Text(
			text = "设置早安提醒时间",
			fontWeight = FontWeight.SemiBold
		)
	}

	/**
	 * Confirm and cancel labels take a RowScope receiver, matching Material3 button content slots;
	 * only confirm labels are tinted AppCyan.
	 */
	val morningTimeConfirmText: @Composable (RowScope.() -> Unit) = @Composable {
		Text(
			text = "确定",
			color = AppCyan
		)
	}

	val morningTimeCancelText: @Composable (RowScope.() -> Unit) = @Composable {
		Text(text = "取消")
	}

	val eveningTimeDialogTitle: @Composable (() -> Unit) = @Composable {
		Text(
			text = "设置晚安提醒时间",
			fontWeight = FontWeight.SemiBold
		)
	}

	val eveningTimeConfirmText: @Composable (RowScope.() -> Unit) = @Composable {
		Text(
			text = "确定",
			color = AppCyan
		)
	}

	val eveningTimeCancelText: @Composable (RowScope.() -> Unit) = @Composable {
		Text(text = "取消")
	}

	val waterIntervalDialogTitle: @Composable (() -> Unit) = @Composable {
		Text(
			text = "喝水提醒间隔",
			fontWeight = FontWeight.SemiBold
		)
	}

	val waterIntervalConfirmText: @Composable (RowScope.() -> Unit) = @Composable {
		Text(
			text = "确定",
			color = AppCyan
		)
	}

	val waterIntervalCancelText: @Composable (RowScope.() -> Unit) = @Composable {
		Text(text = "取消")
	}
}
