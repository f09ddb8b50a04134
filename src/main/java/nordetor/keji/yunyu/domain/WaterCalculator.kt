/*
 * Works out how much hot and cold water to mix to reach a target temperature, and gives a text
 * label for a temperature range.
 */
package nordetor.keji.yunyu.domain

import kotlin.math.max

object WaterCalculator {

    data class Result(
        val hotAmount: Double,
        val coldAmount: Double,
    )

    fun calculate(
        targetTemp: Double,
        hotTemp: Double,
        coldTemp: Double,
        totalAmount: Double,
    ): Result {
        /**
         * A hot temperature that is not above the cold one, or a target outside the two, gives
         * zero of both.
         */
        if (!(hotTemp > coldTemp && targetTemp >= coldTemp && targetTemp <= hotTemp)) {
            return Result(0.0, 0.0)
        }
        /**
         * Linear mixing balance: a target of 40 with hot at 100, cold at 20 and a total of 200
         * gives 50 hot and 150 cold.
         */
        val hot = (targetTemp - coldTemp) * totalAmount / (hotTemp - coldTemp)
        val clampedHot = max(0.0, hot)
        val clampedCold = max(0.0, totalAmount - hot)
        return Result(clampedHot, clampedCold)
    }

    fun temperatureDescription(temp: Double): String = when {
        temp < 20.0 -> "❄️ 冷水"
        temp < 35.0 -> "💧 常温"
        temp < 45.0 -> "🌡️ 温热"
        temp < 70.0 -> "🔥 热水"
        else -> "♨️ 沸水"
    }

    const val RECOMMENDED_TEMP = 40.0
}
