/*
 * Tracks quality scores for four femur and four tibia sensor readings, plus two attachment flags,
 * all starting at the best score or true. One shared instance from getInstance keeps these values
 * between callers. The two message methods read only the gyro and accelerometer scores and turn
 * low ones into localized strings. resetAlerts puts back the starting values.
 */
package com.lanlero.models.qosalerts

import android.content.Context
import com.lanlero.hp.R

/**
 * for each sensor values,
 * 0 => Not working
 * 1 => bad
 * 2 => Moderate
 * 3 => excellent
 */
class QosSensorsModel {

    var femurAccelerometer = 3

    var femurGyrometer = 3

    var femurMagnetometer = 3

    var femurOrientation = 3

    var tibiaAccelerometer = 3

    var tibiaGyrometer = 3

    var tibiaMagnetometer = 3

    var tibiaOrientation = 3

    var adpWhiteAttached = true

    var adpBlueAttached = true

    /**
     * Returns an empty list when no checked score is 0; otherwise it adds one message per zero
     * score, in femur gyro, femur accelerometer, tibia gyro, tibia accelerometer order.
     */
    fun getSensorAlertMessage(context: Context):ArrayList<String>{
        val messages = ArrayList<String>()

        if (femurGyrometer == 0)
            messages.add(context.getString(R.string.femur_gyro_is_zero))

        if (femurAccelerometer == 0)
            messages.add(context.getString(R.string.femur_accelero_is_zero))

        if (tibiaGyrometer == 0)
            messages.add(context.getString(R.string.tibia_gyro_is_zero))

        if (tibiaAccelerometer == 0)
            messages.add(context.getString(R.string.tibia_accelero_is_zero))

        return messages
    }

    fun checkIfLessThanTwo(context: Context):ArrayList<String>{
        val messages = ArrayList<String>()

        // Both 0 and 1 qualify, so a femur gyro score of 0 produces a message here as well as in
        // getSensorAlertMessage; the score itself fills the format string.
        if (femurGyrometer < 2){
            messages.add(
                String.format(
                context.getString(R.string.qos_white_gyro_val)
                ,femurGyrometer
                ))
        }

        if (femurAccelerometer < 2){
            messages.add(
                String.format(
                context.getString(R.string.qos_white_accelerometer_val)
                ,femurAccelerometer
            ))
        }

        if (tibiaGyrometer < 2){
            messages.add(
                String.format(
                context.getString(R.string.qos_blue_gyro_val)
                ,tibiaGyrometer
            ))
        }

        if (tibiaAccelerometer < 2){
            messages.add(
                String.format(
                context.getString(R.string.qos_blue_accelerometer_val)
                ,tibiaAccelerometer
            ))
        }

        return messages
    }

    fun resetAlerts(){
        femurAccelerometer = 3

        femurGyrometer = 3

        femurMagnetometer = 3

        femurOrientation = 3

        tibiaAccelerometer = 3

        tibiaGyrometer = 3

        tibiaMagnetometer = 3

        tibiaOrientation = 3

        adpWhiteAttached = true

        adpBlueAttached = true
    }

    companion object {
        private var instance: QosSensorsModel? = null

        /**
         * Creates the instance on the first call and returns that same object afterwards, so
         * scores persist until resetAlerts runs.
         */
        fun getInstance(): QosSensorsModel {

            if (instance == null)
                instance = QosSensorsModel()

            // The cast is needed because a mutable property cannot be smart-cast to non-null.
            return instance as QosSensorsModel
        }
    }
}
