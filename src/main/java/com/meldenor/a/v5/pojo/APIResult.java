/*
 * Wraps an API reply as raw response text or parsed JSON, together with its requestId and what.
 * The no-argument constructor marks a network error. JSON is parsed lazily; isSuccess reads its
 * "success" flag and getErrorMessage reads its "error" text.
 */
package com.meldenor.a.v5.pojo;

import android.util.Log;

import com.meldenor.a.v5.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonNode;

public class APIResult {

	String response;
	InputStream is;
	Boolean networkError = false;
	String requestId;
	int what;
	JsonNode json;
	
	public APIResult(){
		networkError = true;
	}

	public APIResult(String _response, String requestId, int what){
		this.requestId = requestId;
		this.what = what;
		this.response = _response;
	}
	
	public APIResult(JsonNode json, String requestId, int what){
		this.requestId = requestId;
		this.what = what;
		this.json = json;
	}
	
	public Boolean isSuccess(){
		// Returns false on a network error or unparsable text; otherwise returns the "success"
		// value.
		return networkError || getJson() == null ? false:getJson().get("success").getBooleanValue();
	}
	
	public Boolean isNetworkError(){
		return networkError;
	}
	
	public JsonNode getJson(){
		if (json==null){
			try {
				
				// The parsed result is cached. On failure null is returned and json stays null, so
				// the next call parses again.
				json = JsonUtils.mapper().readValue(response, JsonNode.class);
				
			} catch (IOException e) {
				
				Log.e(this + "","Error posting data:" + e.getMessage());
				return null;
			} 
			
		}
		
		return json;
	}
	
	public String getErrorMessage(){
		String ret;
		
		if  (networkError)
			ret = "Network error";
		else{
			JsonNode error =  getJson() == null ? null : getJson().get("error");
			
			if  (error == null) ret =  "Error";
			else ret = error.getTextValue();
		}
		
		return ret;
			
	}
}
