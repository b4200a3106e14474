/*
 * Serializes the values map as JSON object text through org.json's JSONObject.
 */
package app.ble.scan;

import java.util.Map;

import org.json.JSONObject;

class EventPayload {
    Map<String, Object> values;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject(this.values);
        return jsonObject.toString();
    }
}
