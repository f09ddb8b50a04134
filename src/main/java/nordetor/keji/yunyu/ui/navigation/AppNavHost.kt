/*
 * Builds the app's single navigation host. One NavController drives a Scaffold, whose bottom tab
 * bar appears only on tab routes, and a NavHost that maps each string route to a screen. Every
 * screen gets lambdas that either push another route or pop itself. The stage in
 * AppSettingsManager settings decides which screen the home and records routes show. Switching
 * tabs pops back to the start destination while saving and restoring each tab's own stack, and a
 * stage change cuts the stack back to home.
 */
package nordetor.keji.yunyu.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.ui.components.CustomTabBar
import nordetor.keji.yunyu.ui.components.TabItem
import nordetor.keji.yunyu.ui.screens.feeding.BreastfeedingScreen
import nordetor.keji.yunyu.ui.screens.feeding.CalculatorScreen
import nordetor.keji.yunyu.ui.screens.feeding.FeedingTimerScreen
import nordetor.keji.yunyu.ui.screens.home.HomeScreen
import nordetor.keji.yunyu.ui.screens.mom.CheckupScreen
import nordetor.keji.yunyu.ui.screens.mom.DiaryEditScreen
import nordetor.keji.yunyu.ui.screens.mom.DiaryScreen
import nordetor.keji.yunyu.ui.screens.mom.DietScreen
import nordetor.keji.yunyu.ui.screens.mom.MomScreen
import nordetor.keji.yunyu.ui.screens.mom.MoodScreen
import nordetor.keji.yunyu.ui.screens.mom.PhotoViewerScreen
import nordetor.keji.yunyu.ui.screens.mom.WhiteNoiseScreen
import nordetor.keji.yunyu.ui.screens.pregnancy.KickCounterScreen
import nordetor.keji.yunyu.ui.screens.pregnancy.PregnancyCheckupScreen
import nordetor.keji.yunyu.ui.screens.pregnancy.PregnancyHomeScreen
import nordetor.keji.yunyu.ui.screens.pregnancy.PregnancyRecordsScreen
import nordetor.keji.yunyu.ui.screens.pregnancy.PregnancyWeightScreen
import nordetor.keji.yunyu.ui.screens.prep.PeriodRecordsScreen
import nordetor.keji.yunyu.ui.screens.prep.PrepHomeScreen
import nordetor.keji.yunyu.ui.screens.records.ExportScreen
import nordetor.keji.yunyu.ui.screens.records.FeedingRecordsScreen
import nordetor.keji.yunyu.ui.screens.records.RecordsScreen
import nordetor.keji.yunyu.ui.screens.records.SleepRecordsScreen
import nordetor.keji.yunyu.ui.screens.settings.AboutScreen
import nordetor.keji.yunyu.ui.screens.settings.BabyProfileEditScreen
import nordetor.keji.yunyu.ui.screens.settings.BabyProfileScreen
import nordetor.keji.yunyu.ui.screens.settings.BackupScreen
import nordetor.keji.yunyu.ui.screens.settings.DailyCareScreen
import nordetor.keji.yunyu.ui.screens.settings.GrowthScreen
import nordetor.keji.yunyu.ui.screens.settings.MilestoneScreen
import nordetor.keji.yunyu.ui.screens.settings.ReminderSettingsScreen
import nordetor.keji.yunyu.ui.screens.settings.SettingsScreen
import nordetor.keji.yunyu.ui.screens.settings.SleepAnalysisScreen
import nordetor.keji.yunyu.ui.screens.settings.StageSelectScreen
import nordetor.keji.yunyu.ui.screens.settings.StatsScreen
import java.net.URLEncoder
import org.json.JSONArray

