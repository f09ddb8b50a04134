/*
 * Hands the onboarding reset to AppSettingsManager.resetOnboarding, suspending until that call
 * returns.
 */
package nordetor.keji.yunyu.ui.screens.settings

import nordetor.keji.yunyu.manager.AppSettingsManager

suspend fun resetOnboarding() {
    AppSettingsManager.resetOnboarding()
}
