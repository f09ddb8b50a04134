package nordetor.keji.yunyu.ui.screens.pregnancy

/** 产检计划 */
internal data class CheckupPlan(val name: String, val week: Int, val weekLabel: String, val key: String)
