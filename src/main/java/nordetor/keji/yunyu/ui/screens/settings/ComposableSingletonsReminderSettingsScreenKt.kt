package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import nordetor.keji.yunyu.ui.theme.AppCyan

// Shared titles and button labels for the reminder time and interval dialogs
internal object ComposableSingletonsReminderSettingsScreen {

	/**
	 * Title of the good-morning reminder time dialog; titles take no receiver and are bold.
	 */
	val `lambda$_1891589308`: @Composable (() -> Unit) = @Composable {
		Text(
			text = "设置早安提醒时间",
			fontWeight = FontWeight.SemiBold
		)
	}

	/**
	 * Button labels take a RowScope receiver to fit a button's row content slot. Confirm is drawn
	 * in AppCyan, cancel in the default text color.
	 */
	val `lambda$_1523433603`: @Composable (RowScope.() -> Unit) = @Composable {
		Text(
			text = "确定",
			color = AppCyan
		)
	}

	val `lambda$_874840833`: @Composable (RowScope.() -> Unit) = @Composable {
		Text(text = "取消")
	}

	/**
	 * Title of the good-night reminder time dialog.
	 */
	val `lambda$_107215187`: @Composable (() -> Unit) = @Composable {
		Text(
			text = "设置晚安提醒时间",
			fontWeight = FontWeight.SemiBold
		)
	}

	/**
	 * Each dialog has its own copy of these labels, so edit all three to keep them matching.
	 */
	val `lambda$1503099046`: @Composable (RowScope.() -> Unit) = @Composable {
		Text(
			text = "确定",
			color = AppCyan
		)
	}

	val `lambda$2030493096`: @Composable (RowScope.() -> Unit) = @Composable {
		Text(text = "取消")
	}

	/**
	 * Title of the water-drinking reminder interval dialog.
	 */
	val `lambda$_930463589`: @Composable (() -> Unit) = @Composable {
		Text(
			text = "喝水提醒间隔",
			fontWeight = FontWeight.SemiBold
		)
	}

	val `lambda$845971010`: @Composable (RowScope.() -> Unit) = @Composable {
		Text(
			text = "确定",
			color = AppCyan
		)
	}

	val `lambda$_477207936`: @Composable (RowScope.() -> Unit) = @Composable {
		Text(text = "取消")
	}
}
