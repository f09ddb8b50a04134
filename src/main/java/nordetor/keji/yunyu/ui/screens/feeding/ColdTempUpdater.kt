/*
 * A function object that passes each given temperature to the view model's cold-temperature
 * update.
 */
package nordetor.keji.yunyu.ui.screens.feeding

internal class ColdTempUpdater(private val viewModel: CalculatorViewModel) : (Double) -> Unit {
    override fun invoke(temp: Double) {
        viewModel.updateColdTemp(temp)
    }
}
