/*
 * A function object that passes each given temperature to the view model's hot-temperature update.
 */
package nordetor.keji.yunyu.ui.screens.feeding

/**
 * 热水温度更新回调
 */
internal class HotTempUpdater(private val viewModel: CalculatorViewModel) : (Double) -> Unit {
    override fun invoke(temp: Double) {
        viewModel.updateHotTemp(temp)
    }
}
