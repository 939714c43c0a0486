/*
 * Serves a description and a control context for each named renderer on one loopback HTTP server,
 * and answers M-SEARCH on a loopback UDP socket, recording each action, URI, metadata and state
 * for tests.
 */
package dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * DLNA renderer (TV) stand-in: answers M-SEARCH on 127.0.0.1, serves descriptions, takes
 * SetAVTransportURI, Play and Stop, printing each and keeping each renderer's URI and state.
 * Run: java -cp target/classes dlna.Renderers UDP_PORT NAME...
 */
public class Renderers {
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    public static class Renderer {
        public final String name;
        public final String udn;
        public final List<String> actions = new CopyOnWriteArrayList<>();
        public volatile String uri = "";
        public volatile String metadata = "";
        public volatile String state = "STOPPED";

        Renderer(String name) {
            this.name = name;
            udn = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    public final List<Renderer> renderers = new ArrayList<>();
    private final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    private final DatagramSocket ssdp;

    public Renderers(int port, String... names) throws IOException {
        for (String name : names) {
            Renderer renderer = new Renderer(name);
            String path = "/" + renderers.size();
            renderers.add(renderer);
            http.createContext(path + "/description.xml", exchange -> reply(exchange, "<root><device><friendlyName>" + name
                    + "</friendlyName><UDN>uuid:" + renderer.udn + "</UDN><serviceList><service><serviceType>urn:schemas-upnp-org:service:"
                    + "AVTransport:1</serviceType><controlURL>control</controlURL></service></serviceList></device></root>"));
            http.createContext(path + "/control", exchange -> control(renderer, exchange));
        }
        http.start();
        ssdp = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        new Thread(this::answerSearches).start();
    }

    public int port() {
        return ssdp.getLocalPort();
    }

    public void close() {
        ssdp.close();
        http.stop(0);
    }

    private void answerSearches() {
        DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
        try {
            while (true) {
                ssdp.receive(search);
                String request = new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8);
                // Unlike UPnP devices, it answers at once, ignoring MX, without USN, EXT or
                // CACHE-CONTROL headers, and only to searches that name the MediaRenderer type.
                for (int i = 0; request.startsWith("M-SEARCH") && request.contains(RENDERER) && i < renderers.size(); i++) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nST: " + RENDERER + "\r\nLOCATION: http://127.0.0.1:" + http.getAddress().getPort()
                            + "/" + i + "/description.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // close() ends the answers
        }
    }

    private void control(Renderer renderer, HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", "");
        renderer.actions.add(action);
        if (action.equals("SetAVTransportURI")) {
            try {
                Document body = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
                renderer.uri = body.getElementsByTagName("CurrentURI").item(0).getTextContent();
                renderer.metadata = body.getElementsByTagName("CurrentURIMetaData").item(0).getTextContent();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        renderer.state = action.equals("Play") ? "PLAYING" : "STOPPED";
        System.out.println(renderer.name + ": " + action + " -> " + renderer.state + " " + renderer.uri);
        // Never returns a UPnP fault, which real renderers send as HTTP 500 with a SOAP Fault
        // body.
        reply(exchange, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"/></s:Body></s:Envelope>");
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new Renderers(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    }
}
