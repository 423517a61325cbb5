/*
 * A mutable key/value pair of strings whose public fields stay null until assigned.
 */
package com.lorneto.offers.text;

public class TextPair {
	public String key, value;
}
