/*
 * Integration tests that drive the SDK over HTTP against NucleusApiStub, which is started once for
 * the class and stopped after it. Each test stores its own customer through postIntouchCustomer
 * and reads it back through get, getCustomerIdentifiersByIntouchId or api. The last test runs
 * Example.main and checks what it prints. Stored customers outlive each test, so every test uses
 * its own intouch id (5001, 5002, 5003) and matches exactly one customer whatever order the tests
 * run in.
 */
package com.telverix.nucleus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.telverix.nucleus.stub.NucleusApiStub;

/** Runs against the stand-in Nucleus API, found through /etc/region.conf as the SDK finds it. */
public class NucleusSdkTest {

	private static HttpServer server;
	private final NucleusSdk sdk = new NucleusSdk();

	@BeforeClass
	public static void startStub() throws Exception {
		// The port is the number after the last colon of NUCLEUS_URL in /etc/region.conf. Setup
		// fails if that file or key is missing, or if the port is already taken.
		server = NucleusApiStub.start(NucleusApiStub.regionPort());
	}

	@AfterClass
	public static void stopStub() {
		server.stop(0);
	}

	/**
	 * Builds a single-customer response for org 29 whose values come from the id: intouch id 5001
	 * gives mobile 91005001 and external_id X5001. The non-ASCII first name checks that text
	 * survives the UTF-8 round trip through the stub.
	 */
	private JSONObject postIntouchCustomer(String intouchId) throws Exception {
		JSONObject data = new JSONObject("{\"response\":{\"customers\":{\"customer\":[{\"firstname\":\"Łukasz\","
				+ "\"mobile\":\"9100" + intouchId + "\",\"email\":\"c@mail.example\",\"external_id\":\"X" + intouchId + "\"}]}}}");
		JSONObject identifiers = new JSONObject().put("intouch_id", intouchId);
		return sdk.post(new NucleusTranslator().translateIntouch("29", identifiers, data));
	}

	@Test
	public void postedCustomerIsFoundByIntouchId() throws Exception {
		JSONObject posted = postIntouchCustomer("5001");
		assertEquals(200, posted.getJSONObject("internal_status").getInt("code"));

		JSONArray customers = sdk.get(new JSONObject().put("intouch_id", "5001"), "29").getJSONArray("customers");
		assertEquals(1, customers.length());
		JSONObject customer = customers.getJSONObject(0).getJSONObject("data");
		assertEquals("Łukasz", customer.getJSONObject("attributes").get("firstname"));
		assertEquals("91005001", customer.getJSONObject("identifiers").get("mobile"));
	}

	@Test
	public void customerIdentifiersByIntouchIdThrowWhenNoneMatches() throws Exception {
		postIntouchCustomer("5002");
		HashMap<String, String> identifiers = sdk.getCustomerIdentifiersByIntouchId("29", "5002");
		assertEquals("91005002", identifiers.get("mobile"));
		assertEquals("c@mail.example", identifiers.get("email"));
		assertEquals("X5002", identifiers.get("external_id"));
		assertEquals("5002", identifiers.get("intouch_id"));
		try {
			// The test requires a JSONException, not null or an empty map, when no stored customer
			// has that intouch id.
			sdk.getCustomerIdentifiersByIntouchId("29", "never-posted");
			fail("no customer matches");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void apiEvaluatesDataOfGetAndPutAndIgnoresOtherMethods() throws Exception {
		postIntouchCustomer("5003");
		assertNull(sdk.api("customers", "GET", new JSONObject().put("intouch_id", "5003"), null));
		// The stub serves PUT from the query string, as it does GET, so this finds the customer
		// posted above.
		JSONObject put = sdk.api("customers", "PUT", new JSONObject().put("org_id", "29").put("intouch_id", "5003"), null);
		assertEquals(1, put.getJSONArray("customers").length());
		assertNull(new NucleusApiClient().api("customers", "DELETE", new JSONObject().put("org_id", "29"), null));
	}

	@Test
	public void exampleReadsBackThePostedIdentifiers() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Example.main(new String[0]);
		} finally {
			// Restored in finally so that a failure in Example.main does not leave later output
			// going into the buffer.
			System.setOut(stdout);
		}
		String output = printed.toString();
		assertTrue(output, output.contains("Intouch output"));
		assertTrue(output, output.contains("Genric output"));
		assertTrue(output, output.contains("get response identifiers1{"));
		assertTrue(output, output.contains("intouch_id=241657097"));
		assertTrue(output, output.contains("mobile=91000000000"));
	}
}
