/**
 * Builds a code from device data. It takes the first IMEI system property found, trying three
 * vendor keys and then a generic key, and joins it with the platform name and three caller strings
 * using '~'. It then writes each char as its decimal value padded to three digits and replaces
 * two-digit runs with letters.
 */
public final class DeviceCode {
	
   public static String buildCode(String type, String extra1, String extra2, String extra3){
      String[] phones = {"sonyericsson","nokia.mid","siemens",""};
      String imei = ""; String ime = "";
      for(int I = 0;I<=phones.length-1;I++){
       try{
        if(!phones[I].equals("")){
           ime = ""+System.getProperty("com."+phones[I]+".imei");
        }else{
           ime = ""+System.getProperty("phone.imei");
        }if(!ime.equals("null")){
           imei = ime;
           break;
        }
       }catch(Exception e){}
      }String joined = type+"~"+System.getProperty("microedition.platform")+"~"+imei+"~"+extra1+"~"+extra2+"~"+extra3;
      return encodeString(joined);
  }

  /**
   * Replaces each occurrence of token in text with replacement, but always skips exactly two
   * characters, so token must be two characters long.
   */
  private static String replaceToken(String text,String token,String replacement){
      while(text.indexOf(token) != -1){
       if(text.indexOf(token) != 0){
          // Each pass searches again from the start; letters contain no digits, so the loop ends
          // once no token is left.
          text = text.substring(0,text.indexOf(token))+replacement+text.substring(text.indexOf(token)+2);
       }else{
          text = replacement+text.substring(text.indexOf(token)+2);
       }
      }return text;
 }

  private static String encodeString(String text){
      String encode = "";
      for(int I = 0;I<=text.length()-1;I++){
          int code = text.charAt(I);
          // For example, 'A' (65) becomes "065", while 'z' (122) stays "122".
          encode += padNumber(""+code);
      }encode = substituteLetters(encode);
      return encode;
 }

 private static String substituteLetters(String encode){
      String letters[] = new String[50];
      for (int i = 97; i <= 122; ++i) {
        letters[i - 97] = "" + (char) i;
      }for (int i = 65; i <= 90; ++i) {
        letters[i - 41] = "" + (char) i;
      }for (int I=0;I<=letters.length-1;I++){
        encode = replaceToken(encode,padNumber(""+I).substring(1),letters[I]);
    }return encode;
 }

 private static String padNumber(String number){
      if(number.length() == 1){
          // Numbers of three or more digits come back unchanged.
          number = "00"+number;
      }else if(number.length() == 2){
          number = "0"+number;
      }return number;
 }
}
