import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the phone would, in MicroEmulator's headless mode with a record store and
 * FileConnection under the test's own user.home, and the devices nearby from stubs/ on the
 * emulated radio; the tests drive it through its screens and commandAction.
 */
public abstract class MidletHarness {

	static final File home = new File(System.getProperty("user.home"));
	static final File files = new File(home, ".microemulator/filesystem/c:/other");
	static Process devices;

	start midlet;

	@BeforeClass
	public static void devicesNearby() throws Exception {
		// The nearby-devices process is started once per JVM and shared by every test class. The
		// shutdown hook ends it.
		if (devices != null) return;
		// target/stubs comes first so NearbyDevices is found. The file named by emulator.classpath
		// holds the rest of the path.
		String classpath = "target/stubs" + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get(System.getProperty("emulator.classpath")))).trim();
		devices = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
				"-Dbluecove.emulator.properties=" + System.getProperty("bluecove.emulator.properties"),
				"-Dbluecove.emu.rmiRegistryPort=" + System.getProperty("bluecove.emu.rmiRegistryPort"), "NearbyDevices")
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(devices::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(devices.getInputStream()));
		// If the process dies before the ready line, readLine returns null and the isAlive check
		// below fails.
		for (String line; (line = out.readLine()) != null && !line.equals("devices nearby ready");) {
			System.out.println(line);
		}
		assertTrue("devices nearby did not start", devices.isAlive());
	}

	@Before
	public void freshPhone() throws Exception {
		// Each test starts with no record store and no saved files. The files folder lies inside
		// the deleted tree, so it is made again.
		delete(new File(home, ".microemulator"));
		files.mkdirs();
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing folder, so both reach the single
		// delete.
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	/** Starts the MIDlet anew, as the phone does; what it saved stays. */
	start startMidlet() throws Exception {
		Headless.main(new String[] { "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--appclassloader", "system", "start" });
		midlet = (start) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Starts the MIDlet with English chosen from the language list: the main form is shown. */
	start startInEnglish() throws Exception {
		startMidlet();
		waitFor(() -> current() == midlet.languageList);
		// Index 1 is English, index 0 Deutsch.
		midlet.languageList.setSelectedIndex(1, true);
		choose(midlet.startCommand);
		waitFor(() -> current() == midlet.mainForm);
		return midlet;
	}

	Displayable current() {
		return midlet.display.getCurrent();
	}

	void choose(Command command) {
		midlet.commandAction(command, current());
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms and fails with "timed out" after 30 s.
		for (long end = System.currentTimeMillis() + 30000; !condition.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The texts of a form's items, one a line. */
	static String text(Form form) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				StringItem item = (StringItem) form.get(i);
				// One line per StringItem, as "label|text", e.g. "About|…".
				text.append(item.getLabel()).append('|').append(item.getText()).append('\n');
			}
		}
		return text.toString();
	}
}
