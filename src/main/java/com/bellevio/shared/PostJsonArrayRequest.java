/*
 * Volley POST request that sends an optional JSON object as the body, parses the reply as a
 * JSONArray and hands it to the success listener. The reply is decoded with the charset named in
 * the response headers. A bad charset or malformed JSON goes to the error listener as a ParseError
 * instead.
 */
package com.bellevio.shared;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonArrayRequest extends JsonRequest<JSONArray> {
	private Response.Listener<JSONArray> mListener;
	private JSONObject mParam;

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{
		Map<String, String> params = new HashMap<String, String>();
		{
			params.put("Content-Type", "application/json; charset=utf-8");
		}
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// Only Content-Type is returned here, so any other header must be added to this map.
		Map<String, String> params = new HashMap<String, String>();
		{
			params.put("Content-Type", "application/json; charset=utf-8");
		}
		return params;
	}

	public PostJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener)
	{
		// JsonRequest receives a null request string, so no body is sent.
		super(Method.POST, url, null, listener, errorListener);
		mListener = listener;
	}

	public PostJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, JSONObject param)
	{
		// param must be non-null, since toString is called on it to build the body.
		super(Method.POST, url, param.toString(), listener, errorListener);
		mListener = listener;
		mParam = param;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// The cache entry is built from the response headers, so Volley's cache follows the
			// server's caching rules for this reply.
			return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		}
		catch (JSONException je)
		{
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response)
	{
		mListener.onResponse(response);
	}

}
