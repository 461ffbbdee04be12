/*
 * Acts as a factory for the request objects of one remote control component. The constructor
 * passes the connection and two fixed strings to the XlInterface base. Each create method returns
 * a new request object built with the base class's getConnection(). Nothing is cached, so every
 * call yields a separate request whose fields are not shared with any other. Filling the returned
 * request and sending it are left to the caller.
 */
package nl.wellenix.TravelAlert;

import nl.wellenix.XlSupport.Messaging.XlInterface;

public class FolderDocumentControlInterface extends XlInterface
{
	private TravelAlertConnection m_Connection;


	/**
	 * The TravelAlertConnection is given to the superclass together with a backslash-separated
	 * path and a component name. These two strings are the same for every instance.
	 */
	public FolderDocumentControlInterface(TravelAlertConnection connection)
	{
		super(connection,"\\ProcessingArea\\ErpFx\\FolderDocumentControlMgr", "ErpFx.Document.Generic.FolderDocumentControl");
	}
	
	/**
	 * Every factory below follows this shape. It makes a new request per call, constructed with
	 * getConnection(), so the request is bound to the same connection as this interface.
	 */
	public FolderDocumentControl_CheckFolderDocumentsRequest createCheckFolderDocumentsRequest()
	{
		return new FolderDocumentControl_CheckFolderDocumentsRequest(getConnection());
	}
	
	public FolderDocumentControl_GetDocumentPropertyInfoRequest createGetDocumentPropertyInfoRequest()
	{
		return new FolderDocumentControl_GetDocumentPropertyInfoRequest(getConnection());
	}
	
	public FolderDocumentControl_GetFolderRequest createGetFolderRequest()
	{
		return new FolderDocumentControl_GetFolderRequest(getConnection());
	}
	
	public FolderDocumentControl_GetGraphSeriesRequest createGetGraphSeriesRequest()
	{
		return new FolderDocumentControl_GetGraphSeriesRequest(getConnection());
	}
	
	public FolderDocumentControl_GetLibraryRootRequest createGetLibraryRootRequest()
	{
		return new FolderDocumentControl_GetLibraryRootRequest(getConnection());
	}
	
	public FolderDocumentControl_GetMapLocationsRequest createGetMapLocationsRequest()
	{
		return new FolderDocumentControl_GetMapLocationsRequest(getConnection());
	}
	
	public FolderDocumentControl_GetRootRequest createGetRootRequest()
	{
		return new FolderDocumentControl_GetRootRequest(getConnection());
	}
	
	public FolderDocumentControl_GetSiteRoutesRequest createGetSiteRoutesRequest()
	{
		return new FolderDocumentControl_GetSiteRoutesRequest(getConnection());
	}
	
	/**
	 * The tag-related factories here and below differ only in the request class they construct.
	 * None of them checks the connection, so a missing connection surfaces only when the request
	 * is used.
	 */
	public FolderDocumentControl_LoadFolderDocumentTagsRequest createLoadFolderDocumentTagsRequest()
	{
		return new FolderDocumentControl_LoadFolderDocumentTagsRequest(getConnection());
	}
	
	public FolderDocumentControl_ObtainFolderDocumentInfoRequest createObtainFolderDocumentInfoRequest()
	{
		return new FolderDocumentControl_ObtainFolderDocumentInfoRequest(getConnection());
	}
	
	public FolderDocumentControl_ObtainFolderInfoRequest createObtainFolderInfoRequest()
	{
		return new FolderDocumentControl_ObtainFolderInfoRequest(getConnection());
	}
	
	public FolderDocumentControl_ObtainNextDocumentInCycleRequest createObtainNextDocumentInCycleRequest()
	{
		return new FolderDocumentControl_ObtainNextDocumentInCycleRequest(getConnection());
	}
	
	public FolderDocumentControl_QueryDocumentSearchWordsRequest createQueryDocumentSearchWordsRequest()
	{
		return new FolderDocumentControl_QueryDocumentSearchWordsRequest(getConnection());
	}
	
	public FolderDocumentControl_QueryDocumentTagCategoriesRequest createQueryDocumentTagCategoriesRequest()
	{
		return new FolderDocumentControl_QueryDocumentTagCategoriesRequest(getConnection());
	}
	
	public FolderDocumentControl_QueryDocumentTagsRequest createQueryDocumentTagsRequest()
	{
		return new FolderDocumentControl_QueryDocumentTagsRequest(getConnection());
	}
	
	public FolderDocumentControl_QueryDocumentVersionsRequest createQueryDocumentVersionsRequest()
	{
		return new FolderDocumentControl_QueryDocumentVersionsRequest(getConnection());
	}
	
	/**
	 * The factory does no validation and sets no fields. Anything the remote operation needs must
	 * be set on the returned object before it is sent.
	 */
	public FolderDocumentControl_QueryDocumentsRequest createQueryDocumentsRequest()
	{
		return new FolderDocumentControl_QueryDocumentsRequest(getConnection());
	}
	
	public FolderDocumentControl_QueryFolderDocumentClassListsRequest createQueryFolderDocumentClassListsRequest()
	{
		return new FolderDocumentControl_QueryFolderDocumentClassListsRequest(getConnection());
	}
	
	public FolderDocumentControl_QueryFoldersRequest createQueryFoldersRequest()
	{
		return new FolderDocumentControl_QueryFoldersRequest(getConnection());
	}
	
	/**
	 * Calling this factory twice gives two independent requests, so filling one does not affect
	 * the other.
	 */
	public FolderDocumentControl_RegisterAllItemsAsReadRequest createRegisterAllItemsAsReadRequest()
	{
		return new FolderDocumentControl_RegisterAllItemsAsReadRequest(getConnection());
	}
	
	public FolderDocumentControl_RegisterItemReadsRequest createRegisterItemReadsRequest()
	{
		return new FolderDocumentControl_RegisterItemReadsRequest(getConnection());
	}
}
