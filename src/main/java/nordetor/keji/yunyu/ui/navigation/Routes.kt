/*
 * Holds the route strings used as navigation destinations and the set of routes treated as bottom
 * tabs.
 */
package nordetor.keji.yunyu.ui.navigation

// ── 路由名常量 ──
object Routes {
    const val HOME = "home"
    const val FEEDING = "feeding"
    const val RECORDS = "records"
    const val MOM = "mom"
    const val GROWTH = "growth"
    const val MILESTONE = "milestone"
    const val SETTINGS = "settings"
    const val ABOUT = "about"
    const val EXPORT = "export"
    const val STAGE_SELECT = "stage_select"
    const val BABY_EDIT = "baby_edit"
    const val BACKUP = "backup"
    const val BABY_PROFILE = "baby_profile"
    const val DAILY_CARE = "daily_care"
    const val STATS = "stats"
    const val SLEEP_ANALYSIS = "sleep_analysis"
    const val WHITE_NOISE = "white_noise"
    const val FEEDING_TIMER = "feeding_timer"
    const val FEEDING_RECORDS = "feeding_records"
    const val PREGNANCY_CHECKUP = "pregnancy_checkup"
    const val DIARY_EDIT = "diary_edit"
    /**
     * This route is a pattern with two query placeholders, paths and index, which callers fill in
     * before navigating.
     */
    const val PHOTO_VIEWER = "photo_viewer?paths={paths}&index={index}"  // 图集查看器
    const val PREGNANCY_TOOLS = "pregnancy_tools"
    const val SLEEP_RECORDS = "sleep_records"
    const val DIET = "diet"
    const val BREASTFEEDING = "breastfeeding"

    // ── 底部 Tab 路由集合 ──
    val tabRoutes = setOf(HOME, FEEDING, RECORDS, MOM, SETTINGS)
    /**
     * These routes sit after tabRoutes but are not in it, so only the five routes listed there
     * count as tabs.
     */
    const val CALCULATOR = "calculator"
    const val CHECKUP = "checkup"
    const val KICK_COUNTER = "kick_counter"   // 胎动计数
    const val DIARY = "diary"                 // 日记
    const val MOOD = "mood"
    const val CYCLE = "cycle"
    const val PREGNANCY_WEIGHT = "pregnancy_weight"
    const val REMINDER_SETTINGS = "reminder_settings" // 提醒设置
}
