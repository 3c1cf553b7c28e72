/*
 * Keeps settings in memory as "key\0value" strings loaded from the "reg_data" store. With autoSave
 * set, each setString writes the whole list back.
 */
import java.util.Vector;

public final class Settings {

	Vector records;
	boolean autoSave;
	boolean closed=false;

	public Settings(boolean autoSave) {
		records = RecordStoreUtil.loadList("reg_data");
		this.autoSave = autoSave;
	}

	private int indexOfKey(String aKey) {
		// Appending the separator stops key "a" from matching an entry stored for "ab".
		aKey = aKey + '\0';
		String valueString = null;
		for (int i = 0; i <= records.size() - 1; i++) {
			valueString = (String) records.elementAt(i);
			if (valueString.startsWith(aKey))
				return i;
		}
		return -1;
	}

	public final String getString(String key) {
		return getStringOrDefault(key, "");
	}

	public final String getStringOrDefault(String key, String defaultValue) {
		if (closed)
			return null;
		String value = null;
		int pair = indexOfKey(key);
		if (pair == -1)
			return defaultValue;
		else {
			value = (String) records.elementAt(pair);
			// Skips the key and its separator; for example, "la\03" gives "3".
			value = value.substring(key.length() + 1);
			return value;
		}
	}

	public final boolean setString(String key, String value) {
		if (closed)
			return false;
		int index = indexOfKey(key);
		String str = key + '\0' + value;
		if (index > -1) {
			records.setElementAt(str, index);
		} else records.addElement(str);
		if (autoSave)
			save();
		return true;
	}

	private void save() {
		RecordStoreUtil.saveList("reg_data", records);
	}
}
