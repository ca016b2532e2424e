/*
 * Scans a markup string one character at a time with a state machine and collects one
 * MarkupElement per tag, holding the tag name and the attributes read between the angle brackets.
 * Callers run parse, then read the results through size and getElement by index. Text between
 * tags, '<?' blocks and '<!' blocks are skipped, so only names and attributes are kept. The
 * element list is never cleared, so each parse call appends to what earlier calls collected.
 */
package com.tencent.mbox;

import java.util.Vector;

public final class MarkupParser
{
	private Vector elements;

	private volatile boolean parsed = false;

	/**
	 * Becomes true when parse runs a second time on the same instance; parsed marks the first run.
	 */
	private volatile boolean reparsed = false;

	public MarkupParser()
	{
		elements = new Vector(30);
	}

	final public int size()
	{
		return elements.size();
	}

	final public MarkupElement getElement(int index)
	{
		return (MarkupElement) elements.elementAt(index);
	}

	/**
	 * States: 0 text, 1 just after '<', 2 tag name, 3 between attributes, 4 attribute name, 5
	 * unquoted value, 6 quoted value, 7 finish element, 8 skip a '<?' block, 9 '<!' block, 10
	 * inside a comment. Setting state and then doing i-- makes the loop read the same character
	 * again in the new state.
	 */
	public final void parse(String xmlString)
	{
		if (xmlString == null)
		{
			return;
		}

		char[] rawChars = xmlString.toCharArray();

		StringBuffer buffer = new StringBuffer();

		MarkupElement currElement = new MarkupElement(this);

		MarkupAttribute currAttr = null;

		char quoteChar = 0;

		boolean commentWellForm = true;

		int state = 0;

		if (parsed)
		{
			reparsed = true;
		}
		parsed = true;

		for (int i = 0; i < rawChars.length; i++)
		{
			switch (state)
			{

				// Text is gathered here but wiped when the next '<' arrives, so character data
				// never reaches an element.
				case 0:
					switch (rawChars[i])
					{
						case '<':
						{
							state = 1;
							if (buffer.length() > 0)
								buffer.delete(0, buffer.length());
							continue;
						}
						default:
						{
							buffer.append(rawChars[i]);
						}
					}
					continue;

				case 1:
					// A tag name must start with an ASCII letter, ':', '_' or a listed Unicode
					// range; other characters except '!', '>' and '?' are skipped, so in </a> the
					// '/' is dropped and the closing tag becomes another element named a.
					if ((rawChars[i] >= 'a' && rawChars[i] <= 'z')
							|| (rawChars[i] >= 'A' && rawChars[i] <= 'Z')
							|| (rawChars[i] == ':')
							|| (rawChars[i] == '_')
							|| (rawChars[i] >= 0xC0 && rawChars[i] <= 0xD6)
							|| (rawChars[i] >= 0xD8 && rawChars[i] <= 0xF6)
							|| (rawChars[i] >= 0xF8 && rawChars[i] <= 0xFF)
							|| (rawChars[i] >= 0x370 && rawChars[i] <= 0x37D)
							|| (rawChars[i] >= 0x37F && rawChars[i] <= 0x1FFF)
							|| (rawChars[i] >= 0x200C && rawChars[i] <= 0x200D)
							|| (rawChars[i] >= 0x2070 && rawChars[i] <= 0x218F)
							|| (rawChars[i] >= 0x2C00 && rawChars[i] <= 0x2FEF)
							|| (rawChars[i] >= 0x3001 && rawChars[i] <= 0xD7FF)
							|| (rawChars[i] >= 0xF900 && rawChars[i] <= 0xFDCF)
							|| (rawChars[i] >= 0xFDF0 && rawChars[i] <= 0xFFFD))
					{
						state = 2;
						i--;
						break;
					}
					else
						switch (rawChars[i])
						{
							case '!':
								state = 9;
								break;
							case '>':
								state = 7;
								i--;
								break;
							case '?':
								state = 8;
								break;
						}
					break;

				case 2:
					switch (rawChars[i])
					{
						// A '/' is never added to the name, whether or not '>' follows; in <br/>
						// the name is br and the '>' then ends the tag.
						case '/':
							if ((rawChars.length > i + 1)
									&& (rawChars[i + 1] == '>'))
								break;
							else
								continue;
						case ' ':
						case '\t':
						case '\r':
						case '\n':
						{
							state = 3;
							if (buffer.length() > 0)
							{
								currElement.name = buffer.toString();
								buffer.delete(0, buffer.length());
							}
							continue;
						}
						case '>':
							state = 7;
							currElement.name = buffer.toString();
							buffer.delete(0, buffer.length());
							i--;
							break;
						default:
						{
							buffer.append(rawChars[i]);
						}
					}
					break;

				case 3:
					if ((rawChars[i] >= 'a' && rawChars[i] <= 'z')
							|| (rawChars[i] >= 'A' && rawChars[i] <= 'Z')
							|| (rawChars[i] == ':')
							|| (rawChars[i] == '_')
							|| (rawChars[i] >= 0xC0 && rawChars[i] <= 0xD6)
							|| (rawChars[i] >= 0xD8 && rawChars[i] <= 0xF6)
							|| (rawChars[i] >= 0xF8 && rawChars[i] <= 0xFF)
							|| (rawChars[i] >= 0x370 && rawChars[i] <= 0x37D)
							|| (rawChars[i] >= 0x37F && rawChars[i] <= 0x1FFF)
							|| (rawChars[i] >= 0x200C && rawChars[i] <= 0x200D)
							|| (rawChars[i] >= 0x2070 && rawChars[i] <= 0x218F)
							|| (rawChars[i] >= 0x2C00 && rawChars[i] <= 0x2FEF)
							|| (rawChars[i] >= 0x3001 && rawChars[i] <= 0xD7FF)
							|| (rawChars[i] >= 0xF900 && rawChars[i] <= 0xFDCF)
							|| (rawChars[i] >= 0xFDF0 && rawChars[i] <= 0xFFFD))
					{
						state = 4;
						i--;
						break;
					}
					else
						switch (rawChars[i])
						{
							case '/':
								if ((rawChars.length > i + 1)
										&& (rawChars[i + 1] == '>'))
									break;
								else
									continue;
							case '>':
								state = 7;
								i--;
								break;
						}
					break;

				case 4:
					switch (rawChars[i])
					{
						case '=':
						{
							state = 5;
							if (buffer.length() > 0)
							{
								currAttr = new MarkupAttribute(this, buffer
										.toString());
								buffer.delete(0, buffer.length());
							}
							continue;
						}
						// A name followed by whitespace, '/' or '>' is stored as an attribute with
						// no value, and that character is read again in state 3.
						case ' ':
						case '\t':
						case '\r':
						case '\n':
						case '/':
						case '>':
						{
							state = 3;
							currElement.addAttribute(new MarkupAttribute(this, buffer
									.toString()));
							buffer.delete(0, buffer.length());
							i--;
							continue;
						}
						default:
						{
							buffer.append(rawChars[i]);
						}
					}
					break;

				// An unquoted value runs until '>' and takes spaces with it: <a b=c d=e> gives
				// attribute b the value "c d=e".
				case 5:
					switch (rawChars[i])
					{
						case '/':
							if ((rawChars.length > i + 1)
									&& (rawChars[i + 1] == '>'))
								break;
							buffer.append(rawChars[i]);
							continue;
						case '\'':
						case '"':
						{
							quoteChar = rawChars[i];
							state = 6;
							continue;
						}
						case '>':
							state = 7;
							if (buffer.length() > 0)
							{
								currAttr.setValue(buffer.toString());
								buffer.delete(0, buffer.length());
							}
							currElement.addAttribute(currAttr);
							i--;
							break;
						default:
						{
							buffer.append(rawChars[i]);
						}
					}
					break;

				// Only the quote kind that opened the value closes it, so the other kind may
				// appear inside; an empty pair stores an empty string.
				case 6:
					if (rawChars[i] == quoteChar)
					{
						state = 3;
						if (buffer.length() > 0)
						{
							currAttr.setValue(buffer.toString());
							buffer.delete(0, buffer.length());
						}
						else
						{
							currAttr.setValue("");
						}
						currElement.addAttribute(currAttr);
					}
					else
					{
						buffer.append(rawChars[i]);
					}
					break;

				// Entered with the '>' read again; elements named tml are not kept. The extra i--
				// lets state 0 read the '>' once more, where it only lands in the text buffer.
				case 7:
					if (!currElement.name.equals("tml"))
						elements.addElement(currElement);
					currElement = new MarkupElement(this);
					state = 0;
					i--;
					break;

				case 8:
					if (rawChars[i] == '>')
					{
						state = 0;
					}
					break;

				// A '--' opens a comment only if no other character came after '<!', so <!DOCTYPE
				// x -- y> is skipped to its first '>' as a plain declaration.
				case 9:
					if (rawChars[i] == '>')
					{
						state = 0;
						commentWellForm = true;
					}
					else if ((rawChars[i] == '-')
							&& (rawChars.length > (i + 1))
							&& (rawChars[i + 1] == '-') && commentWellForm)
					{
						state = 10;
						commentWellForm = true;
						i++;
					}
					else
					{
						commentWellForm = false;
					}
					break;

				// A comment ends at '-->'; i += 2 plus the loop step moves past the '>'. A comment
				// with no end swallows the rest of the input.
				case 10:
					if ((rawChars[i] == '-') && (rawChars.length > (i + 2))
							&& (rawChars[i + 1] == '-')
							&& (rawChars[i + 2] == '>'))
					{
						state = 0;
						i += 2;
					}
					break;
			}

		}

	}

}
