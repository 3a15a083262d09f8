/*
 * Builds the nested profile payload that the customers endpoint receives. translateGeneric places
 * identifiers and attributes at root.profiles[0].orgId.channel.source[0]. translateIntouch
 * flattens the first customer of a lookup reply and moves contact fields into identifiers. It then
 * passes the result to translateGeneric with source "instore" and channel "intouch".
 */
package com.telverix.nucleus;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NucleusTranslator {
	private static Logger logger = Logger.getLogger(NucleusTranslator.class);
	
    /**
     * For orgId "29", channel "intouch" and source "microsite", this yields
     * {"root":{"profiles":[{"29":{"intouch":{"microsite":[{"identifiers":…,"attributes":…}]}}}]}}.
     */
    JSONObject translateGeneric(String orgId,String source,String channel,JSONObject identifiers,JSONObject data) throws JSONException{
        JSONObject nucleusPayload = new JSONObject();
        JSONObject customer = new JSONObject();
        customer.put("identifiers", identifiers);
        customer.put("attributes", data);
        nucleusPayload.put("root",new JSONObject().put("profiles", new JSONArray()
                .put(new JSONObject().put(orgId,new JSONObject().put(channel,new JSONObject().put(source, new JSONArray().put(customer)))))));
        logger.debug("Nucleus Payload After Translation :  " + nucleusPayload.toString());
        return nucleusPayload;
    }

    JSONObject  translateIntouch(String orgId, JSONObject identifiers, JSONObject data) throws JSONException{
        JSONObject nucleusPayload = new JSONObject();
        logger.debug("Intouch Customer :  " + data.toString());
        // Requires response.customers.customer with at least one entry, and any further customers
        // are ignored. The original data argument is only logged above.
        data=data.getJSONObject("response").getJSONObject("customers").getJSONArray("customer").getJSONObject(0);
        logger.debug("Intouch Customer :  " + data.toString());

        // A key that is present but holds JSON null, such as gender in the sample, passes has()
        // and is copied as JSON null.
        if(data.has("user_id")){
            nucleusPayload.put("user_id",data.get("user_id"));
        }
        if(data.has("firstname")){
            nucleusPayload.put("firstname",data.get("firstname"));
        }
        if(data.has("lastname")){
            nucleusPayload.put("lastname",data.get("lastname"));
        }
        // Contact fields are written into the caller's identifiers object rather than the flat
        // payload, so the caller sees these additions.
        if(data.has("mobile")){
            identifiers.put("mobile",data.get("mobile"));
        }
        if(data.has("email")){
            identifiers.put("email",data.get("email"));
        }
        if(data.has("external_id")){
            identifiers.put("external_id",data.get("external_id"));
        }
        if(data.has("current_slab")){
            nucleusPayload.put("current_slab",data.get("current_slab"));
        }
       
        if(data.has("registered_on")){
            nucleusPayload.put("registered_on",data.get("registered_on"));
        }
        if(data.has("updated_on")){
            nucleusPayload.put("updated_on",data.get("updated_on"));
        }
        if(data.has("gender")){
            nucleusPayload.put("gender",data.get("gender"));
        }
        if(data.has("custom_fields")){
            JSONObject customFields=data.getJSONObject("custom_fields");
            if(customFields.has("field")){
                JSONArray field=customFields.getJSONArray("field");   
                // Each entry needs name and value, and the value is stored as text, so
                // {"name":"tier","value":3} becomes "tier":"3". A name matching an earlier key,
                // such as firstname, overwrites it.
                for (int i=0;i<field.length();i=i+1){
                    nucleusPayload.put(field.getJSONObject(i).get("name").toString(),field.getJSONObject(i).get("value").toString());
                }
            }
        }
        logger.debug("Nucleus Intouch one level Payload Translation :  " + nucleusPayload.toString());
        // The flat object becomes the attributes of a single profile.
        nucleusPayload=translateGeneric(orgId, "instore", "intouch", identifiers, nucleusPayload);
        return nucleusPayload;

    }
}
