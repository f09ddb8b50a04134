/*
 * Turns skip-splash on via AppSettingsManager.setSkipSplash(true), suspending until that call
 * returns.
 */
package nordetor.keji.yunyu.ui.screens.settings

import nordetor.keji.yunyu.manager.AppSettingsManager

suspend fun enableSkipSplash() {
    AppSettingsManager.setSkipSplash(true)
}
