package app.ui2;

import profile.Layer;

import java.util.Vector;

import app.math.Crossing;

public class SceneNode
{
	private String name;
	private String title;
	private Vector children;
	private int depth=0;
	private Layer style;
	private Crossing group;
	private String description;
	private double weight;
	private int index;

	public SceneNode(Crossing group,Layer style,double weight)
	{
		this.group=group;
		this.style=style;
		this.weight=weight;
	}

	public Layer getStyle()
	{
		return style;
	}

	public Crossing getGroup()
	{
		return group;
	}

	public String getDescription()
	{
		return description;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index=index;
	}

	public String getName()
	{
		return name;
	}

	public float getWeight()
	{
		return (float)weight;
	}

	public Vector getChildren()
	{
		return children;
	}

	public int getDepth()
	{
		return depth;
	}

	public void setDescription(String description)
	{
		this.description=description;
	}

	public void setTitle(String title)
	{
		this.title=title;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public void setChildren(Vector children)
	{
		this.children=children;
	}
}
