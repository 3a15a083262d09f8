package com.telverix.nucleus;

import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class NucleusSdkTest {

	@Test
	public void apiReturnsNullForMethodsOtherThanGetPostPut() throws Exception {
		assertNull(new NucleusApiClient().api("customers", "DELETE", new JSONObject().put("org_id", "29"), null));
	}
}
