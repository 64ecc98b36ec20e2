/*
 * Stand-in for the app's content API (replacement for the real server behind
 * common/api/OneApi, EssayApi and MovieApi). It answers the same GET paths from a small JSON data
 * file (stubs/content.json), computes dates relative to today, and draws solid-colour PNGs for
 * every picture. Unknown paths and ids answer 404.
 */
package com.soldevex.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContentServer {

    private static final int PAGE = 3;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static class Item { String id, author, content, img, web_url; int days; }
    static class Essay { String id, title, author, avatar, guide, intro, content; int month, day; }
    static class Story { String content, user, avatar; }
    static class Movie { String id, title, score, keywords, img, story, info; List<Story> stories; }
    static class Data { List<Item> items; List<Essay> essays; List<Movie> movies; }

    private final Data data;
    private final HttpServer server;

    public ContentServer(int port, String json) throws IOException {
        data = new Gson().fromJson(json, Data.class);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring(1).split("/");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (p.length == 2 && p[0].equals("img") && p[1].endsWith(".png")) {
                body = png(Integer.parseInt(p[1].substring(0, p[1].length() - 4), 16));
                type = "image/png";
            } else {
                Object answer = answer(p);
                if (answer != null) {
                    body = new Gson().toJson(map("res", 0, "data", answer)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // The "data" part of the answer for a path, or null when there is none.
    private Object answer(String[] p) {
        String path = String.join("/", p);
        if (path.matches("hp/idlist/\\d+")) {
            List<String> ids = new ArrayList<>();
            for (Item item : data.items) {
                ids.add(item.id);
            }
            return page(ids, p[2]);
        } else if (path.matches("hp/detail/\\w+")) {
            for (Item i : data.items) {
                if (i.id.equals(p[2])) {
                    String time = LocalDate.now().minusDays(i.days).format(DAY) + " 06:00:00";
                    return map("hpcontent_id", i.id, "hp_title", "VOL." + i.id, "author_id", "1",
                            "hp_img_url", img(i.img), "hp_img_original_url", img(i.img),
                            "hp_author", i.author, "ipad_url", img(i.img), "hp_content", i.content,
                            "hp_makettime", time, "last_update_date", time, "web_url", i.web_url,
                            "wb_img_url", "", "praisenum", 0, "sharenum", 0, "commentnum", 0);
                }
            }
        } else if (path.matches("essay/bymonth/[^/]+")) {
            List<Essay> essays = new ArrayList<>(data.essays);
            essays.sort(Comparator.comparing(this::date).reversed());
            List<Object> list = new ArrayList<>();
            for (Essay e : essays) {
                if (date(e).startsWith(p[2] + "-")) {
                    list.add(map("content_id", e.id, "hp_title", e.title, "hp_makettime", time(e),
                            "guide_word", e.guide, "author", new Object[]{author(e)}));
                }
            }
            return list;
        } else if (path.matches("essay/\\w+")) {
            for (Essay e : data.essays) {
                if (e.id.equals(p[1])) {
                    return map("content_id", e.id, "hp_title", e.title, "sub_title", "",
                            "hp_author", e.author, "auth_it", e.intro, "hp_author_introduce", e.intro,
                            "hp_content", e.content, "hp_makettime", time(e), "last_update_date", time(e),
                            "web_url", "http://example.com/essay/" + e.id, "guide_word", e.guide);
                }
            }
        } else if (path.matches("movie/list/\\d+")) {
            List<String> ids = new ArrayList<>();
            for (Movie m : data.movies) {
                ids.add(m.id);
            }
            List<String> page = page(ids, p[2]);
            if (page == null) {
                return null;
            }
            List<Object> list = new ArrayList<>();
            for (String id : page) {
                list.add(map("id", id));
            }
            return list;
        } else if (path.matches("movie/detail/\\d+|movie/\\d+/story/0/0")) {
            for (Movie m : data.movies) {
                if (m.id.equals(p[1].equals("detail") ? p[2] : p[1])) {
                    if (p[1].equals("detail")) {
                        return map("id", m.id, "title", m.title, "score", m.score, "keywords", m.keywords,
                                "photo", new String[]{img(m.img)},
                                "video", "http://localhost:" + getPort() + "/video/" + m.id + ".mp4",
                                "officialstory", m.story, "info", m.info);
                    }
                    List<Object> stories = new ArrayList<>();
                    for (Story s : m.stories) {
                        stories.add(map("content", s.content,
                                "user", map("user_name", s.user, "web_url", img(s.avatar))));
                    }
                    return map("count", stories.size(), "data", stories);
                }
            }
        }
        return null;
    }

    // Id 0 gives the first page; any other id the page after it. Null for an unknown id.
    private static List<String> page(List<String> ids, String after) {
        int from = after.equals("0") ? 0 : ids.indexOf(after) + 1;
        if (from == 0 && !after.equals("0")) {
            return null;
        }
        return ids.subList(from, Math.min(from + PAGE, ids.size()));
    }

    private String date(Essay e) {
        return LocalDate.now().withDayOfMonth(1).minusMonths(e.month).withDayOfMonth(e.day).format(DAY);
    }

    private String time(Essay e) {
        return date(e) + " 08:00:00";
    }

    private Map<String, Object> author(Essay e) {
        return map("user_name", e.author, "web_url", img(e.avatar));
    }

    private String img(String colour) {
        return "http://localhost:" + getPort() + "/img/" + colour + ".png";
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String file = args.length > 1 ? args[1] : "stubs/content.json";
        ContentServer server = new ContentServer(port, new String(Files.readAllBytes(Paths.get(file)),
                StandardCharsets.UTF_8));
        server.start();
        System.out.println("Content API stand-in on http://localhost:" + server.getPort() + "/");
    }
}
