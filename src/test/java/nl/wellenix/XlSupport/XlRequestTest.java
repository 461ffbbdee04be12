/*
 * Runs FolderControl QueryItems end to end against a local HTTP server. The request packs its
 * fields and posts them to a path built from the manager and operation names, and the reply is
 * parsed from the server's answer. Each test sets the status and body the handler sends back, and
 * the handler records the path and body it received. Other tests cover failures: absent elements
 * and unparsable dates throw from the getters, and HTTP errors, exception bodies and a null
 * connection become XlException codes.
 */
package nl.wellenix.XlSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Xml;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

import nl.wellenix.TravelAlert.FolderControl_QueryItemsReply;
import nl.wellenix.TravelAlert.FolderControl_QueryItemsRequest;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Messaging.XlConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

@RunWith(RobolectricTestRunner.class)
public class XlRequestTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread after send returns, hence
     * the atomic reference. It holds the request path, one space, then the body.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    /**
     * Volatile so the handler thread sees values a test sets. JUnit creates a fresh instance per
     * test, so each test starts from status 200 and an empty answer.
     */
    private volatile int status = 200;
    private volatile String answer = "";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which connection() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.set(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange completes the response so the client's read can finish.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private XlConnection connection() {
        return new XlConnection("127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * The first item has no ItemSize and the second has an unparsable create time, and the unknown
     * element with a child must be skipped.
     */
    private static final String ITEMS = "<QueryItemsReply><AvailableRowCount>2</AvailableRowCount><Unknown><Deep>x</Deep></Unknown>"
            + "<Items><Item><ItemName>Plans</ItemName><ItemType>0</ItemType><ItemCreateTime>2019/03/14 09:26:53:042</ItemCreateTime></Item>"
            + "<Item><ItemName>a.pdf</ItemName><ItemType>1</ItemType><ItemSize>12</ItemSize><ItemCreateTime>yesterday</ItemCreateTime></Item></Items>"
            + "</QueryItemsReply>";

    @Test
    public void requestPacksAndReplyUnpacksThroughThePost() throws Exception {
        // The XML declaration in front checks that the reply is still parsed when a prolog
        // precedes the root.
        answer = "<?xml version=\"1.0\"?>" + ITEMS;
        FolderControl_QueryItemsRequest request = new FolderControl_QueryItemsRequest(connection());
        request.setApplicationCode("APP");
        // The Java literal is a single backslash, which appears unescaped in the packed text.
        request.setItemPath("\\");
        request.setMaxRowCount(25L);
        // Sending succeeds even though the second item's time is unreadable, because that time
        // only fails when its getter is called in the next test.
        FolderControl_QueryItemsReply reply = request.send();

        // Splitting on the first space separates the recorded path from the body, since the path
        // itself holds no space.
        assertEquals("/scripts/amwebconnector.dll/~messages/ErpFx/Sharing/FolderControlMgr/ErpFx.Sharing.Generic.FolderControl/QueryItems",
                received.get().split(" ")[0]);
        assertTrue(received.get(), received.get().contains("<QueryItems><ApplicationCode>APP</ApplicationCode><ItemPath>\\</ItemPath><MaxRowCount>25</MaxRowCount></QueryItems>"));
        assertEquals(Long.valueOf(2), reply.getAvailableRowCount());
        assertEquals(2, reply.getItems().size());
        FolderControl_QueryItemsReply.Item folder = reply.getItems().get(0);
        assertEquals("Plans", folder.getItemName());
        assertEquals(Long.valueOf(0), folder.getItemType().getValue());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").parse("2019/03/14 09:26:53.042"), folder.getItemCreateTime());
        assertEquals(Long.valueOf(12), reply.getItems().get(1).getItemSize());
    }

    @Test
    public void absentElementsAndBadDatesThrow() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(ITEMS));
        // Moves the parser onto the root start tag, where the reply constructor begins reading.
        parser.next();
        FolderControl_QueryItemsReply reply = new FolderControl_QueryItemsReply(parser);
        assertTrue(reply.getItems().get(0).isNullItemSize());
        try {
            // Reading an absent element throws ElementIsNull with the element's name in the text,
            // where isNull just returns true.
            reply.getItems().get(0).getItemSize();
            fail();
        } catch (XlException e) {
            assertEquals("ElementIsNull", e.getExceptionCode());
            assertTrue(e.getExceptionText().contains("ItemSize"));
        }
        try {
            reply.getItems().get(1).getItemCreateTime();
            fail();
        } catch (XlException e) {
            assertEquals("InvalidDateTimeValue", e.getExceptionCode());
        }
    }

    @Test
    public void serverErrorsBecomeXlExceptions() throws Exception {
        // A 500 answer with an Exception body becomes an XlException carrying the body's code and
        // text.
        status = 500;
        answer = "<Exception><ExceptionCode>InvalidPassword</ExceptionCode><ExceptionText>Wrong password</ExceptionText></Exception>";
        try {
            new FolderControl_QueryItemsRequest(connection()).send();
            fail();
        } catch (XlException e) {
            assertEquals("InvalidPassword", e.getExceptionCode());
            assertEquals("Wrong password", e.getExceptionText());
        }
        // A 404 whose body is not exception XML yields the generic HttpError code.
        status = 404;
        answer = "not found";
        try {
            new FolderControl_QueryItemsRequest(connection()).send();
            fail();
        } catch (XlException e) {
            assertEquals("HttpError", e.getExceptionCode());
        }
        try {
            // Without a connection, send fails with NoConnectionAvailable.
            new FolderControl_QueryItemsRequest(null).send();
            fail();
        } catch (XlException e) {
            assertEquals("NoConnectionAvailable", e.getExceptionCode());
        }
    }
}
