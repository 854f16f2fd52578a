/*
 * Holds one raw table line whose "|"-separated tokens are the key followed by its variants.
 */
package app.ui2;

import java.util.StringTokenizer;

class TranslationEntry {
	private String text;
	private StringTokenizer st;
	final TranslationTable owner;
	public TranslationEntry(TranslationTable table, String line){
		owner=table;
		text=null;
		st=null;
		text=line;
	}
	/**
	 * Returns the trimmed token at 1-based position vIndex, or the first token when there are too
	 * few. For example, "Datei|File" gives "File" for vIndex 2 and "Datei" for vIndex 3.
	 */
	public String getVariant(int vIndex){
		String currentString="unknown";
		st=null;
		st=new StringTokenizer(text,"|");
		String first=null;
		int count=0;
		while(st.hasMoreTokens()){
			count++;
			currentString=st.nextToken().trim();
			if(first==null){
				first=currentString;
			}
			if(vIndex==count){
				break;
			}
		}
		if(count<vIndex){
			return first;
		}
		return currentString;
	}
}
