/*
 * Sets the stage to Stage.PREP through AppSettingsManager.setStage, suspending until it returns.
 */
package nordetor.keji.yunyu.ui.screens.settings

import nordetor.keji.yunyu.manager.AppSettingsManager

suspend fun setStagePrep() {
    AppSettingsManager.setStage(AppSettingsManager.Stage.PREP)
}
