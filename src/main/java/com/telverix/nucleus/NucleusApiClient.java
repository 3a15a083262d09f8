/*
 * Sends JSON requests to the Nucleus HTTP service and parses each reply body into a JSONObject.
 * The constructor reads host and version from a region config file into static fields and builds
 * the base URL. api appends the endpoint and a query string from getParamString, then runs the
 * request through makeApiCall. For GET and PUT it narrows the reply with evaluate to the reply's
 * data member. POST replies are returned whole.
 */
package com.telverix.nucleus;

import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class NucleusApiClient {

	private static Logger logger = Logger.getLogger(NucleusApiClient.class);
	/**
	 * Static, so each new instance rebuilds it and every instance uses the most recently built
	 * value.
	 */
	private static String BASE_URL = null;
	HttpClient http;
	HttpResponse httpResponse;
	private static String NUCLEUS_DOMAIN;
	/**
	 * Used when the config read fails before the version is set.
	 */
	private static String NUCLEUS_VERSION = "v0";

	public NucleusApiClient() {
		// Nucleus host and API version come from the region config file
		JSONParser parser = new JSONParser();
		// The file must hold a JSON object with string entries NUCLEUS_URL and NUCLEUS_VERSION.
		// json-simple parses the file, and org.json re-parses its text. On any failure the error
		// is logged and the static fields keep their earlier values.
		try (FileReader reader = new FileReader("/etc/region.conf")) {
			Object obj = parser.parse(reader);
			JSONObject jsonObject = new JSONObject(obj.toString());
			NUCLEUS_DOMAIN = jsonObject.getString("NUCLEUS_URL");
			NUCLEUS_VERSION = jsonObject.getString("NUCLEUS_VERSION");
		} catch (Exception e1) {
			logger.error("Exception exception:" + e1.getMessage());
			
		}
		
		
		BASE_URL = "http://" + NUCLEUS_DOMAIN + "/" + NUCLEUS_VERSION + "/";
		http = new DefaultHttpClient();
	}

	/**
	 * URL-encodes each key and value as UTF-8 and joins them as ?k=v&k=v, then cuts the trailing
	 * character. For example {org_id:"29"} gives ?org_id=29. An empty object gives just "?", which
	 * the cut reduces to an empty string. A null object also gives an empty string.
	 */
	private String getParamString(JSONObject param) {
		if (param == null) {
			return "";
		}
		Iterator<?> keys = param.keys();
		String paramString = "?";
		try {
			while (keys.hasNext()) {
				String key = (String) keys.next();
				paramString += URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(param.getString(key), "UTF-8") + "&";
			}
		} catch (JSONException | UnsupportedEncodingException e) {
			logger.debug("JSON exception:  " + e.getMessage());
			return "";
		}
		return paramString.substring(0, paramString.length() - 1);
	}

	/**
	 * The reply must contain an internal_status object, otherwise this returns null. The result is
	 * the data member, or null when there is none.
	 */
	private JSONObject evaluate(JSONObject response) {
		
		try {
			JSONObject internal_status = response
					.getJSONObject("internal_status");
			logger.debug("evaluvation:  " + response.toString() + " code: "
					+ internal_status.get("code"));

			if (response.has("data")) {
				logger.debug("Data String"
						+ response.get("data").toString());
				return response.getJSONObject("data");
			} else {
				return null;
			}

		} catch (JSONException e) {
			logger.debug("json excption" + e.toString());
			return null;
		}

	}

	public JSONObject api(String endpoint, String httpMethod, JSONObject param,
			JSONObject data) throws Exception {
		String url = BASE_URL + endpoint;
		url = url + getParamString(param);
		JSONObject responseJSONObj = null;
		logger.debug("url :" + url + "http method : " + httpMethod);

		// Method names are compared case-sensitively, and any name other than POST, GET or PUT
		// returns null. Only POST attaches a body, so data must be non-null for POST.
		if (httpMethod.equals("POST")) {
			HttpPost post = new HttpPost();
			post.setEntity(new StringEntity(data.toString(), ContentType.APPLICATION_JSON));
			responseJSONObj = makeApiCall(url, null, post);
			return responseJSONObj;
		} else if (httpMethod.equals("GET")) {
			responseJSONObj = makeApiCall(url, null, new HttpGet());
			return evaluate(responseJSONObj);
		} else if (httpMethod.equals("PUT")) {
			responseJSONObj = makeApiCall(url, null, new HttpPut());
			return evaluate(responseJSONObj);
		}
		return null;
	}

	/**
	 * Reads the whole reply body as text and parses it as a JSON object. A non-object body throws
	 * JSONException. A reply with no entity throws "No data".
	 */
	private JSONObject makeApiCall(String url, String data,
			HttpRequestBase method) throws Exception {
		method.setURI(new URI(url));
		httpResponse = http.execute(method);
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			String jsonString = EntityUtils.toString(entity);
			logger.debug("Response String " + jsonString);
			return new JSONObject(jsonString);
		}
		throw new Exception("No data");
	}

}
