package app.ui2;

import app.MainApp;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class LicenseUtil
{
  
  public static String[] fetchVersionInfo()
  {
  	String[] versionInfo = new String[2];
  	versionInfo[0] = "NN";
  	HttpURLConnection conn = null;
  	BufferedReader br = null;
  	
    try
    {
      URL url = null; // url to download version information text
      if(MainApp.isLimitedEdition)
	      url = new URL("https://www.agency-docs.example/dms/d/a/workspace/SpacesStore/d88734fd-be53-4b96-86c4-9ebd7750abed/VersionModificationInfo.txt");
      else 
  	    url = new URL("http://www.version-info.example/Downloads/Version7Info.txt");
      conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET"); // HTTP GET command
			conn.setReadTimeout(10000);
			conn.connect(); // make the connection
			
			// read the first two lines as version info strings
			InputStreamReader is = new InputStreamReader(conn.getInputStream());
		  br = new BufferedReader(is);
		  versionInfo[0] = br.readLine();
		  versionInfo[1] = br.readLine();
		  System.out.println(versionInfo[1]);
		  br.close();
    }
    catch(Exception e)
    { // report the failure and return the default values
    	System.out.println("Unable to connect");
    	System.out.println(e);
    }	
    finally
    {
      try { if(br != null) br.close(); } catch(Exception e) {}
      if(conn != null) conn.disconnect();
    }

    return versionInfo;
  }
  
  private static Long parseTimestamp(final String txt)
  {
  	try
  	{
  		Long timestamp = Long.parseLong(txt);
  		return timestamp;
  	}
  	catch(NumberFormatException e)
  	{
    	return new Long(-1L);
  	}
  }
  
  public static String computeChecksum()
  {	// implement a rudimentary checksum function
  	String retValue = "";
  	byte[] bytes = MainApp.activationKey.getBytes(); // each character is 8 bits
  	long digitSum = 0L;
  	int p = 0;
  	for (p = 0; p < bytes.length; p++)
  	{
   		digitSum += (long)(bytes[p]);
  	}
  	
  	while (digitSum < 1000) // enforce minimum sum value
  	{	digitSum = digitSum + digitSum;
  	}
  	long base = digitSum / 2L;
  	long sum = 0L;
  	p = 0;
  	while (sum < 30000000L && p < bytes.length) // enforce max sum value
   	{	sum = sum + ((long)(bytes[p])) * base;
   		p++;
  	}
  	
  	String result = Long.toString(sum);
  	byte[] tempBytes = result.getBytes();
  	
  	// replace each '0' digit by '1'
  	for(int k = tempBytes.length - 1; k >= 0; k--)
  	{	if(tempBytes[k] == '0')
  		tempBytes[k]++;
  	}

  	result = new String(tempBytes);
  	while (result.length() < 6)
  	{	result = result + "5"; // pad with non-zero value
  	}
  	
  	// use only last six digits
  	int len = result.length();
  	if(len > 6)
  	{   result = result.substring(len - 6, len);
  	}
 
  	return result;
  }
  
  
  public static String getLicenseType()
  {
  	String outcome = MainApp.readActivationKey(); // obtain the activation key as a string
  	
  	if (outcome == null) return "-";
  	if (outcome.compareToIgnoreCase("") == 0) return "-";
  	
  	String key = MainApp.decryptValue(outcome);
  	String[] parsed = splitLicense(key); // split license data into a string array
  	if(parsed.length < 3) return "-"; // avoid array bounds exception
  	return parsed[2];
  }
    	
  public static long getRemainingDays()
  {
	  long retValue = -1L;
	  Long expiration = null;
	  long ONE_DAY_MILLIS = 86400000L;
	  
	  if(MainApp.isReaderEdition) return 1L; // reader edition always reports one day
  	  
  	  String outcome = MainApp.readActivationKey(); // obtain the activation key as a string
  	
      if(outcome == null) return retValue;
    	
  	  String checksum = "";
  	  String timeStamp = "";
  	  String userName = "";
  	  String type = "";
  	
  	  try
      {	
      	if(outcome.length() < 8) return retValue; // not a valid key
  	  	String key = MainApp.decryptValue(outcome);
  	  	String[] parsed = splitLicense(key); // split license data into a string array
  	  	checksum = parsed[0];
      	timeStamp = parsed[1];
      	userName = parsed[2];
      	if(parsed.length > 3) type = parsed[3];
      }
      catch(Exception e)
      {	return retValue; // malformed key
      }
  	
  	String c = computeChecksum();
  	
      if(checksum.toString().compareTo(c) != 0) 
  	  { return retValue;
  	  }
  	
  	  if(userName.toString().compareTo(MainApp.readUserName()) != 0) 
  	  { return retValue;
  	  }
  	
  	  if(type.compareToIgnoreCase("ul") == 0) return 12000L; // licence type "ul" gets a fixed large value
  	
  	  long now = System.currentTimeMillis(); // this is the current time
  	  expiration = parseTimestamp(timeStamp); // convert string into a long value
  	  long delta = expiration.longValue() - now; // delta is negative beyond the expiration date
  	  retValue = ((long)(delta / ONE_DAY_MILLIS)); // divide by milliseconds per day
  	  if(retValue < 1L) return -1L; // if the license has expired or is about to expire
  	  return retValue;
  }

  private static String[] splitLicense(final String txt)
  { // input consists of comma separated values in string format
	  String entry = txt;
	  if(entry == null) entry = "-1,-1,null";
	  String[] retValue = entry.split(",");
	  return retValue;
  }
  
  public static void saveLicense(final String userName, final String activationKey)
  {
  	String filename = "";
  	if(!MainApp.isReaderEdition)
	  filename = "SubsurfaceViewer_8_0_MX.lini";
  	else 
  		filename = "SubsurfaceViewer_8_0.lini";
  	
  	try
    {
    	filename = MainApp.getSettingsDir()+ filename;
      PrintWriter outp = new PrintWriter(new BufferedWriter(new FileWriter(filename))); // write preferences file
      outp.println("UserName="+userName);
      outp.println("ActivationKey="+activationKey);
      outp.close();
    }
    catch(Exception e)
    {
      MainApp.showWarning(MainApp.localize("Lizenz kann nicht in Datei gespeichert werden"),MainApp.localize("SubsurfaceViewer 7"));
    }
  }
}
