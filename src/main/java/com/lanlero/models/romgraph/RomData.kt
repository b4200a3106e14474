package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName as ccw
import java.util.LinkedHashMap

/**
 * Every property has a default, so the class can be built with no arguments, and absent values
 * stay null. The two date fields are the exception: they are non-null and default to an empty
 * string. The step maps are declared as LinkedHashMap, which keeps entries in insertion order, so
 * callers reading them in sequence see that order.
 */
data class RomData(

	@field:ccw("TemperatureGraphs")
	val temperatureGraphs: TemperatureGraphs? = null,

	@field:ccw("WeekName")
	val weekName: String? = null,

	@field:ccw("PreOpAverageSteps")
	val preOpAverageSteps: Int? = null,

	@field:ccw("RepetitionGraphs")
	val repetitionGraphs: List<RepetitionGraphItem>? = null,

	@field:ccw("MonthlyAverage")
	val monthlyAverage: Int? = null,

	@field:ccw("ExerciseStartDate")
	val exerciseStartDate: String = "",

	@field:ccw("ExercisePercentages")
	val exercisePercentages: ExercisePercentages? = null,

	@field:ccw("ActivityScoresMonthly")
	val activityScoresMonthly: ActivityScoresMonthly? = null,

	@field:ccw("ExercisePercentagesMonthly")
	val exercisePercentagesMonthly: ExercisePercentagesMonthly? = null,

	@field:ccw("ActivityScores")
	val activityScores: ActivityScores? = null,

	@field:ccw("TemperatureDeltaMonthly")
	val temperatureDeltaMonthly: TemperatureDeltaMonthly? = null,

	@field:ccw("PreOpAverageRepetition")
	val preOpAverageRepetition: Int? = null,

	@field:ccw("TemperatureDeltaWeekly")
	val temperatureDeltaWeekly: TemperatureDeltaWeekly? = null,

	@field:ccw("StepsGraphsMonthly")
	val stepsGraphsMonthly: LinkedHashMap<String, Int>? = null,

	@field:ccw("WeeklyAverage")
	val weeklyAverage: Int? = null,

	@field:ccw("ROMGraphs")
	val rOMGraphs: List<ROMGraphsItem>? = null,

	@field:ccw("TemperatureGraphsMonthly")
	val temperatureGraphsMonthly: TemperatureGraphsMonthly? = null,

	@field:ccw("SurgeryDate")
	val surgeryDate: String = "",

	@field:ccw("PreOpAverageTemperature")
	val preOpAverageTemperature: Int? = null,

	@field:ccw("StepsGraphs")
	val stepsGraphs: LinkedHashMap<String, Int>? = null,

	@field:ccw("RepetitionGraphsMonthly")
	val repetitionGraphsMonthly: List<RepetitionGraphItem>? = null,

	@field:ccw("ROMGraphsMonthly")
	val rOMGraphsMonthly: List<ROMGraphsMonthlyItem>? = null,

	@field:ccw("WeekRange")
	val weekRange: Int? = null,

	@field:ccw("MonthName")
	val monthName: String? = null
)
