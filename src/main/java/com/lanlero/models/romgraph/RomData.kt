/*
 * Holds one graph report response as Gson reads it, with each property filled from the JSON key
 * named in its SerializedName annotation. Most values come in weekly and monthly pairs, such as
 * StepsGraphs and StepsGraphsMonthly, next to pre-op averages. Nested sections use their own model
 * types.
 */
package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName
import java.util.LinkedHashMap

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * Keys missing from the JSON then keep these defaults: null for most fields, and an empty string
 * for ExerciseStartDate and SurgeryDate. The steps maps are declared as LinkedHashMap so their
 * entries keep the order of the JSON object's keys.
 */
data class RomData(

	@field:SerializedName("TemperatureGraphs")
	val temperatureGraphs: TemperatureGraphs? = null,

	@field:SerializedName("WeekName")
	val weekName: String? = null,

	@field:SerializedName("PreOpAverageSteps")
	val preOpAverageSteps: Int? = null,

	@field:SerializedName("RepetitionGraphs")
	val repetitionGraphs: List<RepetitionGraphItem>? = null,

	@field:SerializedName("MonthlyAverage")
	val monthlyAverage: Int? = null,

	@field:SerializedName("ExerciseStartDate")
	val exerciseStartDate: String = "",

	@field:SerializedName("ExercisePercentages")
	val exercisePercentages: ExercisePercentages? = null,

	@field:SerializedName("ActivityScoresMonthly")
	val activityScoresMonthly: ActivityScoresMonthly? = null,

	@field:SerializedName("ExercisePercentagesMonthly")
	val exercisePercentagesMonthly: ExercisePercentagesMonthly? = null,

	@field:SerializedName("ActivityScores")
	val activityScores: ActivityScores? = null,

	@field:SerializedName("TemperatureDeltaMonthly")
	val temperatureDeltaMonthly: TemperatureDeltaMonthly? = null,

	@field:SerializedName("PreOpAverageRepetition")
	val preOpAverageRepetition: Int? = null,

	@field:SerializedName("TemperatureDeltaWeekly")
	val temperatureDeltaWeekly: TemperatureDeltaWeekly? = null,

	@field:SerializedName("StepsGraphsMonthly")
	val stepsGraphsMonthly: LinkedHashMap<String, Int>? = null,

	@field:SerializedName("WeeklyAverage")
	val weeklyAverage: Int? = null,

	@field:SerializedName("ROMGraphs")
	val rOMGraphs: List<ROMGraphsItem>? = null,

	@field:SerializedName("TemperatureGraphsMonthly")
	val temperatureGraphsMonthly: TemperatureGraphsMonthly? = null,

	@field:SerializedName("SurgeryDate")
	val surgeryDate: String = "",

	@field:SerializedName("PreOpAverageTemperature")
	val preOpAverageTemperature: Int? = null,

	@field:SerializedName("StepsGraphs")
	val stepsGraphs: LinkedHashMap<String, Int>? = null,

	@field:SerializedName("RepetitionGraphsMonthly")
	val repetitionGraphsMonthly: List<RepetitionGraphItem>? = null,

	@field:SerializedName("ROMGraphsMonthly")
	val rOMGraphsMonthly: List<ROMGraphsMonthlyItem>? = null,

	@field:SerializedName("WeekRange")
	val weekRange: Int? = null,

	@field:SerializedName("MonthName")
	val monthName: String? = null
)
