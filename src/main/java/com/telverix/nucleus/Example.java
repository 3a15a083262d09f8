/*
 * Runs the SDK end to end against a hard-coded request payload and a sample customer-lookup reply.
 * It first parses both strings and takes the org id, source, channel, user id and identifiers from
 * the payload; every later call reuses these values. The sample is then posted twice through
 * NucleusTranslator and NucleusSdk.post, once flattened by translateIntouch and once wrapped whole
 * by translateGeneric. The customer is then read back with NucleusSdk.get and
 * getCustomerIdentifiers. Each network stage has its own try block, so a failing post, get or
 * identifier lookup prints its stack trace without stopping the stages after it.
 */
package com.telverix.nucleus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Example {
	public static void main( String[] args )
    {

		// Holds the reply of the GET at the end. It is declared here so that it stays in scope
		// outside the try block that fills it.
		JSONObject response =null;
        // Request payload in which every field is a JSON string. The nested identifiers object is
        // what both translators receive, and translateIntouch adds contact keys to it.
        String payloadString= "{\"org_id\":\"29\",\"source\":\"microsite\","
              		+"\"identifiers\":{\"email\":\"customer.one@mail.example\",\"intouch_id\":\"241657097\"},"
              		+ "\"user_id\":\"241657097\","
              		+ "\"channel\":\"intouch\"}"; 
        
		// Sample reply in the nested shape translateIntouch expects, with one customer under
		// response.customers.customer. Only the scalar profile fields and custom_fields.field are
		// copied from it. Segments, coupons, transactions and notes reach Nucleus only through the
		// generic post, which sends the whole object as attributes. Here custom_fields.field is
		// empty, so the custom-field loop adds nothing.
		String dataString=  "{\n"
                + "    \"response\": {\n"
                + "        \"status\": {\n"
                + "            \"success\": \"true\",\n"
                + "            \"code\": 200,\n"
                + "            \"message\": \"SUCCESS\"\n"
                + "        },\n"
                + "        \"customers\": {\n"
                + "            \"customer\": [\n"
                + "                {\n"
                + "                    \"firstname\": \"alex\",\n"
                + "                    \"lastname\": \"sample\",\n"
                + "                    \"mobile\": \"91000000000\",\n"
                + "                    \"email\": \"customer.two@mail.example\",\n"
                + "                    \"external_id\": \"YPZ222\",\n"
                + "                    \"lifetime_points\": 0,\n"
                + "                    \"lifetime_purchases\": 0,\n"
                + "                    \"loyalty_points\": 0,\n"
                + "                    \"current_slab\": \"\",\n"
                + "                    \"registered_on\": \"2012-09-11 11:11:11\",\n"
                + "                    \"updated_on\": \"2015-05-25 14:29:53\",\n"
                + "                    \"identifiers\": [\n"
                + "                    ],\n"
                + "                    \"gender\": null,\n"
                + "                    \"registered_by\": \"\",\n"
                + "                    \"registered_store\": {\n"
                + "                        \"code\": \"\",\n"
                + "                        \"name\": \"\"\n"
                + "                    },\n"
                + "                    \"registered_till\": {\n"
                + "                        \"code\": \"\",\n"
                + "                        \"name\": \"\"\n"
                + "                    },\n"
                + "                    \"fraud_details\": {\n"
                + "                        \"status\": \"NONE\",\n"
                + "                        \"marked_by\": \"\",\n"
                + "                        \"modified_on\": \"\"\n"
                + "                    },\n"
                + "                    \"current_nps_status\": null,\n"
                + "                    \"custom_fields\": {\n"
                + "                        \"field\": [\n"
                + "                        ]\n"
                + "                    },\n"
                + "                    \"segments\": {\n"
                + "                        \"segment\": [\n"
                + "                            {\n"
                + "                                \"name\": \"sku_based_test\",\n"
                + "                                \"type\": 0,\n"
                + "                                \"values\": {\n"
                + "                                    \"value\": [\n"
                + "                                    ]\n"
                + "                                }\n"
                + "                            },\n"
                + "                            {\n"
                + "                                \"name\": \"DemoSegment\",\n"
                + "                                \"type\": 0,\n"
                + "                                \"values\": {\n"
                + "                                    \"value\": [\n"
                + "                                    ]\n"
                + "                                }\n"
                + "                            },\n"
                + "                            {\n"
                + "                                \"name\": \"TestAndControl\",\n"
                + "                                \"type\": 0,\n"
                + "                                \"values\": {\n"
                + "                                    \"value\": [\n"
                + "                                        {\n"
                + "                                            \"name\": \"TEST\",\n"
                + "                                            \"description\": \"\"\n"
                + "                                        }\n"
                + "                                    ]\n"
                + "                                }\n"
                + "                            }\n"
                + "                        ]\n"
                + "                    },\n"
                + "                    \"transactions\": {\n"
                + "                        \"transaction\": [\n"
                + "                        ]\n"
                + "                    },\n"
                + "                    \"coupons\": {\n"
                + "                        \"coupon\": [\n"
                + "                            {\n"
                + "                                \"id\": \"30037296\",\n"
                + "                                \"series_id\": \"23351\",\n"
                + "                                \"code\": \"s30d04tbf\",\n"
                + "                                \"description\": \"qwe\",\n"
                + "                                \"created_date\": \"2015-05-26 16:19:49\",\n"
                + "                                \"valid_till\": \"2015-05-31 00:00:00\",\n"
                + "                                \"redeemed\": \"false\"\n"
                + "                            },\n"
                + "                            {\n"
                + "                                \"id\": \"30583115\",\n"
                + "                                \"series_id\": \"23351\",\n"
                + "                                \"code\": \"946402027\",\n"
                + "                                \"description\": \"qwe\",\n"
                + "                                \"created_date\": \"2015-05-26 18:01:15\",\n"
                + "                                \"valid_till\": \"2015-05-31 00:00:00\",\n"
                + "                                \"redeemed\": \"false\"\n"
                + "                            },\n"
                + "                            {\n"
                + "                                \"id\": \"31171376\",\n"
                + "                                \"series_id\": \"25470\",\n"
                + "                                \"code\": \"58fn4f94s\",\n"
                + "                                \"description\": \"derrr\",\n"
                + "                                \"created_date\": \"2015-06-18 14:44:55\",\n"
                + "                                \"valid_till\": \"2015-06-18 00:00:00\",\n"
                + "                                \"redeemed\": \"false\"\n"
                + "                            },\n"
                + "                            {\n"
                + "                                \"id\": \"32354441\",\n"
                + "                                \"series_id\": \"31236\",\n"
                + "                                \"code\": \"t001mdxti\",\n"
                + "                                \"description\": \"qwe\",\n"
                + "                                \"created_date\": \"2015-08-05 17:47:17\",\n"
                + "                                \"valid_till\": \"2015-08-31 00:00:00\",\n"
                + "                                \"redeemed\": \"false\"\n"
                + "                            }\n"
                + "                        ]\n"
                + "                    },\n"
                + "                    \"notes\": [\n"
                + "                    ],\n"
                + "                    \"item_status\": {\n"
                + "                        \"success\": \"true\",\n"
                + "                        \"code\": \"1000\",\n"
                + "                        \"message\": \"Customer successfully retrieved\"\n"
                + "                    }\n"
                + "                }\n"
                + "            ]\n"
                + "        }\n"
                + "    }\n"
                + "}\n";
		// Empty defaults. If parsing stops early, the fields not yet read stay empty and are sent
		// that way in the later calls.
		String orgId="";
		String source="";
		String channel="";
		String userId="";

		// Stay null until the parse block succeeds.
		JSONObject identifiers=null;
		JSONObject data=null;
		JSONObject payload=null;
        // Constructing the SDK reads the region config and sets the shared base URL, so this must
        // happen before any request.
        NucleusSdk nucleusSdk = new NucleusSdk();
        NucleusTranslator nucleusTranslator = new NucleusTranslator();
        // Each getter throws JSONException if its key is missing. Keys after the failing one are
        // then left at their defaults.
        try {
            payload= new JSONObject(payloadString);
            // toString accepts the value whether it arrives as a string or a number, so "29" and
            // 29 both give "29".
            orgId= payload.get("org_id").toString();
            data= new JSONObject(dataString);
            source= payload.get("source").toString();
            channel= payload.get("channel").toString();
            userId= payload.get("user_id").toString();
            // The same identifiers object is passed to both translators. translateIntouch adds
            // mobile, email and external_id to it in place, so the generic post at the second call
            // also carries those keys.
            identifiers= payload.getJSONObject("identifiers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Echoes the parsed sample before any request is made.
        System.out.print(data.toString());
        JSONObject postReturn = null;
        try {
            // translateIntouch flattens the first customer and wraps it with source "instore" and
            // channel "intouch". post returns the whole parsed reply body, without the data-member
            // narrowing that GET applies.
            postReturn=nucleusSdk.post(nucleusTranslator.translateIntouch(orgId, identifiers, data));
            System.out.print("\n");
            if (postReturn!=null){
                System.out.print("Intouch output "+postReturn.toString()+"\n");
            }
            // Generic form: the nesting uses the payload's own channel and source, giving
            // root.profiles[0]."29"."intouch"."microsite"[0]. The full sample object goes under
            // attributes.
            postReturn=nucleusSdk.post(nucleusTranslator.translateGeneric(orgId, source, channel, identifiers, data));
            if (postReturn!=null){
                System.out.print("Genric output "+postReturn.toString()+"\n");
            }
		}catch(Exception e){
            e.printStackTrace();
		}
     
                           
         // Query parameters for the lookup. get adds org_id to this object, so the URL becomes
         // customers with intouch_id and org_id as query parameters, in the key order JSONObject
         // yields.
         JSONObject userIds=new JSONObject();        
		try {
            userIds.put("intouch_id", userId);
            // GET replies pass through evaluate, so this is only the reply's data member. If the
            // reply has no data member it is null, and printing it throws into the catch below.
            response=nucleusSdk.get(userIds, orgId);
            System.out.println("get response" +response.toString() );
		}catch(Exception e){
            e.printStackTrace();
		}
		try {
		    // Makes its own GET with the same intouch id. It returns the identifiers map of the
		    // first customer in the reply.
		    HashMap<String, String> customerIdentifiers=  nucleusSdk.getCustomerIdentifiers("intouch_id", userId, orgId);
            System.out.println("get response identifiers1" +customerIdentifiers.toString() );
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
