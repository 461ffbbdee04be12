/*
 * Holds a document tag's id, name and category id as strings that the constructor sets once; the
 * id and the name are read back through getters, and the class is Serializable with a fixed
 * version id of 1.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import java.io.Serializable;

/**
 * A tag that documents can carry, used to filter document lists.
 */
public class XlDocumentTag implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _documentTagId;
	private String _documentTagName;
	private String _documentTagCategoryId;

	public XlDocumentTag(String documentTagId, String documentTagName, String documentTagCategoryId)
	{
		_documentTagId = documentTagId;
		_documentTagName = documentTagName;
		_documentTagCategoryId = documentTagCategoryId;
	}

	public String getDocumentTagId()
	{
		return _documentTagId;
	}

	public String getDocumentTagName()
	{
		return _documentTagName;
	}
}
