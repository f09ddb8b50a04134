package nordetor.keji.yunyu.ui.screens.settings

/**
 * The About page's own lines about the app: what it records and where the records stay.
 */
object WelcomeScreenText {
    const val ABOUT_IDENTITY = "孕育记"
    const val ABOUT_SLOGAN = "从备孕、孕期到产后，一本记下。"
    const val ABOUT_QUOTE = "记月经周期、孕期体重和胎动，记宝宝的喂养、睡眠和成长。"
    const val ABOUT_AUTHOR_NOTE = "记录只存在这台手机上，可以导出为 zip 文件备份。"
    const val ABOUT_DISCLAIMER = "本应用只做记录和提醒，推算的日期仅供参考，不能代替医生。"
    const val ABOUT_FOOTER = "孕育记 · 记录保存在本机"
}
