/*
 * Groups document tags under a category id and name, both set once in the constructor. The tag
 * list is kept as the very object the caller passed, so the getter hands back that same list and
 * any tag added or removed through either reference shows in the category; it is Serializable with
 * version id 1.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of document tags.
 */
public class XlDocumentTagCategory implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _documentTagCategoryId;
	private String _documentTagCategoryName;
	private ArrayList<XlDocumentTag> _documentTags;

	public XlDocumentTagCategory(String documentTagCategoryId, String documentTagCategoryName, ArrayList<XlDocumentTag> documentTags)
	{
		_documentTagCategoryId = documentTagCategoryId;
		_documentTagCategoryName = documentTagCategoryName;
		_documentTags = documentTags;
	}

	public String getDocumentTagCategoryName()
	{
		return _documentTagCategoryName;
	}

	public ArrayList<XlDocumentTag> getDocumentTags()
	{
		return _documentTags;
	}
}
