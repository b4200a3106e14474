package com.lanlero.models.goalmeter

/**
 * Result has no default value, so every constructor call must pass one, even null.
 */
data class GetGoalMeterResponse(

		var Message:String="",
		var Result: Result?,
		var StatusCode:Int = 0,
		var Success:Boolean = false
)
