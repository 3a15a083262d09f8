/*
 * Adds customer-level calls on top of NucleusApiClient, all against the customers endpoint. get
 * sends query parameters plus org_id as a GET, the identifier lookups read the first returned
 * customer, and post and put send a JSON body as a POST.
 */
package com.telverix.nucleus;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class NucleusSdk extends NucleusApiClient {
	public NucleusSdk() {
		super();
	}

	/**
	 * Adds org_id to the caller's params object itself, not to a copy.
	 */
	public JSONObject get(JSONObject params, String orgId) throws Exception {
		params.put("org_id", orgId);
		return api("customers", "GET", params, null);
	}

	
	
     public  HashMap<String, String> getCustomerIdentifiers(String identifierName,String identifier, String orgId) throws Exception{
        // The data returned by get must hold a customers array whose first entry contains
        // data.identifiers. Any missing level throws. Jackson then turns that object into the
        // returned map.
        JSONObject identifiers= get(new JSONObject().put(identifierName, identifier),orgId).getJSONArray("customers").getJSONObject(0).getJSONObject("data").getJSONObject("identifiers");
        return(HashMap<String, String>) new ObjectMapper().readValue(identifiers.toString(),HashMap.class );
    } 

    public  HashMap<String, String> getCustomerIdentifiersByIntouchId(String orgId,String intouch_id) throws Exception{
        
        return getCustomerIdentifiers("intouch_id",intouch_id,orgId);
    }
	

    public JSONObject post(JSONObject payloadJSONObj) throws Exception{
        return api("customers", "POST", null, payloadJSONObj);
    }
    /**
     * Delegates to post, so an update is sent as a POST.
     */
    public JSONObject put(JSONObject payloadJSONObj) throws Exception{
        return post(payloadJSONObj);
    }

}
