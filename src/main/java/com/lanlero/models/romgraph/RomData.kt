package com.lanlero.models.romgraph

import app.ble.scan.ccw
import java.util.LinkedHashMap

/**
 * Every property has a default, so the class can be built with no arguments, and absent values
 * stay null. The two date fields are the exception: they are non-null and default to an empty
 * string. The step maps are declared as LinkedHashMap, which keeps entries in insertion order, so
 * callers reading them in sequence see that order.
 */
data class RomData(

	@field:ccw(a = "TemperatureGraphs")
	val temperatureGraphs: TemperatureGraphs? = null,

	@field:ccw(a = "WeekName")
	val weekName: String? = null,

	@field:ccw(a = "PreOpAverageSteps")
	val preOpAverageSteps: Int? = null,

	@field:ccw(a = "RepetitionGraphs")
	val repetitionGraphs: List<RepetitionGraphItem>? = null,

	@field:ccw(a = "MonthlyAverage")
	val monthlyAverage: Int? = null,

	@field:ccw(a = "ExerciseStartDate")
	val exerciseStartDate: String = "",

	@field:ccw(a = "ExercisePercentages")
	val exercisePercentages: ExercisePercentages? = null,

	@field:ccw(a = "ActivityScoresMonthly")
	val activityScoresMonthly: ActivityScoresMonthly? = null,

	@field:ccw(a = "ExercisePercentagesMonthly")
	val exercisePercentagesMonthly: ExercisePercentagesMonthly? = null,

	@field:ccw(a = "ActivityScores")
	val activityScores: ActivityScores? = null,

	@field:ccw(a = "TemperatureDeltaMonthly")
	val temperatureDeltaMonthly: TemperatureDeltaMonthly? = null,

	@field:ccw(a = "PreOpAverageRepetition")
	val preOpAverageRepetition: Int? = null,

	@field:ccw(a = "TemperatureDeltaWeekly")
	val temperatureDeltaWeekly: TemperatureDeltaWeekly? = null,

	@field:ccw(a = "StepsGraphsMonthly")
	val stepsGraphsMonthly: LinkedHashMap<String, Int>? = null,

	@field:ccw(a = "WeeklyAverage")
	val weeklyAverage: Int? = null,

	@field:ccw(a = "ROMGraphs")
	val rOMGraphs: List<ROMGraphsItem>? = null,

	@field:ccw(a = "TemperatureGraphsMonthly")
	val temperatureGraphsMonthly: TemperatureGraphsMonthly? = null,

	@field:ccw(a = "SurgeryDate")
	val surgeryDate: String = "",

	@field:ccw(a = "PreOpAverageTemperature")
	val preOpAverageTemperature: Int? = null,

	@field:ccw(a = "StepsGraphs")
	val stepsGraphs: LinkedHashMap<String, Int>? = null,

	@field:ccw(a = "RepetitionGraphsMonthly")
	val repetitionGraphsMonthly: List<RepetitionGraphItem>? = null,

	@field:ccw(a = "ROMGraphsMonthly")
	val rOMGraphsMonthly: List<ROMGraphsMonthlyItem>? = null,

	@field:ccw(a = "WeekRange")
	val weekRange: Int? = null,

	@field:ccw(a = "MonthName")
	val monthName: String? = null
)
