/*
 * Maps the version states DRAFT 0, ACTIVE 1 and HISTORIC 2 to numeric codes and back from decimal
 * text; unknown text yields null, and null input throws NullPointerException.
 */
package nl.wellenix.TravelAlert;

public enum DocumentVersionState
{
	ACTIVE	(1),
	DRAFT	(0),
	HISTORIC(2);

	private long m_Value;

	private DocumentVersionState(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentVersionState fromString(String value)
	{
		if ( value.equals(DocumentVersionState.ACTIVE.getValue().toString()) )
			return DocumentVersionState.ACTIVE;
		else if ( value.equals(DocumentVersionState.DRAFT.getValue().toString()) )
			return DocumentVersionState.DRAFT;
		else if ( value.equals(DocumentVersionState.HISTORIC.getValue().toString()) )
			return DocumentVersionState.HISTORIC;
		else
			return null;
	}
}
