import java.io.InputStream;

public final class LanguageLoader {

	static String[] loadStrings(int I, start p){
		try{
			// Language files are resources named by one lowercase letter, 'a' plus the index;
			// index 0 opens "/lang/a", and -49 maps to '0'.
			InputStream bur = ((Object)p).getClass().getResourceAsStream("/lang/"+(char)(I+97));
			java.util.Vector NJ = new java.util.Vector();
			int TWII = 0;
			String text = "";
			while(TWII != -1){
			   // A CR byte ends a line and the byte after it is skipped unread, so lines must end
			   // in CRLF; read() returning -1 ends the loop and is not appended.
			   if((TWII = bur.read()) != 13){
				if(TWII != -1) text += ""+(char)(TWII);
			   }else{
				bur.read();
				NJ.addElement(text); text = "";
			   }
			}NJ.addElement(text);
			try{bur.close();}catch(Exception e){}
			String[] MUU = new String[NJ.size()];
			// Each line is read byte by byte into chars, then those chars are turned back into
			// bytes and decoded as UTF-8; if decoding throws, the raw line is kept.
			for(int I2 =0;I2<=MUU.length-1;I2++){
			   MUU[I2] = (String)NJ.elementAt(I2);
			   // the file starts with a 3-byte header
			   if(I2 == 0) MUU[0] = MUU[0].substring(3);
			   try{MUU[I2] = Utf8Decoder.decodeUtf8(MUU[I2].getBytes(), 0, MUU[I2].length());}catch(Exception e){}
			}return MUU;
		}catch(Exception e){return null;}
	}
}
