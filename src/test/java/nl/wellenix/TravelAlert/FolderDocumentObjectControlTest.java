/*
 * Exercises nested and less common message classes without a network. Two requests with nested
 * lists are packed to exact XML, and several replies are built from literal XML and read through
 * typed getters. A last test checks the time setters that take a separate millisecond count.
 * Nested lists pack within their parent, with each element's children in alphabetical order and an
 * empty child list written as a self-closing element. Reply parsing must tell a
 * DocumentPropertyValue text field apart from a DocumentPropertyValue list item that wraps further
 * values.
 */
package nl.wellenix.TravelAlert;

import static nl.wellenix.android.xlfinder.app.AppTestSupport.pack;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.parser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderDocumentObjectControlTest {

    @Test
    public void queryByRuleAndSetPackNestedLists() throws Exception {
        // As XlDocumentObjectManager.queryDocumentObjectsByRule fills it: a parents filter with a nested id, a tag.
        FolderDocumentObjectControl_QueryByRuleRequest query = new FolderDocumentObjectControl_QueryByRuleRequest(null);
        query.setApplicationCode("APP");
        query.setDeviceCode("DEV");
        query.setOrganisationCode("ORG");
        query.setMaxRowCount(25L);
        query.setSkipRowCount(50L);
        query.setRuleCode("AppQueryInspectionProjectTaskItems");
        FolderDocumentObjectControl_QueryByRuleRequest.Property parents = query.new Property();
        parents.setPropertyCode("FolderDocumentObjectParents");
        // A null value writes no PropertyValue element, so this property is carried only by its
        // code and its child properties.
        parents.setPropertyValue(null);
        FolderDocumentObjectControl_QueryByRuleRequest.Property parent = query.new Property();
        parent.setPropertyCode("FolderDocumentObjectId");
        parent.setPropertyValue("P1");
        // The child goes into the outer property's own Properties list, not the request's, so the
        // filter is two levels deep.
        parents.getProperties().add(parent);
        query.getProperties().add(parents);
        FolderDocumentObjectControl_QueryByRuleRequest.FilterDocumentTag tag = query.new FilterDocumentTag();
        tag.setDocumentTagId("T1");
        query.getFilterDocumentTags().add(tag);
        // Within each Property the children come in alphabetical order, so the nested Properties
        // block is written before the outer PropertyCode. The leaf property still writes its empty
        // child list as <Properties />.
        assertEquals("<QueryByRule><ApplicationCode>APP</ApplicationCode><DeviceCode>DEV</DeviceCode>"
                + "<FilterDocumentTags><FilterDocumentTag><DocumentTagId>T1</DocumentTagId></FilterDocumentTag></FilterDocumentTags>"
                + "<MaxRowCount>25</MaxRowCount><OrganisationCode>ORG</OrganisationCode>"
                + "<Properties><Property><Properties><Property><Properties /><PropertyCode>FolderDocumentObjectId</PropertyCode>"
                + "<PropertyValue>P1</PropertyValue></Property></Properties><PropertyCode>FolderDocumentObjectParents</PropertyCode></Property></Properties>"
                + "<RuleCode>AppQueryInspectionProjectTaskItems</RuleCode><SkipRowCount>50</SkipRowCount></QueryByRule>", pack(query));

        // As setFolderDocumentObjectValues fills it: three levels, an empty value left unset.
        FolderDocumentObjectControl_SetRequest set = new FolderDocumentObjectControl_SetRequest(null);
        set.setFolderDocumentObjectId("O1");
        set.setFolderDocumentId("D1");
        set.setDocumentVersionNumber(3L);
        // List, row and cell are all the same inner class; only the cell gets a value.
        FolderDocumentObjectControl_SetRequest.DocumentPropertyValue list = set.new DocumentPropertyValue();
        list.setDocumentPropertyCode("Items");
        FolderDocumentObjectControl_SetRequest.DocumentPropertyValue row = set.new DocumentPropertyValue();
        row.setDocumentPropertyCode("Row");
        FolderDocumentObjectControl_SetRequest.DocumentPropertyValue cell = set.new DocumentPropertyValue();
        cell.setDocumentPropertyCode("Name");
        cell.setDocumentPropertyValue("Pump");
        row.getDocumentPropertyValues().add(cell);
        list.getDocumentPropertyValues().add(row);
        set.getDocumentPropertyValues().add(list);
        // List and row have no value, so each writes only a code and a child list, with no
        // DocumentPropertyValue text element. The cell writes its value Pump and an empty child
        // list as <DocumentPropertyValues />. The request's own fields follow the list in
        // alphabetical order.
        assertEquals("<Set><DocumentPropertyValues><DocumentPropertyValue><DocumentPropertyCode>Items</DocumentPropertyCode>"
                + "<DocumentPropertyValues><DocumentPropertyValue><DocumentPropertyCode>Row</DocumentPropertyCode>"
                + "<DocumentPropertyValues><DocumentPropertyValue><DocumentPropertyCode>Name</DocumentPropertyCode>"
                + "<DocumentPropertyValue>Pump</DocumentPropertyValue><DocumentPropertyValues /></DocumentPropertyValue></DocumentPropertyValues>"
                + "</DocumentPropertyValue></DocumentPropertyValues></DocumentPropertyValue></DocumentPropertyValues>"
                + "<DocumentVersionNumber>3</DocumentVersionNumber><FolderDocumentId>D1</FolderDocumentId>"
                + "<FolderDocumentObjectId>O1</FolderDocumentObjectId></Set>", pack(set));
    }

    @Test
    public void getReplyReadsNestedValuesAndVersion() throws Exception {
        // The Unknown element with a child sits before the version number and must be skipped
        // whole for the later elements to be read.
        FolderDocumentObjectControl_GetReply reply = new FolderDocumentObjectControl_GetReply(parser(
                "<GetReply><Unknown><Deep>x</Deep></Unknown><FolderDocumentObjectVersionNumber>7</FolderDocumentObjectVersionNumber>"
                + "<DocumentPropertyValues><DocumentPropertyValue><DocumentPropertyCode>Name</DocumentPropertyCode>"
                + "<DocumentPropertyValue>Pump</DocumentPropertyValue></DocumentPropertyValue>"
                + "<DocumentPropertyValue><DocumentPropertyCode>Items</DocumentPropertyCode><DocumentPropertyValues>"
                + "<DocumentPropertyValue><DocumentPropertyCode>Row</DocumentPropertyCode><DocumentPropertyValues>"
                + "<DocumentPropertyValue><DocumentPropertyCode>Done</DocumentPropertyCode><DocumentPropertyValue>true</DocumentPropertyValue>"
                + "</DocumentPropertyValue></DocumentPropertyValues></DocumentPropertyValue></DocumentPropertyValues></DocumentPropertyValue>"
                + "</DocumentPropertyValues></GetReply>"));
        assertEquals(Long.valueOf(7), reply.getFolderDocumentObjectVersionNumber());
        // Only the two top-level entries count here; the nested Row and Done entries belong to the
        // lists of their parents.
        assertEquals(2, reply.getDocumentPropertyValues().size());
        assertEquals("Pump", reply.getDocumentPropertyValues().get(0).getDocumentPropertyValue());
        FolderDocumentObjectControl_GetReply.DocumentPropertyValue items = reply.getDocumentPropertyValues().get(1);
        // The Items entry wraps child DocumentPropertyValue elements but has no text of its own,
        // so its value reads as null rather than being taken from a child.
        assertTrue(items.isNullDocumentPropertyValue());
        FolderDocumentObjectControl_GetReply.DocumentPropertyValue row = items.getDocumentPropertyValues().get(0);
        assertEquals("Row", row.getDocumentPropertyCode());
        assertEquals("Done", row.getDocumentPropertyValues().get(0).getDocumentPropertyCode());
        // Values stay text even when they look boolean, as "true" does here.
        assertEquals("true", row.getDocumentPropertyValues().get(0).getDocumentPropertyValue());
    }

    @Test
    public void givenRepliesThatNoScreenUsesParse() throws Exception {
        // All times in these replies use a colon before the milliseconds, so this pattern parses
        // them directly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        // The items of this reply are of the inner class DocumentForQuery; language code 101 reads
        // as ENGLISHGB and direction 1 as OUTPUT.
        DocumentControl_QueryDocumentsReply documents = new DocumentControl_QueryDocumentsReply(parser(
                "<QueryDocumentsReply><Documents><Document><DocumentCode>FAQ</DocumentCode><DocumentLanguage>101</DocumentLanguage>"
                + "<DocumentTypeDirection>1</DocumentTypeDirection><DocumentVersionNumber>4</DocumentVersionNumber>"
                + "<DocumentVersionPublishTime>2019/03/14 09:26:53:042</DocumentVersionPublishTime></Document></Documents></QueryDocumentsReply>"));
        DocumentControl_QueryDocumentsReply.DocumentForQuery document = documents.getDocuments().get(0);
        assertEquals("FAQ", document.getDocumentCode());
        assertEquals(DocumentLanguage.ENGLISHGB, document.getDocumentLanguage());
        assertEquals(DocumentTypeDirection.OUTPUT, document.getDocumentTypeDirection());
        assertEquals(Long.valueOf(4), document.getDocumentVersionNumber());
        assertEquals(format.parse("2019/03/14 09:26:53:042"), document.getDocumentVersionPublishTime());

        // File is a single nested object. FileData comes back as the raw text of its element, and
        // FileCreateTime, absent here, reports null.
        FileControl_ReadReply file = new FileControl_ReadReply(parser(
                "<ReadReply><File><FileName>a.pdf</FileName><FileSize>12</FileSize><FileData>255044</FileData></File></ReadReply>"));
        assertEquals("a.pdf", file.getFile().getFileName());
        assertEquals(Long.valueOf(12), file.getFile().getFileSize());
        assertEquals("255044", file.getFile().getFileData());
        assertTrue(file.getFile().isNullFileCreateTime());

        // A TimelineEvent carries both a property value list and a function list, each read into
        // its own inner-class list.
        FolderDocumentObjectControl_QueryTimelineEventsReply timeline = new FolderDocumentObjectControl_QueryTimelineEventsReply(parser(
                "<QueryTimelineEventsReply><IsReadOnly>false</IsReadOnly><TimelineEvents><TimelineEvent>"
                + "<TimelineEventId>E1</TimelineEventId><TimelineEventBeginTime>2019/03/14 09:00:00:000</TimelineEventBeginTime>"
                + "<DocumentPropertyValues><DocumentPropertyValue><DocumentPropertyCode>Place</DocumentPropertyCode>"
                + "<DocumentPropertyValue>Hall</DocumentPropertyValue></DocumentPropertyValue></DocumentPropertyValues>"
                + "<FolderDocumentObjectFunctions><FolderDocumentObjectFunction><DocumentClassFunctionId>F1</DocumentClassFunctionId>"
                + "<FolderDocumentObjectFunctionDisplayMode>1</FolderDocumentObjectFunctionDisplayMode></FolderDocumentObjectFunction>"
                + "</FolderDocumentObjectFunctions></TimelineEvent></TimelineEvents></QueryTimelineEventsReply>"));
        // IsReadOnly false is read as the boolean false, not as an absent element.
        assertFalse(timeline.getIsReadOnly());
        FolderDocumentObjectControl_QueryTimelineEventsReply.TimelineEvent event = timeline.getTimelineEvents().get(0);
        assertEquals("E1", event.getTimelineEventId());
        assertEquals(format.parse("2019/03/14 09:00:00:000"), event.getTimelineEventBeginTime());
        assertEquals("Hall", event.getDocumentPropertyValues().get(0).getDocumentPropertyValue());
        // Display mode code 1 reads as MENU.
        assertEquals(FolderDocumentObjectFunctionDisplayMode.MENU,
                event.getFolderDocumentObjectFunctions().get(0).getFolderDocumentObjectFunctionDisplayMode());
    }

    @Test
    public void timeSettersWithAMillisecondCountStoreTheTimeThatTheGettersRead() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        // The input has 999 milliseconds and the expected time has 42. The extra setter argument
        // replaces the milliseconds of the given date, so 09:26:53:999 with 42 becomes
        // 09:26:53:042.
        Date time = format.parse("2019/03/14 09:26:53:999");
        Date expected = format.parse("2019/03/14 09:26:53:042");
        // An empty <R/> reply only serves as the outer instance that the inner item classes need;
        // each setter is then checked on its own class.
        DocumentControl_QueryDocumentsReply.DocumentForQuery document = new DocumentControl_QueryDocumentsReply(parser("<R/>")).new DocumentForQuery();
        document.setDocumentVersionPublishTime(time, 42);
        assertEquals(expected, document.getDocumentVersionPublishTime());
        FolderDocumentObjectControl_QueryByRuleReply.FolderDocumentObject byRule = new FolderDocumentObjectControl_QueryByRuleReply(parser("<R/>")).new FolderDocumentObject();
        byRule.setFolderDocumentObjectCreateTime(time, 42);
        assertEquals(expected, byRule.getFolderDocumentObjectCreateTime());
        FolderDocumentObjectControl_QueryReply.FolderDocumentObject query = new FolderDocumentObjectControl_QueryReply(parser("<R/>")).new FolderDocumentObject();
        query.setFolderDocumentObjectCreateTime(time, 42);
        assertEquals(expected, query.getFolderDocumentObjectCreateTime());
        FolderDocumentObjectControl_QueryTimelineEventsReply.TimelineEvent event = new FolderDocumentObjectControl_QueryTimelineEventsReply(parser("<R/>")).new TimelineEvent();
        event.setTimelineEventBeginTime(time, 42);
        // Begin and end times go through the same millisecond handling and must both come back as
        // 042.
        event.setTimelineEventEndTime(time, 42);
        assertEquals(expected, event.getTimelineEventBeginTime());
        assertEquals(expected, event.getTimelineEventEndTime());
        FolderControl_QueryItemsReply.Item item = new FolderControl_QueryItemsReply(parser("<R/>")).new Item();
        // Create and update times of a folder item follow the same rule.
        item.setItemCreateTime(time, 42);
        item.setItemUpdateTime(time, 42);
        assertEquals(expected, item.getItemCreateTime());
        assertEquals(expected, item.getItemUpdateTime());
    }
}
