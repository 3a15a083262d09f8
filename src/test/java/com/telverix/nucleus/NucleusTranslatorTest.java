/*
 * Unit tests of NucleusTranslator alone, with no server. They check where each translation places
 * the customer inside root.profiles[0], and that the caller's identifiers and data objects are
 * placed there by reference rather than copied.
 */
package com.telverix.nucleus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;

public class NucleusTranslatorTest {

	private final NucleusTranslator translator = new NucleusTranslator();

	@Test
	public void translateIntouchCopiesAttributesAndFillsCallersIdentifiers() throws Exception {
		JSONObject data = new JSONObject("{\"response\":{\"customers\":{\"customer\":[{"
				+ "\"firstname\":\"alex\",\"lastname\":\"sample\",\"gender\":null,"
				+ "\"mobile\":\"91000000000\",\"email\":\"a@mail.example\",\"external_id\":\"YPZ222\","
				+ "\"lifetime_points\":0,"
				+ "\"custom_fields\":{\"field\":[{\"name\":\"city\",\"value\":12}]}}]}}}");
		JSONObject identifiers = new JSONObject().put("intouch_id", "7");

		JSONObject payload = translator.translateIntouch("29", identifiers, data);

		// Intouch customers land under the channel key intouch and the source key instore, below
		// the org id.
		JSONObject customer = payload.getJSONObject("root").getJSONArray("profiles").getJSONObject(0)
				.getJSONObject("29").getJSONObject("intouch").getJSONArray("instore").getJSONObject(0);
		JSONObject attributes = customer.getJSONObject("attributes");
		assertEquals("alex", attributes.get("firstname"));
		assertEquals("sample", attributes.get("lastname"));
		// The custom field named city, with numeric value 12, becomes the string attribute "12". A
		// null gender is kept as JSONObject.NULL, and lifetime_points is left out.
		assertEquals("12", attributes.get("city"));
		assertSame(JSONObject.NULL, attributes.get("gender"));
		assertFalse(attributes.has("lifetime_points"));
		// The caller's identifiers object gains mobile, email and external_id from the response.
		assertEquals("91000000000", identifiers.get("mobile"));
		assertEquals("a@mail.example", identifiers.get("email"));
		assertEquals("YPZ222", identifiers.get("external_id"));
		assertSame(identifiers, customer.get("identifiers"));
	}

	@Test
	public void translateGenericNestsCustomerUnderOrgChannelSource() throws Exception {
		JSONObject identifiers = new JSONObject().put("email", "b@mail.example");
		JSONObject data = new JSONObject().put("plan", "gold");

		JSONObject payload = translator.translateGeneric("29", "microsite", "web", identifiers, data);

		JSONObject customer = payload.getJSONObject("root").getJSONArray("profiles").getJSONObject(0)
				.getJSONObject("29").getJSONObject("web").getJSONArray("microsite").getJSONObject(0);
		assertSame(identifiers, customer.get("identifiers"));
		assertSame(data, customer.get("attributes"));
	}
}
