/*
 * Serves the app's API over HTTP on the loopback from an in-memory store. handle routes each
 * exchange: an image path is answered from the uploads or a generated PNG, and a POST to /api is
 * split by parseMultipart, wrapped in a Request and passed to dispatch, which answers the public
 * methods itself and sends the signed-in ones through userMethod once user_id names a known user.
 * Every handler reads and changes the same lists and the single nextId counter, which numbers
 * users, news, comments, gallery images and uploaded file names alike. loadSeed runs before the
 * server is bound, so the counter starts past every seeded id.
 */
package newsserver;

/*
 * A stand-in server for the app's back end, written from what the app's tasks send and parse (the
 * real back end cannot be had). It takes the multipart POSTs of AppHelper.getAPIRequest at /api,
 * dispatches on method_name and answers {"ALL_IN_ONE_NEWS": ...} computed from an in-memory store
 * that starts from seed.json beside this file (categories, news, app details; no users). Images are
 * served at /images/<name>: uploaded ones as sent, seeded ones as small generated PNGs. There is no
 * admin here, so a reporter request is granted at once and uploaded news stays unapproved (shown
 * only in its reporter's own list and by id).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class NewsServer {

    /**
     * Also caps the related news in get_news_details, which ignores the adjustable pageSize below.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Caps each of the three home lists separately.
     */
    static final int HOME_SIZE = 10;
    /** The page size of the paged lists; tests set it lower (the seed holds a few news per category). */
    public int pageSize = PAGE_SIZE;
    /**
     * Only these names get past the public switch in dispatch; any other name gets a "0" status
     * saying the method is unknown.
     */
    static final Set<String> USER_METHODS = new HashSet<>(Arrays.asList("user_profile", "edit_profile",
            "reporter_request", "save_category", "favourite_news", "add_comment", "delete_comment",
            "users_uploaded_news", "upload_news", "edit_news", "remove_gallery_img", "delete_news"));

    /**
     * A social account has a null password until a reporter request gives it one. Its authId is
     * the id its provider sends in user_id, and its own id comes from nextId.
     */
    static class User {
        String id, name, email, password, phone, image = "", loginType, authId = "";
        boolean reporter, reporterRequest;
        /**
         * A LinkedHashSet keeps the favourites in the order they were added and drops a repeated
         * id.
         */
        Set<String> favourites = new LinkedHashSet<>();
        /**
         * An empty list means every category, both for the home latest list and for a null user.
         */
        List<String> categories = new ArrayList<>();
    }

    static class Category {
        String id, name, image;
    }

    static class News {
        /**
         * owner stays "" for seeded news; user ids are never empty, so no user can edit or delete
         * a seeded item.
         */
        String id, catId, type, heading, description, videoUrl, date, image, thumb, owner = "";
        int views;
        /**
         * Seeded news is approved; uploaded news keeps the default false, and nothing here sets it
         * true.
         */
        boolean featured, approved;
        List<String[]> gallery = new ArrayList<>(); // {image_id, image_name}
    }

    static class Comment {
        String id, newsId, userId, text, on;
    }

    /** One part of a multipart body: a text field, or a file when filename is set. */
    static class Part {
        String name, filename;
        byte[] data;
    }

    /**
     * Bound in the constructor after the seed has loaded, so a bad seed fails before any port is
     * taken.
     */
    private final HttpServer http;
    private JSONObject app;
    private final List<User> users = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    /**
     * Keyed by the name an image is served under at /images/; it is filled only by Request.save.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Names that get a generated PNG; an upload with the same name is served instead.
     */
    private final Set<String> seededImages = new HashSet<>();
    /**
     * One counter for every kind of id, so no two new users, news, comments or gallery images
     * share an id.
     */
    private int nextId = 1;

    private NewsServer(int port) throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with a fresh store on the port (0 = a free one), on the loopback only. */
    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port);
    }

    public String url() {
        // Reads the bound port, so a server started on port 0 reports the port it was actually
        // given.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the server listens on 8080; a non-numeric argument makes parseInt throw
        // before anything is bound.
        NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    // ---- seed -----------------------------------------------------------------------------

    private void loadSeed() throws IOException {
        byte[] bytes;
        // The seed is looked up on the classpath first; failing that, it is read from a path
        // relative to the working directory, which throws if the file is not there either.
        try (InputStream in = NewsServer.class.getResourceAsStream("seed.json")) {
            bytes = in != null ? in.readAllBytes()
                    : Files.readAllBytes(Paths.get("stubs/server/newsserver/seed.json"));
        }
        try {
            JSONObject seed = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            app = seed.getJSONObject("app");
            seededImages.add(app.getString("app_logo"));
            JSONArray cats = seed.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject o = cats.getJSONObject(i);
                Category c = new Category();
                c.id = o.getString("cid");
                c.name = o.getString("category_name");
                c.image = o.getString("category_image");
                seededImages.add(c.image);
                categories.add(c);
                // Seed ids must be numeric, and the counter ends one past the highest of them:
                // categories 1 to 3 and a news id of 10 leave nextId at 11.
                nextId = Math.max(nextId, Integer.parseInt(c.id) + 1);
            }
            JSONArray items = seed.getJSONArray("news");
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                News n = new News();
                n.id = o.getString("id");
                n.catId = o.getString("cat_id");
                n.type = o.getString("news_type");
                n.heading = o.getString("news_heading");
                n.description = o.getString("news_description");
                n.videoUrl = o.getString("news_video_url");
                n.date = o.getString("news_date");
                // Seeded news uses the same image for the full picture and the thumbnail.
                n.image = n.thumb = o.getString("news_featured_image");
                n.views = o.getInt("total_views");
                n.featured = o.getBoolean("featured");
                n.approved = true;
                seededImages.add(n.image);
                nextId = Math.max(nextId, Integer.parseInt(n.id) + 1);
                JSONArray gallery = o.getJSONArray("gallery");
                for (int j = 0; j < gallery.length(); j++) {
                    seededImages.add(gallery.getString(j));
                    // Gallery ids are drawn from the counter as it stands after this news id, so
                    // they never reuse an id seeded before them.
                    n.gallery.add(new String[]{String.valueOf(nextId++), gallery.getString(j)});
                }
                news.add(n);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                // An upload takes precedence over a seeded name; a seeded image is drawn afresh on
                // every request.
                byte[] image = uploads.containsKey(name) ? uploads.get(name)
                        : seededImages.contains(name) ? png(name) : null;
                if (image == null) {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    // The type follows only the name's suffix: ".png" gives image/png, and any
                    // other name is sent as image/jpeg.
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
                }
            } else if (path.equals("/api") && ex.getRequestMethod().equals("POST")) {
                List<Part> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes());
                Object payload = dispatch(parts);
                // Every reply, success or failure, is the payload under the one key
                // ALL_IN_ONE_NEWS; the payload is a JSON array, except for get_home, whose payload
                // is an object.
                String reply = new JSONObject().put("ALL_IN_ONE_NEWS", payload).toString();
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure while handling, including bad JSON or a malformed multipart body, is
            // answered as 500 with the exception's text.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a multipart/form-data body into its parts (bytes kept 1:1 through ISO-8859-1). */
    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        // Works with quoted values and trailing parameters alike: for boundary="abc"; charset=x,
        // the quotes are removed and the cut at ';' leaves abc.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        if (boundary.contains(";")) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        // ISO-8859-1 turns each byte into exactly one char, so string offsets match byte offsets
        // and file bytes come back unchanged when encoded again.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            // A delimiter followed by "--" is the closing one, so parsing stops there.
            if (all.startsWith("--", start)) {
                break;
            }
            // The CRLF before the next delimiter belongs to the delimiter, so it is kept out of
            // this part's data.
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String section = all.substring(start + 2, next); // after the CRLF that ends the delimiter
            // A part with no blank line after its headers gives -1 here, and the substring that
            // follows throws, which handle turns into a 500.
            int split = section.indexOf("\r\n\r\n");
            String headers = section.substring(0, split);
            Part part = new Part();
            part.name = headerParam(headers, "name");
            part.filename = headerParam(headers, "filename");
            part.data = section.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
            // Moves past the CRLF so pos points at the next delimiter itself, which the loop test
            // and start offset expect.
            pos = next + 2;
        }
        return parts;
    }

    private static String headerParam(String headers, String key) {
        // The leading space or ';' stops name=" from matching inside filename=". In form-data;
        // name="image"; filename="a.jpg", name gives image and filename gives a.jpg.
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        // The value was read as ISO-8859-1 bytes, so it is decoded again as UTF-8 to restore
        // non-ASCII names.
        return new String(headers.substring(from, headers.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
    }

    // ---- the request ----------------------------------------------------------------------

    /** The text fields and file parts of one request. */
    private class Request {
        /**
         * A text field sent twice keeps its last value; file parts under one name are kept in the
         * order they arrived.
         */
        final Map<String, String> fields = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();

        Request(List<Part> parts) {
            for (Part p : parts) {
                if (p.filename != null) {
                    files.computeIfAbsent(p.name, k -> new ArrayList<>()).add(p);
                } else {
                    fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            }
        }

        String get(String name) {
            // A missing field reads as "", never null, so callers test isEmpty and compare strings
            // freely.
            return fields.getOrDefault(name, "");
        }

        int page() {
            try {
                // A missing or non-numeric page gives 1, and so does 0 or a negative number.
                return Math.max(1, Integer.parseInt(get("page").trim()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /** Stores the file parts of the field, returning the names they are served under. */
        List<String> save(String field) {
            List<String> names = new ArrayList<>();
            for (Part p : files.getOrDefault(field, new ArrayList<>())) {
                // The counter prefix makes names unique even for the same file name, and unsafe
                // characters become '_': my photo.jpg might be stored as upload_42_my_photo.jpg.
                // The extension survives, so handle still picks the content type.
                String name = "upload_" + (nextId++) + "_" + p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(name, p.data);
                names.add(name);
            }
            return names;
        }
    }

    private Object dispatch(List<Part> parts) throws JSONException {
        Request r = new Request(parts);
        String method = r.get("method_name");
        // Resolved for every call; the public methods accept a null user, which only leaves every
        // is_favourite false.
        User user = userById(r.get("user_id"));
        switch (method) {
            case "get_app_details":
                // A fresh copy, so a reply never holds the stored app object itself.
                return new JSONArray().put(new JSONObject(app.toString()));
            case "user_login":
                return userLogin(r);
            case "user_register":
                return userRegister(r);
            case "get_category":
                JSONArray cats = new JSONArray();
                for (Category c : categories) {
                    cats.put(categoryJson(c));
                }
                return cats;
            case "get_home":
                return home(user);
            case "get_news":
                return paged(r, user, n -> n.approved && n.catId.equals(r.get("cat_id")), false);
            case "get_search": {
                // the app's search boxes send a space as "%20"
                String q = r.get("search_text").replace("%20", " ").toLowerCase(Locale.ROOT);
                // An empty search text matches every approved item, since every string contains
                // "".
                return paged(r, user, n -> n.approved && (n.heading.toLowerCase(Locale.ROOT).contains(q)
                        || n.description.toLowerCase(Locale.ROOT).contains(q)), false);
            }
            case "get_relative_news": {
                News item = newsById(r.get("news_id"));
                // If news_id names no item, the cat_id field picks the category; the item itself
                // is left out either way.
                String catId = item != null ? item.catId : r.get("cat_id");
                return paged(r, user, n -> n.approved && n.catId.equals(catId)
                        && !n.id.equals(r.get("news_id")), false);
            }
            case "get_news_details":
                return newsDetails(r, user);
            default:
                break;
        }
        // every method below needs a known user
        if (!USER_METHODS.contains(method)) {
            return status("0", "Unknown method: " + method);
        }
        if (method.equals("remove_gallery_img") && r.get("user_id").isEmpty()) {
            return userMethod(r, method, userById(r.get("news_id"))); // its caller sends the user id there
        }
        return userMethod(r, method, user);
    }

    private Object userMethod(Request r, String method, User user) throws JSONException {
        // Checked here once, so none of the cases below need to test for a null user.
        if (user == null) {
            return status("0", "User not found, please sign in again");
        }
        switch (method) {
            case "user_profile":
                return new JSONArray().put(userJson(user, "1", ""));
            case "edit_profile":
                return editProfile(r, user);
            case "reporter_request":
                return reporterRequest(r, user);
            case "save_category":
                // The saved list is replaced, not merged: "3, 5,,7" gives 3, 5 and 7, and an empty
                // value clears it, which brings back every category on the home screen.
                user.categories.clear();
                for (String id : r.get("cat_id").split(",")) {
                    if (!id.trim().isEmpty()) {
                        user.categories.add(id.trim());
                    }
                }
                return status("1", "Categories saved");
            case "favourite_news": {
                News item = newsById(r.get("news_id"));
                if (item == null) {
                    return status("0", "News not found");
                }
                // Toggles the favourite. The success flag tells the app the new state: "0" after a
                // removal, "1" after an addition.
                if (user.favourites.remove(item.id)) {
                    return status("0", "Removed from favourites");
                }
                user.favourites.add(item.id);
                return status("1", "Added to favourites");
            }
            case "add_comment":
                return addComment(r, user);
            case "delete_comment":
                for (Comment c : comments) {
                    if (c.id.equals(r.get("comment_id"))) {
                        if (!c.userId.equals(user.id)) {
                            return status("0", "You can delete only your own comments");
                        }
                        // The return right after the removal ends the loop, so the list is never
                        // iterated again after it has changed.
                        comments.remove(c);
                        return status("1", "Comment deleted");
                    }
                }
                return status("0", "Comment not found");
            case "users_uploaded_news":
                // The reporter's own items, approved or not, each marked with is_approved.
                return paged(r, user, n -> n.owner.equals(user.id), true);
            case "upload_news":
            case "edit_news":
                return saveNews(r, user, method.equals("edit_news"));
            case "remove_gallery_img":
                for (News n : news) {
                    // The gallery image id arrives in the cat_id field. Only the user's own news
                    // is searched, and the loop stops at the first item that held that id.
                    if (n.owner.equals(user.id) && n.gallery.removeIf(g -> g[0].equals(r.get("cat_id")))) {
                        return status("1", "Image removed");
                    }
                }
                return status("0", "Image not found");
            // Only delete_news can reach here, because every other name in USER_METHODS has its
            // own case.
            default: { // delete_news
                News item = newsById(r.get("news_id"));
                if (item == null || !item.owner.equals(user.id)) {
                    return status("0", "News not found");
                }
                news.remove(item);
                // Comments and everyone's favourites are cleared of the item too, so no later
                // reply can refer to a removed id.
                comments.removeIf(c -> c.newsId.equals(item.id));
                for (User u : users) {
                    u.favourites.remove(item.id);
                }
                return status("1", "News deleted");
            }
        }
    }

    // ---- methods --------------------------------------------------------------------------

    private JSONArray userLogin(Request r) throws JSONException {
        String type = r.get("type");
        // A social account is found by its login type and the provider id sent in user_id; any
        // other type, including an empty one, signs in by email.
        if (type.equals("facebook") || type.equals("google")) {
            // a social sign-in is known by its auth id; the first one makes the account
            for (User u : users) {
                if (u.loginType.equals(type) && u.authId.equals(r.get("user_id"))) {
                    return new JSONArray().put(userJson(u, "1", "Login successful"));
                }
            }
            // A first social sign-in creates the account, unless no provider id was sent.
            if (r.get("user_id").isEmpty()) {
                return status("0", "No account for this sign-in");
            }
            User u = newUser(r, type);
            u.authId = r.get("user_id");
            return new JSONArray().put(userJson(u, "1", "Login successful"));
        }
        for (User u : users) {
            // Emails match without regard to case. Accounts without a password are skipped: a
            // social account, until a reporter request gives it a password, and one registered
            // with an empty password.
            if (u.email.equalsIgnoreCase(r.get("email")) && u.password != null && !u.password.isEmpty()) {
                if (!u.password.equals(r.get("password"))) {
                    return status("0", "Wrong password");
                }
                return new JSONArray().put(userJson(u, "1", "Login successful"));
            }
        }
        return status("0", "No account with this email");
    }

    private JSONArray userRegister(Request r) throws JSONException {
        // An empty email never counts as taken, so several accounts may register without one.
        if (userByEmail(r.get("email"), null) != null) {
            return status("0", "Email already exists");
        }
        User u = newUser(r, "normal");
        u.password = r.get("password");
        // If several image parts were sent, all are stored and the last becomes the profile image.
        for (String name : r.save("image")) {
            u.image = name;
        }
        return new JSONArray().put(userJson(u, "1", "Registered successfully, please sign in"));
    }

    private User newUser(Request r, String type) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.name = r.get("name");
        u.email = r.get("email");
        u.phone = r.get("phone");
        u.loginType = type;
        users.add(u);
        return u;
    }

    private JSONArray editProfile(Request r, User user) throws JSONException {
        // The user is left out of the check, so keeping one's own email is allowed.
        if (userByEmail(r.get("email"), user) != null) {
            return status("0", "Email already exists");
        }
        user.name = r.get("name");
        user.email = r.get("email");
        user.phone = r.get("phone");
        // An empty password keeps the old one.
        if (!r.get("password").isEmpty()) {
            user.password = r.get("password");
        }
        JSONArray reply = status("1", "Profile updated");
        for (String name : r.save("image")) {
            user.image = name;
            // user_profile appears in the reply only when a new image was sent.
            reply.getJSONObject(0).put("user_profile", name);
        }
        return reply;
    }

    private JSONArray reporterRequest(Request r, User user) throws JSONException {
        if (user.reporter) {
            return status("0", "You are already a reporter");
        }
        // Only social accounts take an email and password here, so they can later sign in by
        // email; a normal account keeps the ones it has.
        if (!user.loginType.equals("normal")) {
            // a social account gives an email and password for its reporter sign-in
            if (userByEmail(r.get("email"), user) != null) {
                return status("0", "Email already exists");
            }
            user.email = r.get("email");
            user.password = r.get("password");
        }
        user.reporterRequest = true;
        user.reporter = true; // no admin here: granted at once
        return status("1", "Your reporter request has been approved");
    }

    private JSONObject home(User user) throws JSONException {
        List<News> approved = news.stream().filter(n -> n.approved).collect(Collectors.toList());
        // Latest follows the user's chosen categories (all of them for a null user or an empty
        // list), newest first by numeric id.
        List<News> latest = approved.stream()
                .filter(n -> user == null || user.categories.isEmpty() || user.categories.contains(n.catId))
                .sorted(Comparator.comparing((News n) -> Integer.parseInt(n.id)).reversed())
                .limit(HOME_SIZE).collect(Collectors.toList());
        // Featured items come in store order.
        List<News> featured = approved.stream().filter(n -> n.featured).limit(HOME_SIZE)
                .collect(Collectors.toList());
        // Most viewed first; the sort is stable, so items with equal views keep their store order.
        List<News> trending = approved.stream().sorted(Comparator.comparingInt((News n) -> n.views).reversed())
                .limit(HOME_SIZE).collect(Collectors.toList());
        JSONArray cats = new JSONArray();
        for (Category c : categories) {
            cats.put(categoryJson(c));
        }
        return new JSONObject().put("latest_news", newsArray(latest, user))
                .put("featured_news", newsArray(featured, user))
                .put("trending_news", newsArray(trending, user))
                .put("category", cats);
    }

    /** One page of the matching news, newest first, each entry carrying total_news. */
    private JSONArray paged(Request r, User user, Predicate<News> filter, boolean withApproval)
            throws JSONException {
        // Newest means the highest numeric id, so every id in the store has to be numeric.
        List<News> all = news.stream().filter(filter)
                .sorted(Comparator.comparing((News n) -> Integer.parseInt(n.id)).reversed())
                .collect(Collectors.toList());
        // With pageSize 10 and 23 matches, page 3 covers items 20 to 22 and holds 3 entries, while
        // page 4 starts at 23 and comes back empty; every entry carries total_news 23.
        int from = Math.min(all.size(), (r.page() - 1) * pageSize);
        JSONArray page = new JSONArray();
        for (News n : all.subList(from, Math.min(all.size(), from + pageSize))) {
            JSONObject o = newsJson(n, user).put("total_news", all.size());
            if (withApproval) {
                o.put("is_approved", n.approved);
            }
            page.put(o);
        }
        return page;
    }

    private JSONArray newsDetails(Request r, User user) throws JSONException {
        News item = newsById(r.get("news_id"));
        if (item == null) {
            return status("0", "News not found");
        }
        // Counted before the JSON is built, so the reply shows the new count; every detail request
        // counts, even for unapproved news.
        item.views++;
        JSONObject o = newsJson(item, user);
        JSONArray gallery = new JSONArray();
        for (String[] g : item.gallery) {
            gallery.put(new JSONObject().put("image_id", g[0]).put("image_name", g[1]));
        }
        JSONArray list = new JSONArray();
        for (Comment c : commentsOf(item.id)) {
            list.put(commentJson(c));
        }
        // Related news is in store order and capped at PAGE_SIZE, with no paging.
        List<News> related = news.stream()
                .filter(n -> n.approved && n.catId.equals(item.catId) && !n.id.equals(item.id))
                .limit(PAGE_SIZE).collect(Collectors.toList());
        return new JSONArray().put(o.put("galley_image", gallery).put("user_comments", list)
                .put("relative_news", newsArray(related, user)));
    }

    private JSONArray addComment(Request r, User user) throws JSONException {
        if (newsById(r.get("news_id")) == null) {
            return status("0", "News not found");
        }
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.newsId = r.get("news_id");
        c.userId = user.id;
        c.text = r.get("comment");
        c.on = new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.ENGLISH).format(new Date());
        comments.add(c);
        // The new comment's fields are copied into the status object, so the app gets the comment
        // in the same reply.
        JSONArray reply = status("1", "Comment added");
        JSONObject o = commentJson(c);
        for (String key : new String[]{"comment_id", "user_id", "user_name", "user_email", "user_profile",
                "comment_text", "comment_on"}) {
            reply.getJSONObject(0).put(key, o.get(key));
        }
        return reply;
    }

    /** upload_news (a reporter's new item) and edit_news (the reporter's own item). */
    private JSONArray saveNews(Request r, User user, boolean edit) throws JSONException {
        // Checked first, so a user who is not a reporter can neither create nor change news.
        if (!user.reporter) {
            return status("0", "Only reporters can upload news");
        }
        News n;
        if (edit) {
            n = newsById(r.get("news_id"));
            if (n == null || !n.owner.equals(user.id)) {
                return status("0", "News not found");
            }
        } else {
            n = new News();
            n.id = String.valueOf(nextId++);
            n.owner = user.id;
            n.date = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date());
            // A new item starts with no image and unapproved, so only its reporter's list and a
            // lookup by id show it.
            n.image = n.thumb = "";
            news.add(n);
        }
        n.catId = r.get("cat_id");
        // The app's fields are reused: the heading comes in name and the description in comment,
        // and an empty type means "image".
        n.type = r.get("type").isEmpty() ? "image" : r.get("type");
        n.heading = r.get("name");
        n.description = r.get("comment");
        n.videoUrl = r.get("video_url");
        // The featured image changes only when a file is sent, while gallery files are always
        // added after the ones already there.
        for (String name : r.save("image")) {
            n.image = n.thumb = name;
        }
        for (String name : r.save("gallery[]")) {
            n.gallery.add(new String[]{String.valueOf(nextId++), name});
        }
        return status("1", edit ? "News updated" : "News uploaded, it shows once approved");
    }

    // ---- store look-ups and JSON ----------------------------------------------------------

    private User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private User userByEmail(String email, User except) {
        for (User u : users) {
            // An empty email never matches; the except user is compared by identity.
            if (u != except && !email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private News newsById(String id) {
        for (News n : news) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    private List<Comment> commentsOf(String newsId) {
        List<Comment> list = new ArrayList<>();
        // Comments are appended as they come, so walking backwards gives newest first.
        for (int i = comments.size() - 1; i >= 0; i--) { // newest first
            if (comments.get(i).newsId.equals(newsId)) {
                list.add(comments.get(i));
            }
        }
        return list;
    }

    private static JSONArray status(String success, String message) throws JSONException {
        // The success flag is the string "1" or "0", in a one-element array, the same shape as the
        // user replies.
        return new JSONArray().put(new JSONObject().put("success", success).put("MSG", message));
    }

    private static JSONObject userJson(User u, String success, String message) throws JSONException {
        // The password is never part of the reply.
        return new JSONObject().put("success", success).put("MSG", message).put("user_id", u.id)
                .put("name", u.name).put("email", u.email).put("phone", u.phone)
                .put("user_profile", u.image).put("login_type", u.loginType).put("is_reporter", u.reporter);
    }

    private static JSONObject categoryJson(Category c) throws JSONException {
        return new JSONObject().put("cid", c.id).put("category_name", c.name)
                .put("category_image", c.image).put("category_image_thumb", c.image);
    }

    private JSONObject newsJson(News n, User user) throws JSONException {
        String catName = "";
        for (Category c : categories) {
            // An unknown category leaves the name "".
            if (c.id.equals(n.catId)) {
                catName = c.name;
            }
        }
        return new JSONObject().put("id", n.id).put("cat_id", n.catId).put("category_name", catName)
                .put("news_type", n.type).put("news_heading", n.heading)
                .put("news_description", n.description).put("news_video_id", videoId(n.videoUrl))
                .put("news_video_url", n.videoUrl).put("news_date", n.date)
                .put("news_featured_image", n.image).put("news_featured_thumb", n.thumb)
                .put("total_views", String.valueOf(n.views))
                .put("is_favourite", user != null && user.favourites.contains(n.id));
    }

    private JSONArray newsArray(List<News> list, User user) throws JSONException {
        JSONArray array = new JSONArray();
        for (News n : list) {
            array.put(newsJson(n, user));
        }
        return array;
    }

    private JSONObject commentJson(Comment c) throws JSONException {
        User u = userById(c.userId);
        return new JSONObject().put("comment_id", c.id).put("user_id", c.userId)
                .put("user_name", u != null ? u.name : "").put("user_email", u != null ? u.email : "")
                .put("user_profile", u != null ? u.image : "").put("comment_text", c.text)
                .put("comment_on", c.on);
    }

    /** The id of a video URL: its v= value, else its last path segment. */
    static String videoId(String url) {
        // Examples: watch?v=abc&t=5 gives abc; a URL without v= such as host/embed/xyz gives xyz.
        // The first v= anywhere in the URL counts.
        if (url.isEmpty()) {
            return "";
        }
        if (url.contains("v=")) {
            String id = url.substring(url.indexOf("v=") + 2);
            return id.contains("&") ? id.substring(0, id.indexOf('&')) : id;
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** A small solid-colour PNG, its colour taken from the name. */
    static byte[] png(String name) throws IOException {
        // Masking with 0x7f7f7f and then setting 0x303030 keeps each colour channel between 0x30
        // and 0x7f, so equal names always get the same colour.
        int width = 160, height = 90, rgb = name.hashCode() & 0x7f7f7f | 0x303030;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format the PNG data chunk expects; closing it
        // finishes the stream before raw is read below.
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                // Each row starts with its filter byte, followed by 3 bytes per pixel: 1 + 480
                // bytes for a row here.
                z.write(0); // filter: none
                for (int x = 0; x < width; x++) {
                    // write keeps only the low 8 bits, so the shifts pick out red, green and blue
                    // in turn.
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        // The fixed 8-byte PNG signature, followed by the header, data and end chunks in the order
        // the format requires.
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length.
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt(data.length);
        d.write(typeBytes);
        d.write(data);
        // The cast keeps the low 32 bits of the unsigned CRC value, which is what writeInt needs
        // to write.
        d.writeInt((int) crc.getValue());
    }
}
