/*
 * Stand-in for the geo-IP lookup at http://api.payvendor.example/ipgeo/lookup/me, which the SMS
 * payment SDK asks for the country of a device without a mobile network. It looks the caller's
 * address up in a table file and answers its country code. Reached through the http proxy setting:
 * see README.md.
 */
package geoip;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class GeoIp implements HttpHandler {

    public static final String HOST = "api.payvendor.example";

    /** The context path that a server gives this handler. */
    public static final String PATH = "/ipgeo/lookup/me";

    /** Rows of "network/prefix-length country-code", such as "127.0.0.0/8 RS"; '#' starts a comment. */
    private final List<String> table;

    public GeoIp(File tableFile) throws IOException {
        table = Files.readAllLines(tableFile.toPath(), StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String country = HOST.equals(exchange.getRequestURI().getHost())
                ? lookUp(exchange.getRemoteAddress().getAddress()) : null;
        byte[] body = ("{\"countryCode\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(country == null ? 404 : 200, country == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (country != null) {
                out.write(body);
            }
        }
    }

    /** The country of the first row whose network holds the address, or null. */
    String lookUp(InetAddress address) throws IOException {
        for (String row : table) {
            String[] cells = row.replaceAll("#.*", "").trim().split("\\s+");
            if (cells.length < 2) {
                continue;
            }
            String[] network = cells[0].split("/");
            byte[] rowAddress = InetAddress.getByName(network[0]).getAddress();
            byte[] callerAddress = address.getAddress();
            int bits = Integer.parseInt(network[1]);
            if (rowAddress.length == callerAddress.length
                    && new BigInteger(1, rowAddress).shiftRight(rowAddress.length * 8 - bits)
                       .equals(new BigInteger(1, callerAddress).shiftRight(callerAddress.length * 8 - bits))) {
                return cells[1];
            }
        }
        return null;
    }
}
