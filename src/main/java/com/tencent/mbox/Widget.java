/*
 * Abstract base for drawable page items: each holds a kind byte, a row, a position, a clip size
 * and whether it can be selected, while static fields hold page offsets and colours shared by
 * every widget; subclasses supply paint.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{

	public static final String[] tagNames =
	{ "a", "input", "button", "cache", "br", "img", "tab", "return", "partline",
			"blank", "redirect", "struct" };

	public boolean selectable;

	public int linkIndex;

	public int row;

	public byte kind;

	public int clipHeight;

	public int clipWidth;

	public int x;

	public int y;

	public static int contentTop = 0;

	public static int pageTop;

	public int drawX;

	public int drawY;

	public static int colorDark = 0x00BFDFF8;

	public static int colorLight = 0xFDC689;

	public static int colorMid = 0x86B9E6;

	public static int colorShadow = 0x000D3558;

	public static int colorHighlight = 0xF7640A;

	public static int colorPanel = 0xB2D1ED;

	public static int colorText = 0x78D1FF;

	public static int colorTitle = 0x155183;

	public static int colorLink = 0x155183;

	public static int colorAccent = 0x8DD4FF;

	public static int colorWhite = 0xFFFFFF;

	public static int colorBlue = 0x0000FF;

	public Widget(byte kind, int row, int elementIndex, boolean selectable,
			int linkIndex)
	{
		this.kind = kind;
		this.row = row;
		this.selectable = selectable;
		// Items that are not selectable always get linkIndex -1, whatever index was passed.
		if (this.selectable)
		{
			this.linkIndex = linkIndex;
		}
		else
		{
			this.linkIndex = -1;
		}
	}

	final public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		clipWidth = width;
		clipHeight = height;
	}

	/**
	 * Unlike setBounds, leaves clipWidth and clipHeight as they were.
	 */
	final public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public abstract void paint(Graphics g);
}
