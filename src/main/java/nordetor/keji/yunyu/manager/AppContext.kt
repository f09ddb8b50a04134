package nordetor.keji.yunyu.manager

import android.content.Context

/**
 * 应用级 Context，供拿不到 Context 的 ViewModel 使用；由 WaterTempApp 启动时设置。
 */
object AppContext {
    lateinit var context: Context
}
