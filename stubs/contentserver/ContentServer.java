// Stand-in for the app's content server, which can't be had here: a small JDK HttpServer on this
// machine. It builds the effect list JSON from a sample folder (a sub-folder a category; an item
// is <Name>_<chroma hex>.mp4 with its mask .png and thumbnail .gif, made by make-sample.sh) with
// its own address in the URLs, and serves those files under /media/.
package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    public static final String LIST_PATH = "/android_stuff/magicvideomaker/get_magic_video_maker.json";

    public final File root;
    public HttpServer server;

    public ContentServer(File root) {
        this.root = root;
    }

    /**
     * Listens on the loopback address at the given port (0: any free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path.replaceFirst("^/media/", ""));
        byte[] body;
        if (path.equals(LIST_PATH)) {
            body = listJson().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (path.startsWith("/media/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * {"data": [{"title": category, "images": [{url: clip, downloadUrl: mask, thumbnail: gif,
     * label: chroma hex, name, title, description}]}]}, categories and items in name order.
     */
    public String listJson() {
        List<Map<String, Object>> categories = new ArrayList<>();
        for (File dir : sorted(root.listFiles())) {
            if (!dir.isDirectory()) {
                continue;
            }
            List<Map<String, String>> images = new ArrayList<>();
            for (File clip : sorted(dir.listFiles())) {
                String base = clip.getName().replaceFirst("\\.mp4$", "");
                if (base.equals(clip.getName())) {
                    continue;
                }
                String name = base.substring(0, base.lastIndexOf('_'));
                String media = baseUrl() + "media/" + dir.getName() + "/" + base;
                Map<String, String> item = new LinkedHashMap<>();
                item.put("url", media + ".mp4");
                item.put("downloadUrl", media + ".png");
                item.put("thumbnail", media + ".gif");
                item.put("label", base.substring(base.lastIndexOf('_') + 1));
                item.put("name", name);
                item.put("title", name);
                item.put("description", dir.getName() + " " + name);
                images.add(item);
            }
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("title", dir.getName());
            category.put("images", images);
            categories.add(category);
        }
        return new Gson().toJson(Collections.singletonMap("data", categories));
    }

    public static List<File> sorted(File[] files) {
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }
}
