/*
 * Holds one command-line argument's definition (names, description, type, requirement) together
 * with its parsed state. setValue stores the raw string and, for the numeric types, also parses it
 * into the matching primitive field, which the typed getters then return. Boolean and char values
 * are instead derived from the raw string on each call. The present flag is kept apart from the
 * value and is set by the caller once the argument has been seen.
 */
package com.jalderia.ems.client.args4modules;

import com.jalderia.erfsa.util.Helper;

/**
 * This class represents an argument of the console module
 *
 */
public class Argument
{
	private String nameShort = "";
	private String nameLong = "";
	private String description = "";
	private ArgumentType type = ArgumentType.BOOLEAN;
	private ArgumentRequirement requirement = ArgumentRequirement.OPTIONAL;
	/**
	 * Set only through setPresent, never by setValue, so a value can be stored without the
	 * argument counting as present.
	 */
	private boolean present = false;
	private String value = null;
	private byte valueByte = 0;
	private short valueShort = 0;
	private int valueInt = 0;
	private long valueLong = 0;
	private float valueFloat = 0;
	private double valueDouble = 0;
	
	public String getNameShort()
	{
		return nameShort;
	}
	public String getNameLong()
	{
		return nameLong;
	}
	public String getDescription()
	{
		return description;
	}
	public ArgumentType getType()
	{
		return type;
	}
	public ArgumentRequirement getRequirement()
	{
		return requirement;
	}
	public boolean isPresent()
	{
		return present;
	}
	public void setPresent(boolean present)
	{
		this.present = present;
	}
	public String getValue() {
		return value;
	}
	public boolean getValueBoolean() {
		// Derived only from whether Helper.isStrEmpty reports the stored string empty; the text
		// itself is not otherwise read, so any stored text counts the same.
		return !Helper.isStrEmpty(value);
	}
	public char getValueChar() {
		if(Helper.isStrEmpty(value))
			return '\0';
		return value.charAt(0);
	}
	public byte getValueByte() {
		return valueByte;
	}
	public short getValueShort() {
		return valueShort;
	}
	public int getValueInt() {
		return valueInt;
	}
	public long getValueLong() {
		return valueLong;
	}
	public float getValueFloat() {
		return valueFloat;
	}
	public double getValueDouble() {
		return valueDouble;
	}
	/**
	 * Only the field that matches the type is parsed. For example, with type BYTE, "300" throws
	 * NumberFormatException because it exceeds 127. Since value is assigned last, the previous
	 * string stays in place when parsing fails.
	 */
	public void setValue(String value) throws NumberFormatException {
		if(type == ArgumentType.BYTE)
			valueByte = Byte.parseByte(value);
		if(type == ArgumentType.SHORT)
			valueShort = Short.parseShort(value);
		if(type == ArgumentType.INT)
			valueInt = Integer.parseInt(value);
		if(type == ArgumentType.LONG)
			valueLong = Long.parseLong(value);
		if(type == ArgumentType.FLOAT)
			valueFloat = Float.parseFloat(value);
		if(type == ArgumentType.DOUBLE)
			valueDouble = Double.parseDouble(value);
		this.value = value;
	}
	
	public Argument(String nameLong, String description, ArgumentType type, ArgumentRequirement requirement) throws IllegalArgumentException
	{
		if(Helper.isStrEmpty(nameLong))
			throw new IllegalArgumentException("Every argument need at least a long name.");
		this.nameLong = nameLong;
		this.description = description;
		this.type = type;
		this.requirement = requirement;
	}
	
	public Argument(String nameShort, String nameLong, String description, ArgumentType type, ArgumentRequirement requirement) throws IllegalArgumentException
	{
		// Delegates first so the long-name check runs; with the four-argument constructor,
		// nameShort stays "".
		this(nameLong, description, type, requirement);
		this.nameShort = nameShort;
	}
}
