/*
 * Start-up tests, each run on a freshly cleared phone. They check the language list shown on first
 * start, that the chosen language is kept and relabels the screens, that every main-form setting
 * survives a restart after finishCommand, the help form's items, and the error form shown when the
 * rounds field is empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest extends MidletHarness {

	@Test
	public void firstStartShowsTheLanguageList() throws Exception {
		startMidlet();
		waitFor(() -> current() == midlet.languageList);
		// German is at index 0 and English at 1; startInEnglish relies on that order.
		assertEquals(2, midlet.languageList.size());
		assertEquals("Deutsch", midlet.languageList.getString(0));
		assertEquals("English", midlet.languageList.getString(1));
	}

	@Test
	public void chosenLanguageRebuildsTheScreensAndIsKept() throws Exception {
		startInEnglish();
		assertEquals("Bluetooth discovery", midlet.mainForm.getTitle());
		assertEquals("Rounds (0 = no end)", midlet.numberField.getLabel());
		assertEquals("Save to file", midlet.fileOption.getString(0));
		// The saved language means the second start skips the list and shows the main form.
		startMidlet();
		waitFor(() -> current() == midlet.mainForm);
		assertEquals("Bluetooth discovery", midlet.mainForm.getTitle());
		// Deutsch, with its umlauts decoded
		choose(midlet.languageCommand);
		waitFor(() -> current() == midlet.languageList);
		midlet.languageList.setSelectedIndex(0, true);
		choose(midlet.startCommand);
		waitFor(() -> current() == midlet.mainForm);
		assertEquals("Geräte", midlet.deviceChoice.getLabel());
		assertEquals("Zurück", midlet.returnCommand.getLabel());
	}

	@Test
	public void settingsAreKept() throws Exception {
		startInEnglish();
		midlet.numberField.setString("3");
		midlet.fileOption.setSelectedIndex(0, false);
		midlet.addressField.setString("c:/other/list");
		midlet.fileNumberField.setString("7");
		midlet.formatChoice.setSelectedIndex(0, true);
		midlet.deviceChoice.setSelectedIndex(1, true);
		midlet.sizeChoice.setSelectedIndex(3, true);
		midlet.optionOne.setSelectedIndex(0, true);
		midlet.optionTwo.setSelectedIndex(0, false);
		// finishCommand saves the settings, and the next start reads them back.
		choose(midlet.finishCommand);
		startMidlet();
		waitFor(() -> current() == midlet.mainForm);
		assertEquals("3", midlet.numberField.getString());
		assertFalse(midlet.fileOption.isSelected(0));
		assertEquals("c:/other/list", midlet.addressField.getString());
		assertEquals("7", midlet.fileNumberField.getString());
		assertEquals(0, midlet.formatChoice.getSelectedIndex());
		assertEquals(1, midlet.deviceChoice.getSelectedIndex());
		assertEquals(3, midlet.sizeChoice.getSelectedIndex());
		assertTrue(midlet.optionOne.isSelected(0));
		assertFalse(midlet.optionTwo.isSelected(0));
	}

	@Test
	public void helpShowsAboutHomepageAndVersion() throws Exception {
		startInEnglish();
		choose(midlet.helpCommand);
		waitFor(() -> current() == midlet.helpForm);
		String help = text(midlet.helpForm);
		assertTrue(help, help.contains("About|" + BluetoothDiscovery.aboutText));
		assertTrue(help, help.contains("Homepage|en.homepage.example"));
		assertTrue(help, help.contains("Version|V1.2"));
		// The help form holds five labelled text items.
		assertEquals(help, 5, help.split("\n").length);
		choose(midlet.returnCommand);
		waitFor(() -> current() == midlet.mainForm);
	}

	@Test
	public void emptyRoundsFieldShowsTheErrorForm() throws Exception {
		startInEnglish();
		midlet.numberField.setString("");
		choose(midlet.startCommand);
		// Any screen other than the main form counts, because the error form is a new Form.
		waitFor(() -> current() != midlet.mainForm);
		Form error = (Form) current();
		assertEquals("Error", error.getTitle());
		// Displayable has no public getCommands, so reflection is used to read it; the error form
		// is expected to offer only the close command.
		java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		assertEquals("[" + midlet.closeCommand + "]", commands.invoke(error).toString());
	}
}
