/*
 * Sends HTTP calls through the application's Volley request queue and hands each outcome to a
 * callback. One overload posts a parameter map as form fields and receives text. The other sends a
 * JSON object body and receives a parsed JSON object. Both attach the same headers apart from
 * Content-Type and read the common status by converting the reply once with code 0. They then
 * convert it again with the request's own code and pass the request code, converted reply and
 * wrapped error back through the same callback shape.
 */
package app.ble.scan

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.google.gson.JsonParseException
import com.lanlero.core.ConsensusApplication
import com.lanlero.models.CommonAPIResponse
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

public class ApiClient : RequestExecutor {
    public val tag:String = ApiClient::class.java.simpleName
    private val contentTypeHeader:String = "Content-Type"
    private val jsonContentType:String = "application/json"
    private val formContentType:String = "application/x-www-form-urlencoded"
    private val responseConverter:ResponseConverter=ResponseConverter()
    private val logger:Logger=Logger.getOrCreate()
    /**
     * Timeout of the first attempt in milliseconds; the retry policy below lengthens it for the
     * retry.
     */
    private val timeoutMillis:Int=30000

    /**
     * The callback gets a null error on success and a null reply on any failure; a null body gives
     * null for both. If no application instance exists, the request is never queued and the
     * callback never fires.
     */
    public override fun sendRequest(requestFormat:ApiRequest, completionHandler:(requestCode:Int, baseResponse:Any?, error:VolleyErrorHelper?) -> Unit) {
        var jsonObjectParams: org.json.JSONObject? = null
        if (requestFormat.parameters!=null) {
            // Built only for the debug log; the form body itself comes from getParams.
            jsonObjectParams = org.json.JSONObject(requestFormat.parameters)
        }
        logger.debug(tag, "Request URL: ${requestFormat.methodUrl}")
        logger.debug(tag, "Request: $jsonObjectParams")

        var jsonObjectRequest: Request<String>? = null
        val requestTag=requestFormat.requestTag
        jsonObjectRequest = object : StringRequest(requestFormat.methodType, requestFormat.methodUrl,
                Response.Listener { response ->
                    try {
                        Logger.getOrCreate().info(tag, "response(" + requestFormat.requestCode + "): " + response)
                        var baseResponse: Any? = null
                        if (response != null) {
                            // This first pass with code 0 only serves to read statusCode. The cast
                            // below assumes it yields a CommonAPIResponse, and a failed cast is
                            // neither of the two exception types caught here.
                            var commonResult = responseConverter.convert(0, response)
                            val httpStatusCode = (commonResult as CommonAPIResponse).statusCode
                            // status 4004: drop the result and convert the remaining body
                            if (httpStatusCode == 4004 as Int) {
                                commonResult.result = null
                                baseResponse = responseConverter.convert(requestFormat.requestCode, commonResult.getJsonString().toString())
                            } else {
                                // Any other status converts the untouched body with the request's
                                // own code.
                                baseResponse = responseConverter.convert(requestFormat.requestCode, response.toString())
                            }
                        }
                        completionHandler(requestFormat.requestCode, baseResponse, null)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        completionHandler(requestFormat.requestCode, null, VolleyErrorHelper(ParseError(e)))
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                        completionHandler(requestFormat.requestCode, null, VolleyErrorHelper(ParseError(e)))
                    }
                },
                Response.ErrorListener { error ->
                    Logger.getOrCreate().logToAclFile(tag, "Error response(ID: " + requestFormat.requestCode + "): " + error)
                    Logger.getOrCreate().info(tag, "Error response: " + VolleyErrorHelper(error))
                    VolleyLog.e(tag, "request fail! Error: " + VolleyErrorHelper(error))
                    // The callback runs last, after the file log, info log and VolleyLog writes,
                    // each of which wraps the error in its own VolleyErrorHelper.
                    completionHandler(requestFormat.requestCode, null, VolleyErrorHelper(error))
                }) {

            // Volley calls getParams when it builds a request body and encodes the pairs as form
            // fields; null or empty parameters give an empty map. Each value is stored in its
            // toString form, so an Int 5 is sent as "5".
            @Throws(AuthFailureError::class)
            override fun getParams():Map<String,String> {
                val mParams = HashMap<String, String>()
                if (requestFormat.parameters?.isNotEmpty() == true) {
                    requestFormat.parameters?.let { params ->
                        for ((key, value) in params) {
                            if (value !is String) {
                                mParams[key] = value.toString()
                            }else{
                                mParams[key] = value.toString()
                            }
                        }

                    }
                }

                return mParams
            }

            // Volley reads these headers when it performs the request, so the token and timestamp
            // reflect that moment, not the time sendRequest ran. Without stored authentication
            // only Content-Type and ApplicationType are sent and the log shows HEADER SIZE: 2;
            // with it, four more entries give 6.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val mHeaders = HashMap<String, String>()
                mHeaders[contentTypeHeader] = formContentType
                mHeaders["ApplicationType"] = "1"
                if (ConsensusApplication.getInstance()!!.getUserSecurePreferences().hasAuthentication()) {
                    mHeaders["Authorization"] = "Bearer " + ConsensusApplication.getInstance()!!.getUserSecurePreferences().authentication
                    // Lowercase ISO language code of the device's default locale, e.g. "fr" on a
                    // French device.
                    mHeaders["Accept-Language"] = "" + Locale.getDefault().language
                    mHeaders["CurrentDateTime"] = DateUtils.currentDateTime()
                    mHeaders["UserID"] = ConsensusApplication.getInstance()!!.getUserSecurePreferences().userId
                }
                Logger.getOrCreate().info(this@ApiClient.tag, "RequestNo:" + requestFormat.requestCode + ", HEADER SIZE: " + mHeaders.size)
                return mHeaders
            }
        }
        // Static flag: it switches off Volley's verbose and debug logging for the whole process,
        // not just this request; VolleyLog.e in the error listener still logs.
        VolleyLog.DEBUG = false
        // One retry with backoff multiplier 1: the first attempt waits 30000 ms, the retry 30000 +
        // 30000 × 1 = 60000 ms.
        jsonObjectRequest!!.setRetryPolicy(DefaultRetryPolicy(timeoutMillis, 1, 1f))
        ConsensusApplication.getInstance()?.addToRequestQueue(jsonObjectRequest, requestTag)
    }

    /**
     * Same callback contract as the form overload. The JSONObject parameters are sent as the body
     * as given, and null parameters send no body.
     */
    public override fun sendRequest(requestFormat:JsonRequestFormat, completionHandler:(requestCode:Int, baseResponse:Any?, error:VolleyErrorHelper?) -> Unit){
        var jsonObjectParams: org.json.JSONObject? = null
        if (requestFormat.parameters!=null) {
            jsonObjectParams = requestFormat.parameters
        }
        logger.debug(tag, "Request URL: ${requestFormat.methodUrl}")
        logger.debug(tag, "Request: $jsonObjectParams")

        var jsonObjectRequest: Request<JSONObject>? = null
        val requestTag=requestFormat.requestTag
        // JsonObjectRequest parses the reply into a JSONObject before the listener runs. A body
        // that is not a JSON object reaches the error listener as a ParseError instead of the
        // catch blocks below.
        jsonObjectRequest = object : JsonObjectRequest(requestFormat.methodType, requestFormat.methodUrl, jsonObjectParams,
                Response.Listener<JSONObject> { response ->
                    try {
                        Logger.getOrCreate().info(tag, "response(" + requestFormat.requestCode + "): " + response)
                        var baseResponse: Any? = null
                        if (response != null ) {
                            // The parsed object is turned back into text because the converter is
                            // fed strings.
                            var commonResult = responseConverter.convert(0, response.toString())
                            val httpStatusCode = (commonResult as CommonAPIResponse).statusCode
                            // status 4004: drop the result and convert the remaining body
                            if (httpStatusCode == 4004 as Int) {
                                commonResult?.result = null
                                baseResponse = responseConverter.convert(requestFormat.requestCode, commonResult.getJsonString().toString())
                            } else {
                                baseResponse = responseConverter.convert(requestFormat.requestCode, response.toString())
                            }
                        }
                        completionHandler(requestFormat.requestCode, baseResponse, null)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        completionHandler(requestFormat.requestCode, null, VolleyErrorHelper(ParseError(e)))
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                        completionHandler(requestFormat.requestCode, null, VolleyErrorHelper(ParseError(e)))
                    }
                },
                Response.ErrorListener { error ->
                    Logger.getOrCreate().logToAclFile(tag, "Error response(ID: " + requestFormat.requestCode + "): " + error)
                    Logger.getOrCreate().info(tag, "Error response: " + VolleyErrorHelper(error))
                    VolleyLog.e(tag, "request fail! Error: " + VolleyErrorHelper(error))

                    completionHandler(requestFormat.requestCode, null, VolleyErrorHelper(error))
                }) {
            // Same headers as the form overload except that Content-Type is JSON; no getParams
            // override is needed because the body comes from the JSONObject.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val mHeaders = HashMap<String, String>()
                mHeaders[contentTypeHeader] = jsonContentType
                mHeaders["ApplicationType"] = "1"
                if (ConsensusApplication.getInstance()!!.getUserSecurePreferences().hasAuthentication()) {
                    mHeaders["Authorization"] = "Bearer " + ConsensusApplication.getInstance()!!.getUserSecurePreferences().authentication
                    mHeaders["Accept-Language"] = "" + Locale.getDefault().language
                    mHeaders["CurrentDateTime"] = DateUtils.currentDateTime()
                    mHeaders["UserID"] = ConsensusApplication.getInstance()!!.getUserSecurePreferences().userId
                }
                Logger.getOrCreate().info(this@ApiClient.tag, "RequestNo:" + requestFormat.requestCode + ", HEADER SIZE: " + mHeaders.size)
                return mHeaders
            }
        }
        VolleyLog.DEBUG = false
        jsonObjectRequest!!.setRetryPolicy(DefaultRetryPolicy(timeoutMillis, 1, 1f))
        ConsensusApplication.getInstance()?.addToRequestQueue(jsonObjectRequest, requestTag)

    }

}
