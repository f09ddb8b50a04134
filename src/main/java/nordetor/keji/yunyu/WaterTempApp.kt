/*
 * Application subclass that sets up the shared managers once per process in onCreate. It also
 * keeps a SupervisorJob-backed IO scope whose jobs can outlive a single broadcast; a failing child
 * job does not cancel its siblings.
 */
package nordetor.keji.yunyu

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.manager.AppContext
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.manager.NotificationManager
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.manager.WhiteNoiseManager

/**
 * 应用入口：在任何界面或广播之前完成各管理器的初始化。
 */
class WaterTempApp : Application() {

    /** 进程级协程作用域，供广播（如通知里的"已喂奶"）在 onReceive 之后继续写库 */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Reading the lateinit AppContext.context before this assignment throws, so it is set
        // first.
        AppContext.context = this
        DatabaseProvider.init(this)
        AppSettingsManager.load(this)
        NotificationManager.init(this)
        NotificationManager.rescheduleAll(this)
        TimerManager.restoreSleepState(this)
        WhiteNoiseManager.bindContext(this)
    }
}
