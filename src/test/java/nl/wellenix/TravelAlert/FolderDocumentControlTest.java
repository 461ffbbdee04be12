/*
 * Checks the FolderDocumentControl message classes without a network. Requests are built with a
 * null connection, filled through setters and inner-class list items, then packed and compared
 * with exact XML text. Replies are built from parsers over literal XML and read back through typed
 * getters and isNull checks. The expected strings fix the wire format: elements in alphabetical
 * name order, enums as numeric codes, empty lists as self-closing elements, and times with a colon
 * before the milliseconds. A last test walks the service interface by reflection to tie each
 * factory method to its request class.
 */
package nl.wellenix.TravelAlert;

import static nl.wellenix.android.xlfinder.app.AppTestSupport.pack;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.parser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderDocumentControlTest {

    @Test
    public void queryDocumentsPacksTheManagersFieldsAndReadsItsReply() throws Exception {
        // A null connection is enough here because the request is only packed, never sent.
        FolderDocumentControl_QueryDocumentsRequest request = new FolderDocumentControl_QueryDocumentsRequest(null);
        request.setApplicationCode("APP");
        request.setDeviceCode("DEV");
        request.setFolderDocumentSortDirection(FolderDocumentSortDirection.DESCENDING);
        request.setFolderDocumentSortOrder(FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME);
        // The direction is set twice and only the last value, ASCENDING, reaches the packed text,
        // as code 0.
        request.setFolderDocumentSortDirection(FolderDocumentSortDirection.ASCENDING);
        request.setFilterValue("fire");
        request.setMaxRowCount(25L);
        request.setIncludeResultSetProperties(true);
        // List items are inner classes, so they are created through the request instance and added
        // to the live list that the getter returns.
        FolderDocumentControl_QueryDocumentsRequest.FilterFolder folder = request.new FilterFolder();
        folder.setFolderId("F1");
        request.getFilterFolders().add(folder);
        FolderDocumentControl_QueryDocumentsRequest.FilterDocumentLanguage language = request.new FilterDocumentLanguage();
        // ENGLISHGB packs as the code 101 in the expected text below.
        language.setDocumentLanguage(DocumentLanguage.ENGLISHGB);
        request.getFilterDocumentLanguages().add(language);
        // Elements follow alphabetical name order rather than setter order, so FilterValue comes
        // after FilterFolders and MaxRowCount comes last. The untouched tag filter still appears
        // as the empty element FilterDocumentTags.
        assertEquals("<QueryDocuments><ApplicationCode>APP</ApplicationCode><DeviceCode>DEV</DeviceCode>"
                + "<FilterDocumentLanguages><FilterDocumentLanguage><DocumentLanguage>101</DocumentLanguage></FilterDocumentLanguage></FilterDocumentLanguages>"
                + "<FilterDocumentTags /><FilterFolders><FilterFolder><FolderId>F1</FolderId></FilterFolder></FilterFolders>"
                + "<FilterValue>fire</FilterValue><FolderDocumentSortDirection>0</FolderDocumentSortDirection>"
                + "<FolderDocumentSortOrder>1</FolderDocumentSortOrder><IncludeResultSetProperties>true</IncludeResultSetProperties>"
                + "<MaxRowCount>25</MaxRowCount></QueryDocuments>", pack(request));

        FolderDocumentControl_RegisterItemReadsRequest reads = new FolderDocumentControl_RegisterItemReadsRequest(null);
        FolderDocumentControl_RegisterItemReadsRequest.FolderItemRead read = reads.new FolderItemRead();
        read.setFolderItemId("D1");
        read.setFolderItemType(FolderItemType.DOCUMENT);
        // The date is parsed with a dot before the milliseconds, but the packed text carries a
        // colon there: 09:26:53.042 is written as 09:26:53:042, and the DOCUMENT type packs as 0.
        read.setFolderItemReadTimestamp(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").parse("2019/03/14 09:26:53.042"));
        reads.getFolderItemReads().add(read);
        assertEquals("<RegisterItemReads><FolderItemReads><FolderItemRead><FolderItemId>D1</FolderItemId>"
                + "<FolderItemReadTimestamp>2019/03/14 09:26:53:042</FolderItemReadTimestamp><FolderItemType>0</FolderItemType>"
                + "</FolderItemRead></FolderItemReads></RegisterItemReads>", pack(reads));

        // The second FolderDocument carries only a label code and a completion mode, so every
        // other field of that entry stays null. Each result-set property is wrapped as a
        // SearchProperty inside a SearchProperty.
        FolderDocumentControl_QueryDocumentsReply reply = new FolderDocumentControl_QueryDocumentsReply(parser(
                "<QueryDocumentsReply><AvailableRowCount>7</AvailableRowCount><FolderDocuments>"
                + "<FolderDocument><DocumentCode>Contact</DocumentCode><DocumentLanguage>0</DocumentLanguage><DocumentName>Contact us</DocumentName>"
                + "<DocumentTypeCode>Faq</DocumentTypeCode><DocumentTypeDirection>1</DocumentTypeDirection><DocumentTypeViewMode>0</DocumentTypeViewMode>"
                + "<DocumentVersionNumber>3</DocumentVersionNumber><DocumentVersionPublishTime>2019/03/14 09:26:53:042</DocumentVersionPublishTime>"
                + "<FolderDocumentId>D1</FolderDocumentId><FolderDocumentIsRead>true</FolderDocumentIsRead><FolderId>F1</FolderId></FolderDocument>"
                + "<FolderDocument><DocumentTypeLabelCode>New</DocumentTypeLabelCode><DocumentTypeCompletionMode>0</DocumentTypeCompletionMode></FolderDocument>"
                + "</FolderDocuments><ResultSetProperties><SearchProperty><SearchProperty>City:Delft</SearchProperty></SearchProperty></ResultSetProperties>"
                + "</QueryDocumentsReply>"));
        assertEquals(Long.valueOf(7), reply.getAvailableRowCount());
        assertEquals(2, reply.getFolderDocuments().size());
        FolderDocumentControl_QueryDocumentsReply.FolderDocument document = reply.getFolderDocuments().get(0);
        assertEquals("Contact", document.getDocumentCode());
        // Language code 0 reads back as DUTCH, direction 1 as OUTPUT and view mode 0 as STANDARD.
        assertEquals(DocumentLanguage.DUTCH, document.getDocumentLanguage());
        assertEquals(DocumentTypeDirection.OUTPUT, document.getDocumentTypeDirection());
        assertEquals(DocumentTypeViewMode.STANDARD, document.getDocumentTypeViewMode());
        assertEquals(Long.valueOf(3), document.getDocumentVersionNumber());
        // The reply's colon-separated time 09:26:53:042 must equal the same instant parsed in
        // dotted form.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").parse("2019/03/14 09:26:53.042"), document.getDocumentVersionPublishTime());
        assertTrue(document.getFolderDocumentIsRead());
        // Fields absent from an entry report true from their isNull methods instead of being read.
        assertTrue(document.isNullDocumentTypeLabelCode() && document.isNullDocumentTypeCompletionMode());
        FolderDocumentControl_QueryDocumentsReply.FolderDocument second = reply.getFolderDocuments().get(1);
        assertEquals("New", second.getDocumentTypeLabelCode());
        assertEquals(DocumentTypeCompletionMode.NONE, second.getDocumentTypeCompletionMode());
        assertTrue(second.isNullDocumentLanguage() && second.isNullDocumentTypeLabelBackgroundColor());
        assertEquals("City:Delft", reply.getResultSetProperties().get(0).getSearchProperty());
    }

    @Test
    public void folderTreeTagCategoriesAndRootRepliesReadTheirNestedLists() throws Exception {
        // The same four flag elements go into both folders, so each folder level is parsed from
        // identical flag text.
        String flags = "<FolderTypeDocumentsAllowed>true</FolderTypeDocumentsAllowed><FolderTypeListImageFormat>1</FolderTypeListImageFormat>"
                + "<FolderDocumentSortOrder>0</FolderDocumentSortOrder><FolderDocumentSortDirection>1</FolderDocumentSortDirection>";
        // A Folder may hold its own Folders element, which the reply reads into child Folder
        // objects of that folder.
        FolderDocumentControl_QueryFoldersReply folders = new FolderDocumentControl_QueryFoldersReply(parser(
                "<QueryFoldersReply><Folders><Folder><FolderId>ROOT</FolderId><FolderName>Root</FolderName><FolderDocumentCount>2</FolderDocumentCount>"
                + "<FolderHasSubFolders>true</FolderHasSubFolders>" + flags
                + "<Folders><Folder><FolderId>FAQ</FolderId><FolderHeaderDocumentId>D9</FolderHeaderDocumentId>" + flags + "</Folder></Folders>"
                + "</Folder></Folders></QueryFoldersReply>"));
        assertEquals(1, folders.getFolders().size());
        FolderDocumentControl_QueryFoldersReply.Folder root = folders.getFolders().get(0);
        assertEquals("Root", root.getFolderName());
        assertEquals(Long.valueOf(2), root.getFolderDocumentCount());
        assertTrue(root.getFolderHasSubFolders());
        // The root folder has no FolderHeaderDocumentId element, so it reports null there, while
        // its child has one.
        assertTrue(root.isNullFolderHeaderDocumentId());
        // Sort order code 0 reads as DOCUMENTNAME, direction 1 as DESCENDING and list image format
        // 1 as CIRCLE. These codes match the ones packed in the first test.
        assertEquals(FolderDocumentSortOrder.DOCUMENTNAME, root.getFolderDocumentSortOrder());
        assertEquals(FolderDocumentSortDirection.DESCENDING, root.getFolderDocumentSortDirection());
        assertEquals(FolderTypeListImageFormat.CIRCLE, root.getFolderTypeListImageFormat());
        FolderDocumentControl_QueryFoldersReply.Folder faq = root.getFolders().get(0);
        assertEquals("FAQ", faq.getFolderId());
        assertEquals("D9", faq.getFolderHeaderDocumentId());
        assertTrue(faq.getFolderTypeDocumentsAllowed());
        // A folder without a Folders element yields an empty list, not null.
        assertTrue(faq.getFolders().isEmpty());

        // The root element is simply named Reply, and the reply still reads its children.
        FolderDocumentControl_QueryDocumentTagCategoriesReply categories = new FolderDocumentControl_QueryDocumentTagCategoriesReply(parser(
                "<Reply><DocumentTagCategories><DocumentTagCategory><DocumentTagCategoryId>C1</DocumentTagCategoryId>"
                + "<DocumentTagCategoryName>Region</DocumentTagCategoryName><DocumentTags><DocumentTag><DocumentTagId>T1</DocumentTagId>"
                + "<DocumentTagName>North</DocumentTagName></DocumentTag><DocumentTag><DocumentTagId>T2</DocumentTagId></DocumentTag></DocumentTags>"
                + "</DocumentTagCategory></DocumentTagCategories></Reply>"));
        FolderDocumentControl_QueryDocumentTagCategoriesReply.DocumentTagCategory category = categories.getDocumentTagCategories().get(0);
        assertEquals("Region", category.getDocumentTagCategoryName());
        assertEquals(2, category.getDocumentTags().size());
        assertEquals("North", category.getDocumentTags().get(0).getDocumentTagName());
        // The second tag has an id but no name, and it is still collected as the second list item.
        assertEquals("T2", category.getDocumentTags().get(1).getDocumentTagId());

        // An unknown element with a child of its own sits before FolderId and is skipped whole, so
        // FolderId after it is still found.
        assertEquals("ROOT", new FolderDocumentControl_GetRootReply(parser("<GetRootReply><Other><X>1</X></Other><FolderId>ROOT</FolderId></GetRootReply>")).getFolderId());
    }

    @Test
    public void documentPropertyInfoReplyReadsItsNestedInfo() throws Exception {
        FolderDocumentControl_GetDocumentPropertyInfoReply reply = new FolderDocumentControl_GetDocumentPropertyInfoReply(parser(
                "<Reply><DocumentPropertyInfo><DocumentPropertyCode>Age</DocumentPropertyCode><DocumentPropertyName>Age</DocumentPropertyName>"
                + "<DocumentPropertyType>6</DocumentPropertyType><DocumentPropertyValue>42</DocumentPropertyValue></DocumentPropertyInfo></Reply>"));
        assertEquals("Age", reply.getDocumentPropertyInfo().getDocumentPropertyCode());
        assertEquals("42", reply.getDocumentPropertyInfo().getDocumentPropertyValue());
        // Type code 6 reads as INTEGER, while the value itself stays the text "42".
        assertEquals(DocumentPropertyType.INTEGER, reply.getDocumentPropertyInfo().getDocumentPropertyType());
    }

    @Test
    public void interfaceCreatesEachRequest() throws Exception {
        // Nothing is sent in this test; the connection only lets the interface be constructed.
        FolderDocumentControlInterface service = new FolderDocumentControlInterface(new TravelAlertConnection("127.0.0.1:8088"));
        int created = 0;
        // Every declared method is taken to be a no-argument factory named
        // create<Operation>Request. Any other declared method would make the invoke or the name
        // checks fail.
        for (java.lang.reflect.Method create : FolderDocumentControlInterface.class.getDeclaredMethods()) {
            // For createQueryDocumentsRequest the regex yields QueryDocuments. The class must then
            // be FolderDocumentControl_QueryDocumentsRequest, and its packed text must start with
            // <QueryDocuments.
            String operation = create.getName().replaceAll("^create(.*)Request$", "$1");
            IXlMessageRequest request = (IXlMessageRequest) create.invoke(service);
            assertEquals("FolderDocumentControl_" + operation + "Request", request.getClass().getSimpleName());
            assertTrue(pack(request).startsWith("<" + operation));
            created++;
        }
        // Pins the count at 21, so a factory added to or removed from the interface shows up here.
        assertEquals(21, created);
    }
}
