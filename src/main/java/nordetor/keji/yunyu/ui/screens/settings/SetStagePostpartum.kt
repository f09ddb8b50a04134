/*
 * Sets the stage to Stage.POSTPARTUM through AppSettingsManager.setStage, suspending until it
 * returns.
 */
package nordetor.keji.yunyu.ui.screens.settings

import nordetor.keji.yunyu.manager.AppSettingsManager

suspend fun setStagePostpartum() {
    AppSettingsManager.setStage(AppSettingsManager.Stage.POSTPARTUM)
}
