/*
 * Carries an exception code, a sender and a text. The constructors that take library enums use the
 * enum's name as code and an empty sender. The text passed to Exception also becomes getMessage.
 */
package nl.wellenix.XlSupport.Generic;

import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

/**
 * The one checked exception of the library: a code (for example "ElementIsNull" or a server's error code), the
 * sender that raised it and a readable text.
 */
public class XlException extends Exception
{
	private final String m_ExceptionCode;
	private final String m_Sender;
	private final String m_ExceptionText;

	public XlException(String exceptionCode, String sender, String exceptionText)
	{
		super(exceptionText);
		m_ExceptionCode = exceptionCode;
		m_Sender = sender;
		m_ExceptionText = exceptionText;
	}

	public XlException(XlGenericExceptions exception, String argument)
	{
		this(exception.name(), "", exception.name() + ": " + argument);
	}

	public XlException(XlMessagingExceptions exception)
	{
		this(exception.name(), "", exception.name());
	}

	public XlException(Exception cause, XlMessagingExceptions exception)
	{
		// Wrapping nests the texts: an inner UnpackingFailed with text "UnpackingFailed: X",
		// wrapped again, reads "UnpackingFailed: UnpackingFailed: X".
		this(exception.name(), "", exception.name() + ": " + textOf(cause));
		initCause(cause);
	}

	private static String textOf(Exception cause)
	{
		if (cause instanceof XlException)
			return ((XlException)cause).getExceptionText();
		// Falls back to toString when the cause has no message, so the text still names the
		// cause's class.
		return cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}

	public String getExceptionCode()
	{
		return m_ExceptionCode;
	}

	public String getExceptionText()
	{
		return m_ExceptionText;
	}

	@Override
	public String toString()
	{
		// The sender part is left out when the sender is empty, as it is with every enum-based
		// constructor.
		return "XlException " + m_ExceptionCode + (m_Sender.isEmpty() ? "" : " (" + m_Sender + ")") + ": " + m_ExceptionText;
	}
}
