/*
 * Pairs a name fixed at construction with a value that may change; value starts null.
 */
package app.model;

class NamedValue
{
	private String name=null;	
	private String value=null;
	public NamedValue(String name)
	{
		this.name=name;
	}
	public String getValue()
	{
		return this.value;
	}
	public void setValue(String value)
	{
		this.value=value;
	}
}
