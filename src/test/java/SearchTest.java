/*
 * End-to-end tests of the search, run against the three stub devices on the emulated radio. Each
 * test sets the main form through search, waits until the status line reports the last round
 * finished, and then checks the result form, the history, the saved files or the printed
 * activity-menu events. listed sorts the result lines because devices can be found in any order.
 * The tests also cover the free HTML file name, the phone-only filter over two rounds, hiding, and
 * closing during a search with no end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SearchTest extends MidletHarness {

	/**
	 * The expected lines at detail level 3: name, address, major class and service classes.
	 */
	static final String phone = "Anna's phone, 0B1000000001, Phone, Networking, Capturing, Object transfer, Telephony";
	static final String computer = "Office PC, 0B1000000002, Computer, Networking";
	static final String headset = "Ji\u0159\u00ed's headset, 0B1000000003, Audio/video, Rendering, Audio";

	/** Starts a search from the main form, with the time option off. */
	void search(String rounds, int format, int devices, int details) throws Exception {
		midlet.numberField.setString(rounds);
		midlet.formatChoice.setSelectedIndex(format, true);
		midlet.deviceChoice.setSelectedIndex(devices, true);
		midlet.sizeChoice.setSelectedIndex(details, true);
		// The time option is turned off so that the lines carry no time prefix and can be compared
		// as fixed strings.
		midlet.optionTwo.setSelectedIndex(0, false);
		choose(midlet.startCommand);
		waitFor(() -> current() == midlet.resultForm);
	}

	String status() {
		return ((StringItem) midlet.discovery.items[0]).getText();
	}

	void waitUntilDone() throws Exception {
		// In English the finished status ends with "Done".
		waitFor(() -> status().endsWith("Done"));
	}

	/** The device lines of the result form, after the status line, sorted. */
	String listed() {
		java.util.List<String> lines = new java.util.ArrayList<>();
		// Starts at 1 to skip the status item.
		for (int i = 1; i < midlet.resultForm.size(); i++) {
			lines.add(((StringItem) midlet.resultForm.get(i)).getText());
		}
		java.util.Collections.sort(lines);
		return String.join("", lines);
	}

	static String read(String name) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the file is read byte for byte.
		return new String(Files.readAllBytes(new File(files, name).toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void searchListsEachDeviceOnceAndSavesTheText() throws Exception {
		startInEnglish();
		search("1", 0, 2, 3);
		waitUntilDone();
		assertEquals(phone + "\n" + headset + "\n" + computer + "\n", listed());
		assertEquals("Round 1, Devices: 3\nDone", status());
		// Saving dev_1.txt moves the file number on from 1 to 2.
		assertEquals("2", midlet.fileNumberField.getString());
		String saved = read("dev_1.txt");
		assertEquals(3, saved.split("\r\n").length);
		for (String line : listed().split("\n")) {
			// Encoding through ISO-8859-1 turns characters it lacks, such as the headset's ř, into
			// '?', which is what the test expects the text file to hold.
			assertTrue(saved, saved.contains(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1) + "\r\n"));
		}
	}

	@Test
	public void htmlListTakesAFreeNameAndEndsWithTheHomepageLink() throws Exception {
		// The empty dev_1.htm that already exists makes the list take dev_1(0).htm, and it stays
		// empty.
		new File(files, "dev_1.htm").createNewFile();
		startInEnglish();
		search("1", 1, 2, 0);
		waitUntilDone();
		// The closing part of the page is checked only after close.
		choose(midlet.closeCommand);
		String html = read("dev_1(0).htm");
		assertTrue(html, html.startsWith("<html><head><title>Bluetooth devices</title>"));
		// In HTML, ř is expected as the entity &#345;, while í stays as a single byte.
		assertTrue(html, html.contains("Ji&#345;\u00ed's headset<br>"));
		assertTrue(html, html.endsWith("<hr><a href='http://en.homepage.example/?ref=" + midlet.referralCode
				+ "&x=discover'>More programs for your phone</a></body></html>"));
		assertEquals(0, read("dev_1.htm").length());
	}

	@Test
	public void phonesOnlyOverTwoRoundsListTheOnePhoneOnce() throws Exception {
		startInEnglish();
		// Device choice 0 keeps phones only, and detail 1 gives the name and address.
		search("2", 0, 0, 1);
		waitUntilDone();
		assertEquals("Anna's phone, 0B1000000001\n", listed());
		assertEquals(2, midlet.historyList.size());
		// Round 2 still counts the phone, because roundCount includes devices that were already
		// listed.
		assertTrue(midlet.historyList.getString(1), midlet.historyList.getString(1).endsWith(" Round 2: 1 Devices"));
	}

	@Test
	public void historyShowsTheLastRoundSelected() throws Exception {
		startInEnglish();
		search("2", 0, 2, 0);
		waitUntilDone();
		choose(midlet.historyCommand);
		waitFor(() -> current() == midlet.historyList);
		// The last of the two history entries is selected.
		assertEquals(1, midlet.historyList.getSelectedIndex());
		choose(midlet.returnCommand);
		waitFor(() -> current() == midlet.resultForm);
	}

	@Test
	public void fileOptionOffWritesNoFile() throws Exception {
		startInEnglish();
		midlet.fileOption.setSelectedIndex(0, false);
		search("1", 0, 2, 0);
		waitUntilDone();
		// freshPhone left the folder empty, so nothing at all is written.
		assertEquals(0, files.list().length);
	}

	@Test
	public void hiddenSearchGoesOnAndComesBack() throws Exception {
		startInEnglish();
		search("1", 0, 2, 0);
		choose(midlet.hideCommand);
		waitUntilDone();
		// The search went on while the form was hidden, so all three devices are there when the
		// program comes back.
		midlet.startApp();
		waitFor(() -> current() == midlet.resultForm);
		assertEquals(3, midlet.resultForm.size() - 1);
	}

	@Test
	public void activityMenuGetsAnEventEachRound() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			startInEnglish();
			midlet.optionOne.setSelectedIndex(0, true);
			search("1", 0, 2, 0);
			waitUntilDone();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("activity menu event: Round 1: 3 Devices"));
	}

	@Test
	public void closeSavesStopsTheSearchAndEnds() throws Exception {
		startInEnglish();
		// Rounds 0 searches with no end, so only close can stop it.
		search("0", 0, 2, 0);
		choose(midlet.closeCommand);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		Thread.sleep(6000);
		// The cancelled inquiry returns early, so no round is recorded and the status never
		// reaches "Done".
		assertEquals(0, midlet.historyList.size());
		assertFalse(status().endsWith("Done"));
		startMidlet();
		waitFor(() -> current() == midlet.mainForm);
		// The advanced file number was saved on close and is read back on the next start.
		assertEquals("2", midlet.fileNumberField.getString());
	}
}
