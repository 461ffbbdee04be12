/*
 * Gives each document language a numeric code and converts the code's decimal text back to its
 * constant; DocumentControl_QueryDocumentsReply uses this to read its stored language text. The
 * codes are not contiguous: 0 to 10 for eleven constants, then 91, 101, 102, 501 and 99999. They
 * therefore cannot index an array or be range-checked.
 */
package nl.wellenix.TravelAlert;

public enum DocumentLanguage
{
	BULGARIAN				(8),
	DUTCH					(0),
	DUTCHBELGIAN			(91),
	ENGLISH					(1),
	ENGLISHGB				(101),
	ENGLISHUSA				(102),
	FRENCH					(3),
	GERMAN					(2),
	ITALIAN					(6),
	/**
	 * Matched by fromString only as the exact text "99999".
	 */
	NEUTRAL					(99999),
	POLISH					(10),
	PORTUGUESE				(5),
	PORTUGUESEBRAZILIAN		(501),
	ROMANIAN				(9),
	RUSSIAN					(7),
	SPANISH					(4);

	private long m_Value;

	private DocumentLanguage(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Exact string match against each code. Text such as "11" or "100" falls between codes and
	 * yields null, as does any padded text. A null argument throws NullPointerException.
	 */
	public static DocumentLanguage fromString(String value)
	{
		if ( value.equals(DocumentLanguage.BULGARIAN.getValue().toString()) )
			return DocumentLanguage.BULGARIAN;
		else if ( value.equals(DocumentLanguage.DUTCH.getValue().toString()) )
			return DocumentLanguage.DUTCH;
		else if ( value.equals(DocumentLanguage.DUTCHBELGIAN.getValue().toString()) )
			return DocumentLanguage.DUTCHBELGIAN;
		else if ( value.equals(DocumentLanguage.ENGLISH.getValue().toString()) )
			return DocumentLanguage.ENGLISH;
		else if ( value.equals(DocumentLanguage.ENGLISHGB.getValue().toString()) )
			return DocumentLanguage.ENGLISHGB;
		else if ( value.equals(DocumentLanguage.ENGLISHUSA.getValue().toString()) )
			return DocumentLanguage.ENGLISHUSA;
		else if ( value.equals(DocumentLanguage.FRENCH.getValue().toString()) )
			return DocumentLanguage.FRENCH;
		else if ( value.equals(DocumentLanguage.GERMAN.getValue().toString()) )
			return DocumentLanguage.GERMAN;
		else if ( value.equals(DocumentLanguage.ITALIAN.getValue().toString()) )
			return DocumentLanguage.ITALIAN;
		else if ( value.equals(DocumentLanguage.NEUTRAL.getValue().toString()) )
			return DocumentLanguage.NEUTRAL;
		else if ( value.equals(DocumentLanguage.POLISH.getValue().toString()) )
			return DocumentLanguage.POLISH;
		else if ( value.equals(DocumentLanguage.PORTUGUESE.getValue().toString()) )
			return DocumentLanguage.PORTUGUESE;
		else if ( value.equals(DocumentLanguage.PORTUGUESEBRAZILIAN.getValue().toString()) )
			return DocumentLanguage.PORTUGUESEBRAZILIAN;
		else if ( value.equals(DocumentLanguage.ROMANIAN.getValue().toString()) )
			return DocumentLanguage.ROMANIAN;
		else if ( value.equals(DocumentLanguage.RUSSIAN.getValue().toString()) )
			return DocumentLanguage.RUSSIAN;
		else if ( value.equals(DocumentLanguage.SPANISH.getValue().toString()) )
			return DocumentLanguage.SPANISH;
		else
			return null;
	}
}
