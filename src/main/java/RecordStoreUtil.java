/*
 * Stores a list of strings as a single record in a named record store. saveList writes each
 * element with writeUTF into one buffer and puts it in record 1. loadList reads that record back
 * with readUTF until the data runs out.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

	public static void saveList(String name, Vector source) {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bu = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bu);
			store = RecordStore.openRecordStore(name, true);
			for (int i = 0; i <= source.size() - 1; ++i) {
			   out.writeUTF((String) source.elementAt(i));
			}byte buffer[] = bu.toByteArray();
			// The first save adds record 1 and later saves overwrite it, so the store holds one
			// record.
			if (store.getNumRecords() < 1) {
				store.addRecord(buffer, 0, buffer.length);
			} else store.setRecord(1, buffer, 0, buffer.length);
			store.closeRecordStore();
		} catch (Exception e) {
			try {store.closeRecordStore();} catch (Exception f) {}
		}
	}

	public static Vector loadList(String name) {
		Vector destination = new Vector();
		RecordStore store = null;
		try {
			ByteArrayOutputStream bu = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bu);
			store = null;
			store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			DataInputStream input = new DataInputStream(
					new ByteArrayInputStream(data));
			// The loop ends only through an exception, normally end of data. Elements read before
			// it stay in the result. A missing store gives an empty Vector.
			for (;;) {
				destination.addElement(input.readUTF());
			}
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception f) {}
		}
		return destination;
	}
}
