/*
 * Stand-in for the remote audio host the app talks to (not part of the app): a small HTTP server
 * on 127.0.0.1 that serves the audio files of one folder, .m3u and .pls lists of those files and
 * a SHOUTcast-style "/7.html" status line. Tests start it in-process at a port given to it
 * (0 picks a free one).
 */
package audiohost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AudioHost {
    private final File folder;
    private HttpServer server;
    private volatile int chunkDelayMillis;
    private volatile String statusLine = "0,0,0,0,0,0,";

    public AudioHost(File folder) {
        this.folder = folder;
    }

    public AudioHost start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Absolute URL of a path on this host, e.g. url("a.mp3"). */
    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + "/" + path;
    }

    /** Pause between 8 KiB chunks of a file, so that a download can be caught while it runs. */
    public void setChunkDelayMillis(int millis) {
        chunkDelayMillis = millis;
    }

    /** The "/7.html" line: current listeners, status, peak, max, unique, bitrate, song title. */
    public void setStatus(int listeners, int status, int peak, int max, int unique, int bitrate, String song) {
        statusLine = listeners + "," + status + "," + peak + "," + max + "," + unique + "," + bitrate + "," + song;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.equals("7.html")) {
                // Here any request for 7.html gets the status page, whatever its User-Agent. The
                // app's task, in its own comment, says a real server sends the stream to a
                // non-browser client.
                send(exchange, "text/html", ("<html><body>" + statusLine + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".m3u") && !new File(folder, path).isFile()) {
                send(exchange, "audio/x-mpegurl", m3u().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".pls") && !new File(folder, path).isFile()) {
                send(exchange, "audio/x-scpls", pls().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path);
                // An empty path is what both lists give for the live entry, and it gets 404 here,
                // where a SHOUTcast server would send the audio stream at its root.
                if (path.isEmpty() || path.contains("..") || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    sendFile(exchange, file);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Every audio file of the folder, then the live stream at the root (length -1). */
    private String m3u() {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (File f : audioFiles()) {
            sb.append("#EXTINF:").append(f.length() / 16000).append(',').append(f.getName()).append('\n')
                    .append(url(f.getName())).append('\n');
        }
        sb.append("#EXTINF:-1,Live\n").append(url("")).append('\n');
        return sb.toString();
    }

    private String pls() {
        File[] files = audioFiles();
        StringBuilder sb = new StringBuilder("[playlist]\n");
        int n = 0;
        for (File f : files) {
            n++;
            sb.append("File").append(n).append('=').append(url(f.getName())).append('\n')
                    .append("Title").append(n).append('=').append(f.getName()).append('\n')
                    .append("Length").append(n).append('=').append(f.length() / 16000).append('\n');
        }
        n++;
        sb.append("File").append(n).append('=').append(url("")).append('\n')
                .append("Title").append(n).append("=Live\n")
                .append("Length").append(n).append("=-1\n");
        sb.append("NumberOfEntries=").append(n).append("\nVersion=2\n");
        return sb.toString();
    }

    private File[] audioFiles() {
        File[] files = folder.listFiles((dir, name) -> type(name).startsWith("audio/") && !name.endsWith(".m3u") && !name.endsWith(".pls"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String type(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".m3u")) return "audio/x-mpegurl";
        if (name.endsWith(".pls")) return "audio/x-scpls";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
        exchange.sendResponseHeaders(200, file.length());
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
                if (chunkDelayMillis > 0) {
                    try {
                        Thread.sleep(chunkDelayMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // the client went away (a cancelled download)
        }
    }
}
