package com.jalderia.ems.client.args4modules;

public enum ArgumentType
{
	/**
	 * BOOLEAN arguments take no following value; their presence alone sets them.
	 */
	BOOLEAN,  //values are ignored, no parameter is amounted
	CHAR,
	BYTE,
	SHORT,
	INT,
	LONG,
	FLOAT,
	DOUBLE,
	STRING;
}
