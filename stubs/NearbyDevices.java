/*
 * Stand-in for the Bluetooth devices near the phone: makes one discoverable device on BlueCove's
 * emulated radio for each "<address>.deviceName" in bluecove.emulator.properties (the file named by
 * the system property of that name), and starts the emulator's server (bluecove.emu.rmiRegistry)
 * that the MIDlet's JVM joins. It runs until it is stopped.
 */
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import com.intel.bluetooth.BlueCoveImpl;

public class NearbyDevices {

	public static void main(String[] args) throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistry", "true");
		Properties devices = new Properties();
		FileInputStream in = new FileInputStream(System.getProperty("bluecove.emulator.properties"));
		devices.load(in);
		in.close();
		for (Enumeration keys = devices.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (!key.endsWith(".deviceName")) continue;
			// each device has a stack of its own, named by its address in the file
			BlueCoveImpl.useThreadLocalBluetoothStack();
			BlueCoveImpl.setConfigProperty("bluecove.deviceAddress", key.substring(0, key.indexOf('.')));
			LocalDevice device = LocalDevice.getLocalDevice();
			device.setDiscoverable(DiscoveryAgent.GIAC);
			System.out.println("device nearby: " + device.getBluetoothAddress() + " " + device.getFriendlyName());
			BlueCoveImpl.releaseThreadBluetoothStack();
		}
		System.out.println("devices nearby ready");
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}
}
