import java.io.InputStream;

public final class LanguageLoader {

	static String[] loadStrings(int index, start midlet){
		try{
			// Language files are resources named by one lowercase letter, 'a' plus the index;
			// index 0 opens "/lang/a", and -49 maps to '0'.
			InputStream input = midlet.getClass().getResourceAsStream("/lang/"+(char)(index+97));
			java.util.Vector lines = new java.util.Vector();
			int next = 0;
			String text = "";
			while(next != -1){
			   // A CR byte ends a line and the byte after it is skipped unread, so lines must end
			   // in CRLF; read() returning -1 ends the loop and is not appended.
			   if((next = input.read()) != 13){
				if(next != -1) text += (char)next;
			   }else{
				input.read();
				lines.addElement(text); text = "";
			   }
			}lines.addElement(text);
			try{input.close();}catch(Exception e){}
			String[] strings = new String[lines.size()];
			// Each line is read byte by byte into chars, then those chars are turned back into
			// bytes and decoded as UTF-8; if decoding throws, the raw line is kept.
			for(int i =0;i<=strings.length-1;i++){
			   strings[i] = (String)lines.elementAt(i);
			   // the file starts with a 3-byte header
			   if(i == 0) strings[0] = strings[0].substring(3);
			   try{strings[i] = Utf8Decoder.decodeUtf8(strings[i].getBytes(), 0, strings[i].length());}catch(Exception e){}
			}return strings;
		}catch(Exception e){return null;}
	}
}
