/*
 * Sets the stage to Stage.PREGNANCY through AppSettingsManager.setStage, suspending until it
 * returns.
 */
package nordetor.keji.yunyu.ui.screens.settings

import nordetor.keji.yunyu.manager.AppSettingsManager

suspend fun setStagePregnancy() {
    AppSettingsManager.setStage(AppSettingsManager.Stage.PREGNANCY)
}
