/*
 * A function object that passes each given temperature to the view model's target-temperature
 * update.
 */
package nordetor.keji.yunyu.ui.screens.feeding

internal class TargetTempUpdater(private val viewModel: CalculatorViewModel) : (Double) -> Unit {
    override fun invoke(temp: Double) {
        viewModel.updateTargetTemp(temp)
    }
}
