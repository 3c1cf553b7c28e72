/*
 * A MIDlet that builds a settings form in a loaded language and restores its values from Settings.
 * On the start command it can open a numbered text or HTML file, creates a BluetoothDiscovery for
 * a count taken from the form, and shows its items on a result form. startApp builds the UI once,
 * guarded by started; a language change clears started and runs it again. finish saves settings,
 * closes the HTML page and the file, cancels the inquiry and ends the MIDlet.
 */
import com.sonyericsson.ui.UIActivityMenu;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class start extends MIDlet implements CommandListener {

	Display display = Display.getDisplay(this);
	boolean started = false;
	String[] languageStrings;
	Form mainForm;
	Form resultForm;
	Form helpForm;
	/**
	 * Index i loads the resource "/lang/" followed by the char i+97, so 0 selects "a".
	 */
	int languageIndex;
	boolean optionTwoSet = false;
	List languageList;
	boolean optionOneSet;
	Command startCommand;
	Command finishCommand;
	Command hideCommand;
	Command closeCommand;
	Command helpCommand;
	Command returnCommand;
	Command historyCommand;
	Command languageCommand;
	ChoiceGroup optionOne;
	List historyList;
	/**
	 * Lets startApp, when called again on resume, choose between the result form and the main
	 * form.
	 */
	boolean resultsShown = false;
	/**
	 * Set on each run from format index 1; writeText and writeByte escape output only while it is
	 * true.
	 */
	boolean htmlFormat = false;
	ChoiceGroup optionTwo;
	ChoiceGroup fileOption;
	Settings settings;
	/**
	 * Keeps "00" until DeviceCode.buildCode succeeds; finish puts it into the closing link.
	 */
	String referralCode = "00";
	String version = "V1.2";
	TextField numberField;
	TextField addressField;
	TextField fileNumberField;
	ChoiceGroup deviceChoice;
	ChoiceGroup formatChoice;
	ChoiceGroup sizeChoice;
	FileConnection fileConnection;
	OutputStream outputStream;
	/**
	 * Created on each run; finish cancels its inquiry.
	 */
	BluetoothDiscovery discovery;

	protected void startApp() throws MIDletStateChangeException {
		// The first call, or a call after a language change, builds everything; later calls only
		// show the current screen again.
		if (!started) {
			int firstRun = 0;
			settings = new Settings(true);
			String lang = settings.getStringOrDefault("la", "-1"); // language
			languageIndex = -1;
			// parse the stored language index:
			try {
				languageIndex = Integer.parseInt(lang);
			} catch (Exception e) {}
			// A missing or unparsable "la" leaves -1, which marks a first run; the language list
			// is then shown instead of the main form.
			if (languageIndex == -1) {
				// select the default language:
				languageIndex = 0;
				firstRun = 1;
			}languageStrings = LanguageLoader.loadStrings(languageIndex, this); // init.
			// If the chosen language file cannot be read, language 0 is loaded instead.
			if (languageStrings == null) {
				// load the default language:
				languageIndex = 0;
				languageStrings = LanguageLoader.loadStrings(0, this);
			}try {
				// If a null title is rejected, an empty title is used.
				resultForm = new Form(null);
			} catch (Exception e) {
				resultForm = new Form("");
			} mainForm = new Form(languageStrings[1]);
			helpForm = new Form(languageStrings[2]);
			startCommand = new Command(languageStrings[3], Command.OK, 1);
			finishCommand = new Command(languageStrings[4], Command.BACK, 1);
			hideCommand = new Command(languageStrings[5], Command.BACK, 1);
			closeCommand = new Command(languageStrings[6], Command.ITEM, 1);
			helpCommand = new Command(languageStrings[7], Command.ITEM, 10);
			returnCommand = new Command(languageStrings[8], Command.BACK, 1);
			historyCommand = new Command(languageStrings[9], Command.ITEM, 1);
			languageCommand = new Command(languageStrings[48], Command.ITEM, 1);
			optionOne = new ChoiceGroup("", Choice.MULTIPLE);
			optionOne.append(languageStrings[49], null);
			fileOption = new ChoiceGroup("", Choice.MULTIPLE);
			fileOption.append(languageStrings[110], null);
			// Limited to two digits, so the count passed to BluetoothDiscovery ranges from 0 to
			// 99.
			numberField = new TextField(languageStrings[10], "0", 2, TextField.NUMERIC);
			addressField = new TextField(languageStrings[11], "c:/other/dev", 99, TextField.ANY);
			fileNumberField = new TextField(languageStrings[12], "1", 99, TextField.NUMERIC);
			String platform = ""; try{platform = System.getProperty("microedition.platform").toUpperCase();}catch(Exception e){}
			String[] deviceNames = new String[]{languageStrings[22],languageStrings[23],languageStrings[107]};
			String[] glyphModels = new String[]{"W800","W700","K750","D750"};
			// Matches model names as substrings of the upper-cased platform string. On the first
			// match it prefixes fixed chars to the first two device names. The K610 check below is
			// separate.
			for(int I=0;I<=glyphModels.length-1;I++){
				if(platform.indexOf(glyphModels[I]) != -1){
					deviceNames[0] = (char)59187 + deviceNames[0];
					deviceNames[1] = (char)59186 + deviceNames[1];
					break;
				}
			}if(platform.indexOf("K610") != -1){
				deviceNames[0] = (char)58748 + deviceNames[0];
				deviceNames[1] = (char)58770 + deviceNames[1];
			}deviceChoice = new ChoiceGroup(languageStrings[13], Choice.POPUP ,deviceNames ,new Image[]{null, null, null});
			Image formatIcon = null;
			try{
				// If image "/b" is missing, a 1x1 image is used, or null if that also fails.
				formatIcon = Image.createImage("/b");
			}catch(Exception e){
				try{formatIcon = Image.createImage(1,1);
				}catch(Exception f){formatIcon = null;}
			}formatChoice = new ChoiceGroup(languageStrings[14], Choice.POPUP, new String[]{languageStrings[24], languageStrings[25]},new Image[]{formatIcon, formatIcon});
			sizeChoice = new ChoiceGroup(languageStrings[15], Choice.POPUP,new String[]{languageStrings[16],languageStrings[17],languageStrings[18],languageStrings[109]}, new Image[]{null,null,null,null});
			optionTwo = new ChoiceGroup(languageStrings[15],Choice.MULTIPLE ,new String[]{languageStrings[108]},new Image[]{null});
			// Must run after every field and choice group above exists, because it sets their
			// values.
			restoreSettings();
			mainForm.append(numberField);
			mainForm.append(fileOption);
			mainForm.append(addressField);
			mainForm.append(fileNumberField);
			mainForm.append(formatChoice);
			mainForm.append(deviceChoice);
			mainForm.append(optionOne);
			mainForm.append(sizeChoice);
			mainForm.append(optionTwo);
			mainForm.addCommand(languageCommand);
			mainForm.addCommand(helpCommand);
			mainForm.addCommand(finishCommand);
			mainForm.addCommand(startCommand);
			historyList = new List(languageStrings[27], Choice.IMPLICIT);
			historyList.addCommand(returnCommand);
			try{helpForm.append(Image.createImage("/a"));}catch(Exception e){}
			helpForm.append("BT DISCOVER");
			helpForm.append(new StringItem(languageStrings[19],BluetoothDiscovery.aboutText));
			helpForm.append(new StringItem("100-200-300", " "));
			if(languageIndex==0)helpForm.append(new StringItem(languageStrings[20], "homepage.example"));
			else helpForm.append(new StringItem(languageStrings[20], "en.homepage.example"));
			helpForm.append(new StringItem(languageStrings[21], version));
			// The two extra rows appear only when string 111 is not empty.
			if(!languageStrings[111].equals("")){
				helpForm.append(new StringItem(languageStrings[111], " "+languageStrings[112]));
				helpForm.append(new StringItem(languageStrings[113], " "+languageStrings[114]));
			}helpForm.addCommand(returnCommand);
			resultForm.addCommand(closeCommand);
			resultForm.addCommand(hideCommand);
			resultForm.addCommand(historyCommand);
			// On a first run, languageCommand goes to commandAction, which opens the language
			// list.
			if (firstRun == 0) showScreen(mainForm); else commandAction(languageCommand, mainForm);
			started = true; return;
		}if (resultsShown) {
			showScreen(resultForm);
		} else showScreen(mainForm);
	}

	final boolean addMenuEvent(String a, String b, Image image) {
		try {
			// Fails with an exception when the vendor menu class is absent, so the method returns
			// false.
			Class.forName("com.sonyericsson.ui.UIActivityMenu");
			UIActivityMenu menu = UIActivityMenu.getInstance(this);
			menu.addEvent(a, b, null, image);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	final void restoreSettings() {
		String address  = settings.getString("adr");
		// An empty stored address keeps the field's default path.
		if (!address.equals("")) addressField.setString(address);
		String number = settings.getString("num");
		try{
			// Parsing and re-formatting drops any stored value that is not a whole number.
			numberField.setString(""+Integer.parseInt(number));
		}catch(Exception e){}
		// Holds one digit each for device, format and size. The default "210" picks device 2, HTML
		// format and size 0. A value of any other length is ignored.
		String field = settings.getStringOrDefault("sel", "210");
		if (field.length()==3) {
			try {
				deviceChoice.setSelectedIndex(Integer.parseInt(""+field.charAt(0)),true);
				formatChoice.setSelectedIndex(Integer.parseInt(""+field.charAt(1)),true);
				sizeChoice.setSelectedIndex(Integer.parseInt(""+field.charAt(2)),true);
			}catch (Exception e) {}
		}String filenumber = settings.getString("filenum");
		try {
			fileNumberField.setString(""+Integer.parseInt(filenumber));
		} catch (Exception e) {}
		String optionOneSetting = settings.getString("o1");
		// "o1" defaults to "", so it starts off; "o2" and "cfil" below default to "1", so they
		// start on.
		if (optionOneSetting.equals("1")) {
			try {
			optionOne.setSelectedIndex(0, true);
			}catch(Exception e){}
		}String optionTwoSetting = settings.getStringOrDefault("o2", "1");
		if (optionTwoSetting.equals("1")) {
			try {
			optionTwo.setSelectedIndex(0, true);
			}catch(Exception e){}
		}String createFile = settings.getStringOrDefault("cfil", "1");
		try {
			if(Integer.parseInt(createFile) == 1) fileOption.setSelectedIndex(0, true);
		}catch (Exception e) {}
	}

	final void saveSettings() {
		// Settings were built with autoSave, so each of these setString calls rewrites the record
		// store.
		settings.setString("la", languageIndex + "");
		settings.setString("adr", addressField.getString());
		settings.setString("num", numberField.getString());
		// Each group has at most four entries, so every index is one digit and the string stays
		// three long, as restoreSettings expects.
		settings.setString("sel", deviceChoice.getSelectedIndex() + ""
				+ formatChoice.getSelectedIndex() + ""
				+ sizeChoice.getSelectedIndex()); // only 3 digits (required ^^)
		settings.setString("filenum", fileNumberField.getString());
		boolean bools[] = new boolean[1];
		optionOne.getSelectedFlags(bools);
		int optionOneFlag = 0;
		if (bools[0]) {
			optionOneFlag = 1;
		}settings.setString("o1", optionOneFlag+"");
		
		// The same array is reused; getSelectedFlags overwrites element 0.
		optionTwo.getSelectedFlags(bools);
		int optionTwoFlag = 0;
		if (bools[0]) {
			optionTwoFlag = 1;
		}settings.setString("o2", optionTwoFlag+"");
		
		bools = new boolean[1];
		fileOption.getSelectedFlags(bools);
		int fileOptionFlag = 0;
		if(bools[0]){
			fileOptionFlag = 1;
		}settings.setString("cfil", fileOptionFlag+"");
	}

	final void showScreen(Displayable s) {
		display.setCurrent(s);
		// The listener is set each time, so whichever screen is shown sends its commands here.
		s.setCommandListener(this);
	}

	public final void finish() {
		saveSettings();
		// An index above 0 means HTML, so the page is closed with a link carrying referralCode,
		// using a host that depends on the language.
		if (formatChoice.getSelectedIndex() > 0) {
			try {
				if(languageIndex==0)writeText("<hr><a href='http://homepage.example/?ref="+referralCode+"&x=discover'>"+languageStrings[26]+"</a>");
				else writeText("<hr><a href='http://en.homepage.example/?ref="+referralCode+"&x=discover'>"+languageStrings[26]+"</a>");
				outputStream.flush();
				writeText("</body></html>");
				outputStream.flush();
			} catch (Exception e) {}
		}try {
			// Each step has its own try block so that one failure, such as a null stream when no
			// file was made, does not skip the rest.
			outputStream.close();
		} catch (Exception e) {}
		try {
			fileConnection.close();
		} catch (Exception e) {}
		try {
			discovery.discoveryAgent.cancelInquiry(discovery.listener);
		} catch (Exception e) {}
		try {
			// destroyApp does nothing here; notifyDestroyed ends the MIDlet.
			destroyApp(true);
			notifyDestroyed();
		} catch (Exception e) {}
	}

	/**
	 * Chars above 255 become numeric entities; for example U+20AC gives "&#8364;". Lower chars
	 * pass through unescaped.
	 */
	static String escapeHtml(String text) {
		String result = "";
		char ch = 0;
		for (int i = 0; i <= text.length() - 1; i++) {
			ch = text.charAt(i);
			// For example, 'é' (233) is kept as the raw char, while '€' becomes "&#8364;".
			if (ch <= 255)
				result = result + ch;
			else result = result + "&#" + ((int) ch) + ";";
		} return result;
	}

	final void writeText(String text) {
		try {
			// Text bytes come from the platform's default encoding. Any error, including a null
			// stream when no file exists, is ignored.
			if (!htmlFormat) {
				outputStream.write(text.getBytes());
			} else {
				outputStream.write(escapeHtml(text).getBytes());
			} outputStream.flush();
		} catch (Exception e) {}
	}

	final void writeByte(int byteCode) {
		try {
			// OutputStream.write(int) keeps only the low 8 bits, so in HTML mode larger values are
			// written as entities instead.
			if (!htmlFormat || byteCode <= 255) {
				outputStream.write(byteCode);
			} else writeText("&#" + byteCode + ";"); // html unicode
			outputStream.flush();
		} catch (Exception e) {}
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}

	public void commandAction(Command c, Displayable s) {
		// Order matters: finish and return are handled for every screen, then any other command on
		// historyList is ignored.
		if (c.equals(finishCommand)) {
			finish();
			return;
		}if (c.equals(returnCommand)) {
			// Return from history goes back to the results; return from help goes to the main
			// form.
			if (s.equals(historyList)) {
				showScreen(resultForm);
			} else showScreen(mainForm);
			return;
		}if (s.equals(historyList)) {
			return;
		}if (s.equals(languageList)) {
			started = false;
			languageIndex = languageList.getSelectedIndex();
			saveSettings();
			try {
				startApp();
			} catch (Exception e) {}
			// Cleared so that this branch stops matching once the list has been used.
			languageList = null;
			return;
		}if (c.equals(languageCommand)) {
			languageList = new List(languageStrings[48], Choice.IMPLICIT);
			// -49 + 97 = 48, which is the char '0', so language names are read from "/lang/0".
			String[] newLanguages = LanguageLoader.loadStrings(-49,this);
			if(newLanguages != null){
			   // The last line read is not added as a language.
			   for (int I = 0; I <= newLanguages.length-2 ; I++) {
			      languageList.append(newLanguages[I], null);
			   }try {
			     // A stored index beyond the list length throws, and that error is ignored.
			     languageList.setSelectedIndex(languageIndex, true);
			   }catch (Exception e) {}
			   languageList.addCommand(startCommand);
			   showScreen(languageList);
			}return;
		}if (c.equals(helpCommand)) {
			showScreen(helpForm);
			return;
		}if (c.equals(historyCommand)) {
			try {
				// Selects the newest entry; on an empty list the call fails and the failure is
				// ignored.
				historyList.setSelectedIndex(historyList.size() - 1, true);
			}catch(Exception e){}
			showScreen(historyList);
			return;
		}if (c.equals(closeCommand)) {
			finish();
			return;
		}if (s.equals(resultForm)){
			display.setCurrent(null);
			return;
		} resultsShown = true;
		saveSettings();
		boolean bools[] = new boolean[1];
		optionOne.getSelectedFlags(bools);
		optionOneSet = bools[0];
		
		optionTwo.getSelectedFlags(bools);
		optionTwoSet = bools[0];
		try {
		    String ext = null;
		    if (formatChoice.getSelectedIndex()==0) ext = ".txt";
		    else ext = ".htm";
		    // Both the extension and htmlFormat follow format index 1.
		    if (formatChoice.getSelectedIndex()==1) htmlFormat=true;
		    else htmlFormat=false;
		    String fileName = addressField.getString()+"_"+fileNumberField.getString();
		   try{
		    // Reads the value that saveSettings has just stored, so it matches the current
		    // checkbox.
		    String createFile = settings.getString("cfil");
		    if(createFile.equals("1")){
		       System.out.println("--cr.file");
	               // Throws ClassNotFoundException when the file API is absent; the catch below
	               // lets the run continue without a file.
	               Class.forName("javax.microedition.io.file.FileConnection");
	               fileConnection = (FileConnection)Connector.open("file:///"+fileName+ext,Connector.READ_WRITE);
                       // If the name already exists, "name(0)" to "name(999)" are tried and the
                       // first free one is created. If all 1000 exist, finish ends the app.
                       if (fileConnection.exists ()) {
                           fileConnection.close();
    	                   fileConnection = null;
	                       boolean success = false;
	                       // look for a free numbered file name
	                       for(int I=0;I<=999;I++){
		                   String query = fileName + "("+I+")" + ext;
		                   fileConnection = (FileConnection)Connector.open("file:///"+query,Connector.READ_WRITE);
		                   if(!fileConnection.exists()){
		                     success = true;
		                     fileConnection.create();
		                     break;
		                   }fileConnection.close();
		              }	if(!success){ finish(); return; }
                      }else fileConnection.create();
                      // When no file is made, outputStream stays null and later writes are
                      // silently ignored.
                      outputStream = fileConnection.openOutputStream();
		    }else System.out.println("--no.file");
		   }catch(ClassNotFoundException e){System.out.println("--no.class");}
		    if (formatChoice.getSelectedIndex()>0) {
		    	writeText("<html><head><title>"+languageStrings[28]+"</title>");
		    	writeText("<meta name='J2ME' content='_BT DISCOVER' />");
		    	writeText("<meta name='V' content='"+version+"' />");
		        writeText("</head><body bgcolor='#EEEEEE'>");
		        try{
		            outputStream.flush();
		        }catch(Exception e){}
		    }fileNumberField.setString("" + (Integer.parseInt(fileNumberField.getString()) + 1));
		    // An empty count field makes parseInt throw, which also leads to the error form.
		    discovery = new BluetoothDiscovery(this, Integer.parseInt(numberField.getString()));
		   try{
		        // If building the code fails, referralCode keeps its previous value.
		        referralCode = DeviceCode.buildCode("Discover "+version, discovery.getDeviceInfo(false), discovery.getDeviceInfo(true), "");
		        System.out.println(referralCode);
		   }catch(Exception e){}
		    // Items are only appended here, never removed.
		    for (int i = 0; i <= discovery.items.length - 1; i++) {
			   resultForm.append(discovery.items[i]);
		    }showScreen(resultForm);
		    } catch (Exception e) {
		    // Any exception from the run is shown as text on a form whose only command is close.
		    Form formException = new Form(languageStrings[47]);
		    formException.append(e+"");
		    formException.addCommand(closeCommand);
		    showScreen(formException);
		}
	}
}