@Composable
fun AppNavHost() {
    // The tab bar, every route lambda and the stage effect all share this one controller. remember
    // keeps the same instance, and with it the back stack, across recompositions.
    val navController = rememberNavController()
    // Observed as state, so each navigation recomposes the host and updates currentRoute, which
    // sets both the tab bar's selection and whether the bar is shown.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Until the back stack has an entry, the route is taken as "home" to match startDestination,
    // so the first frame is handled like the home tab.
    val currentRoute = navBackStackEntry?.destination?.route ?: "home"
    // Collecting settings as state recomposes the whole host when the stage changes. That switches
    // the home and records content and retriggers the effect at the end.
    val settings by AppSettingsManager.settings.collectAsState()
    val stage = settings.stage

    // Each item's route string must equal a composable route below, because onSelect passes it
    // straight to navigate. The list is rebuilt on each recomposition.
    val tabItems = listOf(
        TabItem("home", "首页", painterResource(R.drawable.ic_l_house)),
        TabItem("records", "记录", painterResource(R.drawable.ic_l_notebook_text)),
        TabItem("mom", "宝妈", painterResource(R.drawable.ic_l_heart)),
        TabItem("settings", "我的", painterResource(R.drawable.ic_l_circle_user))
    )

    // Only routes in Routes.tabRoutes get the bottom bar. Any other route shows none.
    val isTab = currentRoute in Routes.tabRoutes

    // The content lambda ignores the Scaffold's inner padding, so screens are not inset by the
    // bar's height. The transparent container lets whatever is drawn behind the Scaffold show
    // through.
    Scaffold(
        bottomBar = {
            if (isTab) {
                // navigationBarsPadding keeps the bar above the system navigation bar, and the
                // extra 8 dp leaves a gap beneath it.
                Box(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .padding(bottom = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    CustomTabBar(
                        selectedRoute = currentRoute,
                        items = tabItems,
                        onSelect = { route ->
                            navController.navigate(route) {
                                // Popping to the start destination (home) leaves at most home
                                // beneath the chosen tab, so the stack does not grow as tabs are
                                // switched. For example, from home→settings→growth, picking
                                // records saves the settings stack and leaves home→records.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Reselecting the tab that is already on top reuses that entry
                                // instead of pushing a copy.
                                launchSingleTop = true
                                // Brings back the stack saved for the target tab, so returning to
                                // settings in the example above shows growth again.
                                restoreState = true
                            }
                        }
                    )
                }
            }
        },
        containerColor = Color.Transparent
    ) { _ ->
        NavHost(
            navController = navController,
            startDestination = "home"
        ) {
            // One "home" route serves every stage, so tab selection and the stage reset below
            // always target the same destination. The screen chosen here follows the current
            // stage.
            composable("home") {
                // The prep home gets no callbacks, so at that stage only the tab bar leads away
                // from home. The pregnancy home opens the three pregnancy routes defined at the
                // end of the graph.
                when (stage) {
                    AppSettingsManager.Stage.PREP -> {
                        PrepHomeScreen()
                    }
                    AppSettingsManager.Stage.PREGNANCY -> {
                        PregnancyHomeScreen(
                            onOpenKick = { navController.navigate("kick_counter") },
                            onOpenWeight = { navController.navigate("pregnancy_weight") },
                            onOpenCheckup = { navController.navigate("pregnancy_checkup") }
                        )
                    }
                    AppSettingsManager.Stage.POSTPARTUM -> {
                        HomeScreen(
                            onOpenCalculator = { navController.navigate("calculator") },
                            onOpenBreastfeeding = { navController.navigate("breastfeeding") },
                            onOpenTimer = { navController.navigate("feeding_timer") },
                            onAddBaby = { navController.navigate("baby_edit") },
                            onOpenBackup = { navController.navigate("backup") }
                        )
                    }
                }
            }

            composable("records") {
                // For prep and pregnancy, records is a tab reached by popping to home, so onBack
                // pops records and lands on home. The postpartum screen has no back action and
                // opens the two detail record routes instead.
                when (stage) {
                    AppSettingsManager.Stage.PREP -> PeriodRecordsScreen(
                        onBack = { navController.popBackStack() }
                    )
                    AppSettingsManager.Stage.PREGNANCY -> PregnancyRecordsScreen(
                        onBack = { navController.popBackStack() }
                    )
                    AppSettingsManager.Stage.POSTPARTUM -> RecordsScreen(
                        onOpenFeedingRecords = { navController.navigate("feeding_records") },
                        onOpenSleepRecords = { navController.navigate("sleep_records") }
                    )
                }
            }

            // The mom tab does not read the stage and shows the same screen for all of them.
            composable("mom") {
                MomScreen(
                    onOpenDiet = { navController.navigate("diet") },
                    onOpenMood = { navController.navigate("mood") },
                    onOpenDiary = { navController.navigate("diary") },
                    onOpenWhiteNoise = { navController.navigate("white_noise") },
                    onOpenCheckup = { navController.navigate("checkup") }
                )
            }

            // The settings tab is the entry point for most of the detail routes below. Each
            // callback pushes one route, and each target pops itself with onBack.
            composable("settings") {
                SettingsScreen(
                    onOpenBabyProfile = { navController.navigate("baby_profile") },
                    onOpenGrowth = { navController.navigate("growth") },
                    onOpenDailyCare = { navController.navigate("daily_care") },
                    onOpenStats = { navController.navigate("stats") },
                    onOpenReminderSettings = { navController.navigate("reminder_settings") },
                    onOpenStageSelect = { navController.navigate("stage_select") },
                    onOpenBackup = { navController.navigate("backup") },
                    onOpenAbout = { navController.navigate("about") },
                    onOpenExport = { navController.navigate("export") },
                    onOpenMilestone = { navController.navigate("milestone") },
                    onOpenSleepAnalysis = { navController.navigate("sleep_analysis") }
                )
            }

            // If this screen changes the stage in AppSettingsManager, the effect at the end
            // navigates to home, so this screen is cleared from the stack rather than returned to.
            composable("stage_select") {
                StageSelectScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            // Pushed from both the postpartum home and settings, so onBack returns to whichever of
            // the two opened it.
            composable("backup") {
                BackupScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("about") {
                AboutScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("calculator") {
                CalculatorScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("breastfeeding") {
                BreastfeedingScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            // The timer can push sleep_records on top of itself, and backing out of that returns
            // here, not to records.
            composable("feeding_timer") {
                FeedingTimerScreen(
                    onBack = { navController.popBackStack() },
                    onOpenSleepRecords = { navController.navigate("sleep_records") }
                )
            }

            composable("feeding_records") {
                FeedingRecordsScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("sleep_records") {
                SleepRecordsScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("export") {
                ExportScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("diet") {
                DietScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("mood") {
                MoodScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            // The paths list travels as a JSON array, URL-encoded into one query value, so quotes,
            // brackets, commas and any '&' or '?' inside a path do not break the route. For
            // example, paths a.jpg and b.jpg with index 1 become
            // photo_viewer?paths=%5B%22a.jpg%22%2C%22b.jpg%22%5D&index=1.
            composable("diary") {
                DiaryScreen(
                    onBack = { navController.popBackStack() },
                    onWrite = { navController.navigate("diary_edit") },
                    onPhotoClick = { paths, index ->
                        val arr = JSONArray(paths)
                        val encoded = URLEncoder.encode(arr.toString(), "UTF-8")
                        navController.navigate("photo_viewer?paths=$encoded&index=$index")
                    }
                )
            }

            // Builds the viewer route the same way as the diary list. Both must stay in step with
            // the viewer's parser below, so a change to the encoding has to be made in all three
            // places.
            composable("diary_edit") {
                DiaryEditScreen(
                    onBack = { navController.popBackStack() },
                    onPhotoClick = { paths, index ->
                        val arr = JSONArray(paths)
                        val encoded = URLEncoder.encode(arr.toString(), "UTF-8")
                        navController.navigate("photo_viewer?paths=$encoded&index=$index")
                    }
                )
            }

            // Both arguments are optional with string defaults, so a bare photo_viewer also
            // matches and opens an empty list at index 0.
            composable(
                route = "photo_viewer?paths={paths}&index={index}",
                arguments = listOf(
                    navArgument("paths") { defaultValue = "[]" },
                    navArgument("index") { defaultValue = "0" }
                )
            ) { backStackEntry ->
                val pathsJson = backStackEntry.arguments?.getString("paths") ?: "[]"
                // The index arrives as a string because its default is a string. Anything that
                // does not parse as an Int falls back to 0, and the value is not checked against
                // the list size here.
                val index = backStackEntry.arguments?.getString("index")?.toIntOrNull() ?: 0
                // Any failure while parsing, such as malformed JSON, gives an empty list instead
                // of failing the route. The earlier example parses back to [a.jpg, b.jpg].
                val paths = try {
                    val arr = JSONArray(pathsJson)
                    (0 until arr.length()).map { arr.getString(it) }
                } catch (_: Throwable) { emptyList() }
                PhotoViewerScreen(
                    photoPaths = paths,
                    initialIndex = index,
                    onBack = { navController.popBackStack() }
                )
            }

            composable("white_noise") {
                WhiteNoiseScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("checkup") {
                CheckupScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("baby_profile") {
                BabyProfileScreen(
                    onBack = { navController.popBackStack() },
                    onAdd = { navController.navigate("baby_edit") },
                    onEdit = { babyId -> navController.navigate("baby_edit?babyId=$babyId") }
                )
            }

            // A plain baby_edit, from onAdd here or onAddBaby on the postpartum home, matches this
            // route with the empty default, and takeIf turns that into a null babyId.
            // baby_edit?babyId=42 passes "42".
            composable(
                route = "baby_edit?babyId={babyId}",
                arguments = listOf(navArgument("babyId") { defaultValue = "" })
            ) { backStackEntry ->
                val babyId = backStackEntry.arguments?.getString("babyId")?.takeIf { it.isNotEmpty() }
                BabyProfileEditScreen(
                    babyId = babyId,
                    onBack = { navController.popBackStack() }
                )
            }

            composable("growth") {
                GrowthScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("daily_care") {
                DailyCareScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("milestone") {
                MilestoneScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("sleep_analysis") {
                SleepAnalysisScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("stats") {
                StatsScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("reminder_settings") {
                ReminderSettingsScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            // These three routes are pushed only by the pregnancy home, and a stage change removes
            // them from the stack through the effect below.
            composable("kick_counter") {
                KickCounterScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("pregnancy_weight") {
                PregnancyWeightScreen(
                    onBack = { navController.popBackStack() }
                )
            }

            composable("pregnancy_checkup") {
                PregnancyCheckupScreen(
                    onBack = { navController.popBackStack() }
                )
            }
        }

        // Runs once the NavHost above has set its graph (an activity recreated with settings
        // already loaded composes both in one pass), and again whenever the stage changes. Detail
        // screens such as kick_counter only make sense for one stage, so the stack is cut back to
        // the start destination and "home" is shown for the new stage. launchSingleTop stops a second "home"
        // being pushed when home is already on top.
        LaunchedEffect(stage) {
            // For example, home→kick_counter is cut back to just home, which then composes the
            // screen for the new stage. The stage is read from the settings state, not passed as a
            // route argument.
            navController.navigate("home") {
                popUpTo(navController.graph.findStartDestination().id) {
                    inclusive = false
                }
                launchSingleTop = true
            }
        }
    }
}
