// Device stand-in: plays one projector on this machine. Network side (with --ip/--port): a TCP text
// protocol (IDENTIFY, TYPE, VERSIONS, PUT, INSTALL). Serial side (with --serial-port): a TCP endpoint
// standing in for a serial line, answering "<connectorId> <baud> <address> <verb> [hex]" requests as an
// LCD, RLMW or CLM device. Prints one line per request it served.
//
// java -cp target/classes standin.ProjectorStandIn --ip 127.0.0.2 --port 43680 --type PRJ-100
//      --hostname prj-a --mac 02:00:00:00:00:01 --files boot.bin=1.0,app.bin=1.0
//      [--serial-port 45001 --protocol LCD|RLMW|CLM --baud 115200 --address 1 --sernr SN123]
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plays one projector on both sides at once. The option map is filled once in the constructor and
 * only read afterwards. The versions and staged maps are shared by every network connection.
 */
public class ProjectorStandIn
{
    private final Map<String, String> options = new HashMap<>();
    /**
     * Sorted by name, so the VERSIONS reply lists files in alphabetical order.
     */
    private final Map<String, String> versions = new TreeMap<>();
    /**
     * Holds the name-to-version pairs received by PUT until INSTALL moves them into versions.
     */
    private final Map<String, String> staged = new TreeMap<>();

    public static void main(String[] args) throws Exception
    {
        new ProjectorStandIn(args).start();
    }

    ProjectorStandIn(String[] args)
    {
        for (int i = 0; i + 1 < args.length; i += 2)
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        // Splits each entry at its first '=' and skips entries without one:
        // "boot.bin=1.0,app.bin=1.0" gives {app.bin=1.0, boot.bin=1.0}.
        for (String pair : options.getOrDefault("files", "").split(","))
            if (pair.contains("="))
                versions.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }

    private String option(String name, String def) { return options.getOrDefault(name, def); }

    void start() throws IOException
    {
        if (options.containsKey("ip") || options.containsKey("port"))
        {
            ServerSocket server = new ServerSocket(Integer.parseInt(option("port", "43680")), 50, InetAddress.getByName(option("ip", "127.0.0.1")));
            serve(server, false);
        }
        if (options.containsKey("serial-port"))
        {
            ServerSocket server = new ServerSocket(Integer.parseInt(option("serial-port", "0")), 50, InetAddress.getByName("127.0.0.1"));
            serve(server, true);
        }
    }

    private void serve(final ServerSocket server, final boolean serial)
    {
        System.out.println("listening on " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + (serial ? " (serial line)" : ""));
        // start returns at once. These accept threads are not daemon threads, so they keep the
        // process alive. The loop ends only when accept throws.
        new Thread(() -> {
            while (true)
            {
                try
                {
                    Socket socket = server.accept();
                    new Thread(() -> handle(socket, serial)).start();
                }
                catch (IOException e)
                {
                    return;
                }
            }
        }).start();
    }

    private void handle(Socket socket, boolean serial)
    {
        // Closes the socket and its streams when the client ends the stream or an I/O error
        // occurs.
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream())
        {
            for (String line = readLine(in); line != null; line = readLine(in))
            {
                // network needs the input stream because PUT reads the file body from it, right
                // after the request line.
                String reply = serial ? serial(line) : network(line, in);
                System.out.println(line + " -> " + reply);
                // An empty serial reply still goes out as a bare newline.
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
        catch (IOException e)
        {
            System.out.println("connection error: " + e.getMessage());
        }
    }

    /**
     * Collects bytes up to '\n' and drops every '\r', so "TYPE\r\n" gives "TYPE". At end of stream
     * it returns a partial line if bytes are pending, else null, which ends the request loop.
     */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read())
        {
            if (b < 0)
                return line.size() > 0 ? line.toString(StandardCharsets.UTF_8) : null;
            if (b != '\r')
                line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /**
     * Synchronized so that PUT and INSTALL on different connections do not interleave their
     * changes to staged and versions.
     */
    private synchronized String network(String line, InputStream in) throws IOException
    {
        String[] words = line.trim().split(" ");
        // An empty line splits to [""], which falls through to the unknown-request error.
        switch (words[0])
        {
            case "IDENTIFY":
                return "type=" + option("type", "PRJ-100") + "\thostname=" + option("hostname", "projector") + "\tmac-address=" + option("mac", "02:00:00:00:00:01");
            case "TYPE":
                return option("type", "PRJ-100");
            case "VERSIONS":
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : versions.entrySet())
                    sb.append(sb.length() > 0 ? "\t" : "").append(e.getKey()).append('=').append(e.getValue());
                return sb.toString();
            case "PUT":
                if (words.length != 4)
                    return "ERROR usage: PUT <name> <version> <length>";
                int length = Integer.parseInt(words[3]);
                // readNBytes returns fewer bytes only at end of stream. The body itself is
                // discarded; only name and version are kept.
                if (in.readNBytes(length).length != length)
                    return "ERROR file " + words[1] + " incomplete";
                staged.put(words[1], words[2]);
                return "OK";
            case "INSTALL":
                // Staged names overwrite installed ones of the same name. INSTALL with nothing
                // staged still answers OK.
                versions.putAll(staged);
                staged.clear();
                return "OK";
            default:
                return "ERROR unknown request";
        }
    }

    private String serial(String line)
    {
        String[] words = line.trim().split(" ");
        // Requests with fewer than four words, or with a baud or address other than the configured
        // ones (defaults 115200 and 1), get an empty reply.
        if (words.length < 4 || !words[1].equals(option("baud", "115200")) || !words[2].equals(option("address", "1")))
            return "";
        String protocol = option("protocol", "LCD");
        String connector = words[0];
        String verb = words[3];
        String ident = "type=" + option("type", "PRJ-100") + ";sernr=" + option("sernr", "");
        if (verb.equals("IDENT") && protocol.equals("LCD") && connector.equals("Barco_LCDDLP_Serial_Connector"))
            return ident;
        if (verb.equals("IDENT") && protocol.equals("RLMW") && connector.equals("RLMWSerialConnector"))
            return ident;
        // A CLM request must use the LCD connector name and end with exactly the hex words " 2a 01
        // a2".
        boolean clmRequest = protocol.equals("CLM") && connector.equals("Barco_LCDDLP_Serial_Connector") && line.endsWith(" 2a 01 a2");
        if (clmRequest && verb.equals("DATA"))
            return option("type", "CLM W6").contains("HD6") ? "2" : "1";
        if (clmRequest && verb.equals("STRING"))
            return option("sernr", "");
        return "";
    }
}
