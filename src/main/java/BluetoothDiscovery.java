/*
 * Runs one or more Bluetooth inquiries in a row and turns each newly found device into a line on
 * the result form and in the program's output file. The constructor starts the first round through
 * nextRound, and the discovery agent then calls back on this listener: deviceDiscovered once for
 * each device found, and inquiryCompleted when the round ends. inquiryCompleted starts the next
 * round until the round limit is reached. The listed vector holds every address written during
 * this run, so a device found again in a later round is counted but not written twice.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class BluetoothDiscovery implements DiscoveryListener {

	/**
	 * Shown under "About" on the help form.
	 */
	static final String aboutText = "Finds the Bluetooth devices nearby, lists them and saves the list as a text or HTML file.";

	start midlet;
	/**
	 * 0 means no round limit; round becomes 1 when the first nextRound runs.
	 */
	int rounds;
	int round = 0;
	// devices this round has seen
	int roundCount;
	// addresses of the devices listed in this run
	Vector listed = new Vector();
	DiscoveryAgent discoveryAgent;
	DiscoveryListener listener;
	StringItem statusItem;
	/**
	 * Only the status item; the tests read its text through items[0].
	 */
	Item[] items;

	/**
	 * Starts the first round at once; rounds 0 searches until the program ends. Words come from
	 * the language lines 29-33 (status), 34-44 (major device classes) and 50-58 (service classes).
	 */
	public BluetoothDiscovery(start midlet, int rounds) throws BluetoothStateException {
		this.midlet = midlet;
		this.rounds = rounds;
		statusItem = new StringItem("", "");
		items = new Item[]{statusItem};
		discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		listener = this;
		nextRound();
	}

	final void nextRound() throws BluetoothStateException {
		// Incremented before the inquiry starts, so the first round is round 1.
		round++;
		roundCount = 0;
		showStatus(midlet.languageStrings[29]);
		discoveryAgent.startInquiry(DiscoveryAgent.GIAC, listener);
	}

	final void showStatus(String state) {
		// In English this reads, for example, "Round 1, Devices: 3\nDone", where the count is
		// every distinct address listed so far.
		statusItem.setText(midlet.languageStrings[30] + " " + round + ", " + midlet.languageStrings[33] + ": " + listed.size() + "\n" + state);
	}

	/**
	 * false gives the phone's own Bluetooth address, true its friendly name.
	 */
	final String getDeviceInfo(boolean name) throws BluetoothStateException {
		LocalDevice local = LocalDevice.getLocalDevice();
		if (name) return local.getFriendlyName();
		return local.getBluetoothAddress();
	}

	static String twoDigits(int number) {
		// Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 gives "12".
		if (number < 10) return "0" + number;
		return "" + number;
	}

	static String time() {
		Calendar now = Calendar.getInstance();
		// 24-hour HH:MM:SS, for example "09:05:03".
		return twoDigits(now.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(now.get(Calendar.MINUTE)) + ":" + twoDigits(now.get(Calendar.SECOND));
	}

	public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		int major = deviceClass.getMajorDeviceClass();
		int devices = midlet.deviceChoice.getSelectedIndex();
		// Device choice 0 keeps only major class 0x200 (phone) and 1 keeps only 0x100 (computer);
		// any other index keeps every device.
		if ((devices == 0 && major != 0x200) || (devices == 1 && major != 0x100)) return;
		String address = device.getBluetoothAddress();
		// The contains check and the addElement must happen together, or one address could be
		// listed twice. roundCount is increased before the duplicate check, so it also counts
		// devices that earlier rounds already listed.
		synchronized (listed) {
			roundCount++;
			if (listed.contains(address)) return;
			listed.addElement(address);
		}
		String name = address;
		try {
			// If the name lookup fails, the line shows the address in place of the name.
			name = device.getFriendlyName(false);
		} catch (Exception e) {}
		StringBuffer line = new StringBuffer();
		if (midlet.optionTwoSet) line.append(time() + " ");
		line.append(name);
		// Detail levels build on each other: 0 is the name, 1 adds the address, 2 adds the major
		// class, 3 adds the service classes.
		int size = midlet.sizeChoice.getSelectedIndex();
		if (size >= 1) line.append(", " + address);
		if (size >= 2) {
			// 0x000-0x900 are miscellaneous to health, 0x1F00 and the reserved ones uncategorized
			int word = major >> 8;
			// 0x200 >> 8 is 2, which selects languageStrings[36]; 0x1F00 >> 8 is 31, which is
			// capped at 10 and selects [44].
			if (word > 9) word = 10;
			line.append(", " + midlet.languageStrings[34 + word]);
		}if (size >= 3) {
			// service class bits 13 and 16-23
			int services = deviceClass.getServiceClasses();
			for (int I = 0; I <= 8; I++) {
				// I = 0 tests bit 13 and I = 1 to 8 test bits 16 to 23, so bit 20 (I = 5) selects
				// languageStrings[55].
				int bit = (I == 0) ? 13 : 15 + I;
				if ((services & (1 << bit)) != 0) line.append(", " + midlet.languageStrings[50 + I]);
			}
		}midlet.resultForm.append(line.toString() + "\n");
		midlet.writeText(line.toString());
		// The file gets the same text as the form, ended by <br> in HTML or by CR LF in text.
		if (midlet.htmlFormat) {
			midlet.writeText("<br>");
		} else {
			midlet.writeByte(13);
			midlet.writeByte(10);
		}showStatus(midlet.languageStrings[29]);
	}

	public void inquiryCompleted(int discType) {
		// a search that finish() cancelled ends here
		if (discType == INQUIRY_TERMINATED) return;
		String count = roundCount + " " + midlet.languageStrings[33];
		// For example "12:00:01 Round 2: 1 Devices".
		midlet.historyList.append(time() + " " + midlet.languageStrings[30] + " " + round + ": " + count, null);
		if (midlet.optionOneSet) midlet.addMenuEvent(midlet.languageStrings[30] + " " + round, count, null);
		if (discType == INQUIRY_ERROR) {
			showStatus(midlet.languageStrings[32]);
		} else if (rounds == 0 || round < rounds) {
			try {
				nextRound();
			} catch (Exception e) {
				showStatus(midlet.languageStrings[32]);
			}
		} else showStatus(midlet.languageStrings[31]);
	}

	/**
	 * Only device inquiry is ever started, so these listener methods have nothing to do.
	 */
	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {}

	public void serviceSearchCompleted(int transID, int respCode) {}
}
