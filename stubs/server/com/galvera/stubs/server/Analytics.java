// Part of the stand-in for the SDK's server (see StubServer): analytics events and A/B tests.
//   POST .../events                              stores the posted {session, events} under the path
//   GET  .../abtest/tests?identity=<id>          {"<test>": {"alternative", "converted"}} for the defined
//                                                tests; each identity's alternative is picked once, at random
//   POST .../abtest/tests/<test>/selections      {identity, selection}: the alternative the SDK showed
//   POST .../abtest/tests/<test>/conversions     {identity}: a conversion
package com.galvera.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Analytics {
	private static final Pattern TEST = Pattern.compile(".*/abtest/tests/([^/]+)/(selections|conversions)");

	/** The status the events endpoint answers with; with another than 200 nothing is stored. */
	public volatile int status = 200;
	/** Events received, by the path they were posted to. */
	public final Map<String, List<Object>> events = new ConcurrentHashMap<String, List<Object>>();
	/** The A/B tests and their alternatives; a test defines them. */
	public final Map<String, List<String>> tests = new ConcurrentHashMap<String, List<String>>();
	/** "identity/test": the alternative picked for that identity, or the one the SDK reported showing. */
	public final Map<String, String> selections = new ConcurrentHashMap<String, String>();
	/** "identity/test" of every conversion posted, in order. */
	public final List<String> conversions = Collections.synchronizedList(new ArrayList<String>());
	private final Random random = new Random();

	@SuppressWarnings("unchecked")
	Object receive(String path, String body) {
		Map<String, Object> posted = (Map<String, Object>) Json.parse(body);
		if (!(posted.get("events") instanceof List)) throw new IllegalArgumentException("events missing");
		if (status == 200) {
			events.putIfAbsent(path, Collections.synchronizedList(new ArrayList<Object>()));
			events.get(path).addAll((List<Object>) posted.get("events"));
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("received", ((List<?>) posted.get("events")).size());
		return out;
	}

	synchronized Object tests(String identity) {
		if (identity == null) throw new IllegalArgumentException("identity missing");
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<String>> test : tests.entrySet()) {
			String key = identity + "/" + test.getKey();
			if (!selections.containsKey(key)) selections.put(key, test.getValue().get(random.nextInt(test.getValue().size())));
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("alternative", selections.get(key));
			t.put("converted", conversions.contains(key));
			out.put(test.getKey(), t);
		}
		return out;
	}

	/** A selection or a conversion. */
	@SuppressWarnings("unchecked")
	Object post(String path, String body) {
		Matcher m = TEST.matcher(path);
		if (!m.matches() || !tests.containsKey(m.group(1))) throw new IllegalArgumentException("no such test endpoint: " + path);
		Map<String, Object> posted = (Map<String, Object>) Json.parse(body);
		if (posted.get("identity") == null) throw new IllegalArgumentException("identity missing");
		String key = posted.get("identity") + "/" + m.group(1);
		if (m.group(2).equals("conversions")) conversions.add(key);
		else if (tests.get(m.group(1)).contains(posted.get("selection"))) selections.put(key, (String) posted.get("selection"));
		else throw new IllegalArgumentException("no alternative " + posted.get("selection"));
		return posted;
	}
}
