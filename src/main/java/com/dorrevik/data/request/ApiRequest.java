/*
 * A Volley request that decodes the response body as JSON into clazz using one shared Gson
 * instance, then hands the result to listener on delivery. parseNetworkResponse turns the bytes
 * into text with the charset from the headers, or UTF-8 when none is given. An unknown charset,
 * malformed JSON or a null parse result each become a ParseError, which Volley passes to the error
 * listener.
 */
package com.dorrevik.data.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 请求服务器接口，用Gson把应答解析为clazz。params 为POST的表单参数，可为null。
 */
public class ApiRequest<T> extends Request<T> {

	private static final Gson GSON = new Gson();

	private final Response.Listener<T> listener;

	private final Map<String, String> params;

	private final Class<T> clazz;

	public ApiRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Map<String, String> params, Class<T> clazz) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
		this.clazz = clazz;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = GSON.fromJson(json, clazz);
			// Gson yields null for an empty body, so an empty reply becomes an error rather than a
			// null success.
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
