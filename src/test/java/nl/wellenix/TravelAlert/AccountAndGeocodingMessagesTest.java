/*
 * Exercises the message classes against fixed XML without a live server, using pack to turn a
 * request into its XML and parser to feed a reply constructor. The expected requests show that
 * elements come out in name order, whatever order the setters ran in, and that enum values are
 * written as numbers. The reply checks show that unknown elements are skipped, that lists keep
 * their document order, and that absent values are reported as null.
 */
package nl.wellenix.TravelAlert;

import static nl.wellenix.android.xlfinder.app.AppTestSupport.pack;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.parser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * The ApplicationControl, OrganisationControl and GeocodingControl messages and the ReadItemData reply: requests pack
 * what their callers set, replies read what their callers read.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAndGeocodingMessagesTest {
    /**
     * A connection object that the request constructors need; nothing is sent over it in these
     * tests.
     */
    private static final TravelAlertConnection CONNECTION = new TravelAlertConnection("127.0.0.1:8088");

    @Test
    public void applicationControl() throws Exception {
        // The setters run in one order, while the expected XML lists DeviceType, Properties,
        // UserEMailAddress, UserGivenName and then UserPasswordMode, sorted by element name.
        ApplicationControl_RegisterUserRequest register = new ApplicationControl_RegisterUserRequest(CONNECTION);
        register.setUserPasswordMode(UserPasswordMode.PLAINTEXT);
        register.setUserEMailAddress("ann@example.org");
        register.setDeviceType(DeviceType.ANDROIDTABLET);
        register.setUserGivenName("Ann");
        ApplicationControl_RegisterUserRequest.Property property = register.new Property();
        property.setPropertyValue("NL");
        property.setPropertyCode("Country");
        register.getProperties().add(property);
        // The device type is written as 1 and the password mode as 0, the numbers the enums map
        // to, and the Property nests inside Properties.
        assertEquals("<RegisterUser><DeviceType>1</DeviceType><Properties><Property><PropertyCode>Country</PropertyCode>"
                + "<PropertyValue>NL</PropertyValue></Property></Properties><UserEMailAddress>ann@example.org</UserEMailAddress>"
                + "<UserGivenName>Ann</UserGivenName><UserPasswordMode>0</UserPasswordMode></RegisterUser>", pack(register));

        // This request comes from the connection's interface factory rather than a constructor and
        // packs the same way.
        ApplicationControl_RegisterAnonymousUserRequest anonymous = CONNECTION.getApplicationControlInterface().createRegisterAnonymousUserRequest();
        anonymous.setApplicationCode("APP");
        anonymous.setUserAssociationToken("T1");
        assertEquals("<RegisterAnonymousUser><ApplicationCode>APP</ApplicationCode><UserAssociationToken>T1</UserAssociationToken>"
                + "</RegisterAnonymousUser>", pack(anonymous));

        // The unknown Other element with its child must be skipped without breaking the parse of
        // the list that follows it.
        ApplicationControl_ObtainUserAssociationsReply associations = new ApplicationControl_ObtainUserAssociationsReply(parser(
                "<ObtainUserAssociationsReply><Other><X>1</X></Other><UserAssociations>"
                + "<UserAssociation><UserAssociationType>0</UserAssociationType></UserAssociation>"
                + "<UserAssociation><UserAssociationType>2</UserAssociationType></UserAssociation></UserAssociations></ObtainUserAssociationsReply>"));
        assertEquals(2, associations.getUserAssociations().size());
        // The type numbers 0 and 2 map to two different enum values, in document order.
        assertEquals(UserAssociationType.EMAILADDRESS, associations.getUserAssociations().get(0).getUserAssociationType());
        assertEquals(UserAssociationType.LINKEDIN, associations.getUserAssociations().get(1).getUserAssociationType());

        // An empty reply leaves the user code unset, which isNullUserCode reports.
        assertTrue(new ApplicationControl_CheckUserEMailAddressReply(parser("<R/>")).isNullUserCode());
        ApplicationControl_CheckUserEMailAddressReply known = new ApplicationControl_CheckUserEMailAddressReply(parser("<R><UserCode>U7</UserCode></R>"));
        assertFalse(known.isNullUserCode());
        assertEquals("U7", known.getUserCode());
        assertEquals("Ann B", new ApplicationControl_ObtainUserReply(parser("<R><UserDisplayName>Ann B</UserDisplayName></R>")).getUserDisplayName());
    }

    @Test
    public void organisationControlLinksWithAStoredDeviceType() throws Exception {
        // MapLibraryService keeps the type as toString() in its preferences and reads it back with fromString.
        OrganisationDeviceType stored = OrganisationDeviceType.fromString(OrganisationDeviceType.GUESTLIST.toString());
        assertEquals(OrganisationDeviceType.GUESTLIST, stored);
        OrganisationControl_LinkDeviceRequest link = new OrganisationControl_LinkDeviceRequest(CONNECTION);
        link.setUserCode("PORTAL1");
        link.setOrganisationDeviceType(stored);
        link.setOrganisationCode("ORG");
        // The stored device type is written as the number 0.
        assertEquals("<LinkDevice><OrganisationCode>ORG</OrganisationCode><OrganisationDeviceType>0</OrganisationDeviceType>"
                + "<UserCode>PORTAL1</UserCode></LinkDevice>", pack(link));

        // The trailing After element lets the test check where the reply leaves the parser.
        XmlPullParser parser = parser("<R><Anything>x</Anything></R><After/>");
        new OrganisationControl_LinkDeviceReply(parser);
        // The reply constructor stops on the end tag of its own root element and reads nothing
        // beyond it, even after an unknown child.
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("R", parser.getName());
    }

    @Test
    public void geocodingControl() throws Exception {
        GeocodingControl_GeoresolveRequest resolve = new GeocodingControl_GeoresolveRequest(CONNECTION);
        resolve.setLocationLongitude(4.8952);
        resolve.setLocationLatitude(52.3702);
        // Latitude is written before longitude, although longitude was set first.
        assertEquals("<Georesolve><LocationLatitude>52.3702</LocationLatitude><LocationLongitude>4.8952</LocationLongitude></Georesolve>",
                pack(resolve));

        GeocodingControl_GeocodeReply found = new GeocodingControl_GeocodeReply(parser("<GeocodeReply><Locations>"
                + "<Location><LocationAddress>Dam 1, Amsterdam</LocationAddress><LocationLatitude>52.3731</LocationLatitude>"
                + "<LocationLongitude>4.8926</LocationLongitude></Location>"
                + "<Location><LocationAddress>Dam, Edam</LocationAddress><LocationLatitude>52.51</LocationLatitude>"
                + "<LocationLongitude>5.05</LocationLongitude></Location></Locations></GeocodeReply>"));
        assertEquals(2, found.getLocations().size());
        GeocodingControl_GeocodeReply.Location first = found.getLocations().get(0);
        assertEquals("Dam 1, Amsterdam", first.getLocationAddress());
        // A delta of 0 demands that the parsed double equal the literal exactly.
        assertEquals(52.3731, first.getLocationLatitude(), 0);
        assertEquals(5.05, found.getLocations().get(1).getLocationLongitude(), 0);
    }

    @Test
    public void readItemDataReplyCarriesTheData() throws Exception {
        // The reply returns the item data as the same text it received, with no conversion.
        assertEquals("48656C6C6F", new FolderControl_ReadItemDataReply(parser("<ReadItemDataReply><ItemData>48656C6C6F</ItemData></ReadItemDataReply>")).getItemData());
    }
}
