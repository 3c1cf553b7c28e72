import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class DeviceCodeTest {

	@After
	public void clearProperties() {
		// System properties are shared by the whole JVM. Clearing them keeps one test's IMEI out
		// of the next.
		System.clearProperty("microedition.platform");
		System.clearProperty("phone.imei");
	}

	@Test
	public void missingImeiLeavesItsFieldEmptyAndTheFirstFoundIsTaken() {
		System.setProperty("microedition.platform", "p");
		// "t~p~~a~b~c" as three digits a char: 116126112126126097126098126099, then the two-digit
		// indices 00-49 replaced by their letters from left to right
		assertEquals("l6m6l2m6m6j7m6j8m6j9", DeviceCode.buildCode("t", "a", "b", "c"));
		System.setProperty("phone.imei", "123");
		// "t~p~123~a~b~c": 116126112126049050051126097126098126099
		assertEquals("l6m6l2m6e9fa5lCj7m6j8m6j9", DeviceCode.buildCode("t", "a", "b", "c"));
	}
}
