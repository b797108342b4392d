/*
 * Stand-in for the image, video and store-page servers that the app names and that can't be had
 * here: an HTTP server on 127.0.0.1 over a data folder given to it at start.
 *   POST /papelparede_images.php (equipe=TEAM): the images in FOLDER/TEAM/imagens, by name.
 *   POST /busca_video_imagem.php (equipe=TEAM): each video FOLDER/TEAM/videos/X.mp4 with its
 *        picture X.jpg or X.png, by name.
 *   GET  /store/apps/details: a store page showing the version written in FOLDER/versao.txt.
 *   GET  any other path: that file of the folder.
 * A team without files gets an empty reply.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageServer {
    private final File folder;
    private final HttpServer server;

    private ImageServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ImageServer start(File folder) throws IOException {
        return new ImageServer(folder);
    }

    /** The address to give the app's server setting, as http://127.0.0.1:PORT. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/papelparede_images.php") || path.equals("/busca_video_imagem.php")) {
            String team = formValue(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "equipe");
            body = list(team, path.equals("/busca_video_imagem.php")).getBytes(StandardCharsets.ISO_8859_1);
        } else if (path.equals("/store/apps/details")) {
            File version = new File(folder, "versao.txt");
            if (version.isFile()) {
                body = ("<html><body><div>Current Version</div><div><span>"
                        + new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim()
                        + "</span></div></body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else {
                status = 404;
                body = new byte[0];
            }
        } else {
            File file = new File(folder, URLDecoder.decode(path, "UTF-8"));
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String formValue(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], "UTF-8").equals(name)) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return "";
    }

    /**
     * The reply the app parses: a 30-character head, the count, a 20-character lead-in, then the
     * entries with escaped slashes, and a 4-character tail.
     */
    private String list(String team, boolean withVideos) throws IOException {
        List<String> entries = new ArrayList<>();
        String base = address() + "/" + URLEncoder.encode(team, "UTF-8") + (withVideos ? "/videos/" : "/imagens/");
        for (String name : names(new File(new File(folder, team), withVideos ? "videos" : "imagens"))) {
            if (!withVideos) {
                entries.add("{\"imagem\":\"" + escape(base + name) + "\"}");
            } else if (name.endsWith(".mp4")) {
                String stem = name.substring(0, name.length() - 4);
                for (String picture : new String[]{stem + ".jpg", stem + ".png"}) {
                    if (new File(new File(new File(folder, team), "videos"), picture).isFile()) {
                        entries.add("{\"imagem\":\"" + escape(base + picture) + "\",\"video\":\"" + escape(base + name) + "\"}");
                        break;
                    }
                }
            }
        }
        if (entries.isEmpty()) {
            return "";
        }
        return "{\"situacao\":\"sucesso\",\"total\":" + entries.size() + ",\"urls\":[" + String.join(",", entries) + "]}";
    }

    private static String[] names(File dir) {
        String[] names = dir.list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private static String escape(String url) {
        return url.replace("/", "\\/");
    }
}
