public final class DeviceCode {
	
   /**
    * Builds the code from type, platform, the first IMEI property found, and the three extra
    * values, joined with '~' and then encoded.
    */
   public static String buildCode(String type, String qq, String ww, String ee){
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
      }String K = type+"~"+System.getProperty("microedition.platform")+"~"+imei+"~"+qq+"~"+ww+"~"+ee;
      return encodeString(K);
  }

  /**
   * Replaces each occurrence of C2 in C1 with C3, but always skips exactly two characters, so C2
   * must be two characters long.
   */
  private static String replaceToken(String C1,String C2,String C3){
      String d1 = C1; String d2 = C2; String d3 = C3;
      while(d1.indexOf(d2) != -1){
       if(d1.indexOf(d2) != 0){
          d1 = d1.substring(0,d1.indexOf(d2))+d3+d1.substring(d1.indexOf(d2)+2);
       }else{
          d1 = d3+d1.substring(d1.indexOf(d2)+2);
       }
      }return d1;
 }

  /**
   * Each char becomes its code as three decimal digits: '~' (126) gives "126" and 'A' (65) gives
   * "065".
   */
  private static String encodeString(String text){
      String encode = "";
      for(int I = 0;I<=text.length()-1;I++){
          int heh = (int)text.charAt(I);
          encode += padNumber(""+heh);
      }encode = substituteLetters(encode);
      return encode;
 }

 /**
  * Slots 0-25 hold a-z and slots 24-49 hold A-Z, so 'A' and 'B' overwrite 'y' and 'z'; then every
  * two-digit index "00".."49" in the digit string is replaced by its letter, from left to right.
  */
 private static String substituteLetters(String encode){
      String letters[] = new String[50];
      String f1 = encode;
      for (int i = 97; i <= 122; ++i) {
        letters[i - 97] = "" + (char) i;
      }for (int i = 65; i <= 90; ++i) {
        letters[i - 41] = "" + (char) i;
      }for (int I=0;I<=letters.length-1;I++){
        f1 = replaceToken(f1,padNumber(""+I).substring(1),letters[I]);
    }return f1;
 }

 private static String padNumber(String number){
      String dd = number;
      if(dd.length() == 1){
          dd = "00"+dd;
      }else if(dd.length() == 2){
          dd = "0"+dd;
      }return dd;
 }
}
