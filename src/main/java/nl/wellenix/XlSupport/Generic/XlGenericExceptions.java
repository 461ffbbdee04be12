package nl.wellenix.XlSupport.Generic;

/**
 * Errors of the generated value classes: a field read while absent, a date text that does not parse.
 */
public enum XlGenericExceptions
{
	ElementIsNull,
	InvalidDateTimeValue
}
