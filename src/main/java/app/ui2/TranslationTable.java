/*
 * Loads a "|"-separated text file into a map from each line's trimmed first token to an entry for
 * that line, and translate picks a variant column for a key. Empty lines and lines starting with
 * "/" are skipped, and for a repeated key the first line wins. When the file cannot be opened the
 * map stays null, and every key is returned unchanged.
 */
package app.ui2;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TranslationTable {
	private final String separator="|";
	private Hashtable entries;
	private LineNumberReader in;
	private StringTokenizer st;
	public TranslationTable(String fName){
		String line=null;
		String key=null;
		String original=null;
		String translation=null;
		try {
			in=new LineNumberReader(new FileReader(fName));
			entries=new Hashtable();
			while(in.ready()){
				line=null;
				line=in.readLine();
				if(line!=null && line.length()>0 &&
						line.substring(0,1).compareToIgnoreCase("/")!=0){//line begins with / -> comment
					st=new StringTokenizer(line,separator);
					original="unknown";
					original=line;
					if(st.hasMoreTokens()){
						key=st.nextToken().trim();
						TranslationEntry entry=new TranslationEntry(this,original);
						if(key.length()>0){
							if(entries.get(key)==null){
								entries.put(key,entry);
							}
						}

					}
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
			System.out.println("File not found GUIText Datei");
		} catch (IOException e) {
			System.out.println("Fehler beim Lesen des GUIText-Files");
		} finally {
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	public void clear(){
	}
	public String translate(String keyString,int variant){
		if(entries==null){
			return keyString;
		}
		// Variant 1 is the key column itself, so it is returned without a lookup.
		if(variant==1){
			return keyString;
		}
		String key=null;
		TranslationEntry entry=null;
		key=null;
		key=keyString;
		// Only the lookup uses the trimmed key. When there is no entry, or the chosen variant is
		// empty, the key is returned exactly as passed in.
		entry=(TranslationEntry)entries.get(key.trim());
		if(entry!=null){
			key=entry.getVariant(variant).trim();
			if(key.length()==0){
				System.out.println("Not translated : \""+keyString+"\"");
				return keyString;
			}
		}else{
			System.out.println("Not translated \""+keyString+"\"");
			return keyString;
		}
		return key;
	}
}
