package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Appcoach ad server's part of the stand-in (the SDK com.jalvaren.sdk). It answers from the
 * data folder's {@code appcoach/}:
 * <ul>
 * <li>{@code video.json}: {@code {"ranges": true, "ads": [video ad, ...]}}; a video ad is
 * {@code {"id", "title", "description", "video", "width", "height", "duration", "skipoffset",
 * "landing", "startCard", "endCard", "icon", "appScore"}} ("skipoffset" and "endCard" may be left
 * out). GET /v1/m/video answers VAST with the first {@code count} ads, or VAST with an Error when
 * there are none. {@code "ranges": false} makes the media host answer 200 with the whole file to
 * every request, Range or not, as a server without range support does.</li>
 * <li>{@code image.json}: {@code {"ads": [image ad, ...]}}; an image ad is {@code {"slotid",
 * "name", "description", "pkgName", "price", "platform", "image", "icon", "width", "height",
 * "actionType", "landing"}}. POST /v1/m/image answers, for each impression of the request, up to
 * its {@code ads} count of the ads of its {@code slotid}; with none, the reply has no "ad".</li>
 * <li>{@code media/}: the files the ads name; they are served on media.adnetwork.example (200 with
 * the length, a Range request 206 with that range).</li>
 * </ul>
 * Media names become https://media.adnetwork.example/NAME, "landing" is the click url as given,
 * and each ad served gets a transaction id and tracking urls on collect.adsdk.example, which
 * answers every request with 200.
 */
public class AppcoachRoute implements AdServer.Route {

    static final String MEDIA_HOST = "media.adnetwork.example";
    static final String COLLECT_HOST = "collect.adsdk.example";
    private static final String MEDIA = "https://" + MEDIA_HOST + "/";
    private static final String TRACK = "https://" + COLLECT_HOST + "/v1/track/";

    private final AtomicInteger served = new AtomicInteger();

    @Override
    public boolean answer(AdServer server, HttpExchange exchange, AdServer.Received request) throws IOException {
        String host = request.host == null ? "" : request.host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        File dir = new File(server.dataDir(), "appcoach");
        try {
            if (host.endsWith("adnetwork.example") && host.startsWith("api.") && path.equals("/v1/m/video")) {
                server.send(exchange, 200, "application/xml; charset=utf-8",
                        vast(read(new File(dir, "video.json")), query(exchange.getRequestURI().getRawQuery())));
            } else if (host.endsWith("adsdk.example") && host.startsWith("api.") && path.equals("/v1/m/image")
                    && "POST".equals(request.method)) {
                server.send(exchange, 200, "application/json; charset=utf-8",
                        images(read(new File(dir, "image.json")), new JSONObject(request.body)));
            } else if (host.equals(COLLECT_HOST)) {
                server.send(exchange, 200, "text/plain", new byte[0]);
            } else if (host.equals(MEDIA_HOST) && new File(dir, "media/" + new File(path).getName()).isFile()) {
                File file = new File(dir, "media/" + new File(path).getName());
                if (read(new File(dir, "video.json")).optBoolean("ranges", true)) {
                    server.sendFile(exchange, file);
                } else {
                    exchange.getResponseHeaders().set("Accept-Ranges", "none");
                    server.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            server.send(exchange, 400, "text/plain", "bad json: " + e.getMessage());
        }
        return true;
    }

    /** VAST 3.0 with the first {@code count} video ads, or with an Error when there are none. */
    private String vast(JSONObject data, Map<String, String> query) throws JSONException {
        JSONArray ads = data.optJSONArray("ads");
        int count = Math.max(1, parseInt(query.get("count")));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">\n");
        if (ads == null || ads.length() == 0) {
            xml.append(" <Error>").append(esc(TRACK + "none/error?slotid=" + query.get("slotid"))).append("</Error>\n");
        }
        for (int i = 0; ads != null && i < ads.length() && i < count; i++) {
            JSONObject ad = ads.getJSONObject(i);
            String id = ad.getString("id");
            String tid = id + "-" + served.incrementAndGet();
            String landing = ad.getString("landing");
            xml.append(" <Ad id=\"").append(esc(id)).append("\" sequence=\"").append(i + 1).append("\">\n  <InLine>\n")
                    .append("   <AdSystem version=\"1.0\">Appcoach stand-in</AdSystem>\n")
                    .append("   <AdTitle>").append(esc(ad.getString("title"))).append("</AdTitle>\n")
                    .append("   <Description>").append(esc(ad.optString("description"))).append("</Description>\n")
                    .append("   <Impression id=\"").append(esc(tid)).append("\">").append(esc(TRACK + tid + "/impression")).append("</Impression>\n")
                    .append("   <Creatives>\n    <Creative id=\"").append(esc(id)).append("-c\" sequence=\"1\">\n     <Linear");
            if (ad.has("skipoffset")) {
                xml.append(" skipoffset=\"").append(esc(ad.getString("skipoffset"))).append('"');
            }
            xml.append(">\n      <Duration>").append(esc(ad.getString("duration"))).append("</Duration>\n      <TrackingEvents>\n");
            for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
                xml.append("       <Tracking event=\"").append(event).append("\">").append(esc(TRACK + tid + "/" + event)).append("</Tracking>\n");
            }
            xml.append("      </TrackingEvents>\n      <VideoClicks>\n")
                    .append("       <ClickThrough id=\"").append(esc(tid)).append("\">").append(esc(landing)).append("</ClickThrough>\n")
                    .append("       <ClickTracking id=\"").append(esc(tid)).append("\">").append(esc(TRACK + tid + "/click")).append("</ClickTracking>\n")
                    .append("      </VideoClicks>\n      <MediaFiles>\n")
                    .append("       <MediaFile id=\"").append(esc(id)).append("-m\" delivery=\"progressive\" type=\"video/mp4\" width=\"")
                    .append(ad.getInt("width")).append("\" height=\"").append(ad.getInt("height")).append("\">")
                    .append(esc(MEDIA + ad.getString("video"))).append("</MediaFile>\n      </MediaFiles>\n      <Icons>\n");
            icon(xml, "startcard", "start", ad.getString("startCard"), landing, tid);
            if (ad.has("endCard")) {
                icon(xml, "endcard", "complete", ad.getString("endCard"), landing, tid);
            }
            icon(xml, "appicon", null, ad.getString("icon"), landing, tid);
            xml.append("      </Icons>\n     </Linear>\n    </Creative>\n   </Creatives>\n")
                    .append("   <Extensions>\n    <Extension>\n")
                    .append("     <AppScore>").append(ad.optString("appScore")).append("</AppScore>\n")
                    .append("     <EndCard>").append(ad.has("endCard")).append("</EndCard>\n")
                    .append("     <TransactionId>").append(esc(tid)).append("</TransactionId>\n")
                    .append("    </Extension>\n   </Extensions>\n  </InLine>\n </Ad>\n");
        }
        return xml.append("</VAST>\n").toString();
    }

    private static void icon(StringBuilder xml, String program, String offset, String image, String landing, String tid) {
        xml.append("       <Icon program=\"").append(program).append('"');
        if (offset != null) {
            xml.append(" offset=\"").append(offset).append('"');
        }
        xml.append(">\n        <StaticResource creativeType=\"image/png\">").append(esc(MEDIA + image)).append("</StaticResource>\n")
                .append("        <IconClicks>\n         <IconClickThrough>").append(esc(landing)).append("</IconClickThrough>\n")
                .append("         <IconClickTracking id=\"").append(esc(tid)).append("\">").append(esc(TRACK + tid + "/" + program + "-click"))
                .append("</IconClickTracking>\n        </IconClicks>\n")
                .append("        <IconViewTracking>").append(esc(TRACK + tid + "/" + program + "-view")).append("</IconViewTracking>\n")
                .append("       </Icon>\n");
    }

    /** For each impression {ads, slotid} of the request, up to {@code ads} image ads of the slot. */
    private String images(JSONObject data, JSONObject request) throws JSONException {
        JSONArray ads = data.optJSONArray("ads");
        JSONArray impressions = request.optJSONArray("impression");
        JSONArray reply = new JSONArray();
        for (int i = 0; impressions != null && i < impressions.length(); i++) {
            JSONObject impression = impressions.getJSONObject(i);
            int wanted = impression.optInt("ads", 1);
            for (int j = 0, given = 0; ads != null && j < ads.length() && given < wanted; j++) {
                JSONObject ad = ads.getJSONObject(j);
                if (ad.getInt("slotid") != impression.optInt("slotid")) {
                    continue;
                }
                String tid = "i" + ad.getInt("slotid") + "-" + (j + 1) + "-" + served.incrementAndGet();
                reply.put(new JSONObject()
                        .put("tid", tid)
                        .put("width", ad.getInt("width"))
                        .put("height", ad.getInt("height"))
                        .put("slotid", ad.getInt("slotid"))
                        .put("pkgName", ad.getString("pkgName"))
                        .put("price", ad.getDouble("price"))
                        .put("name", ad.getString("name"))
                        .put("platform", ad.getString("platform"))
                        .put("click_url", ad.getString("landing"))
                        .put("image_url", MEDIA + ad.getString("image"))
                        .put("tracking_url", TRACK + tid + "/impression")
                        .put("actionType", ad.getInt("actionType"))
                        .put("description", ad.getString("description"))
                        .put("icon_url", MEDIA + ad.getString("icon")));
                given++;
            }
        }
        JSONObject body = new JSONObject().put("id", "r" + served.incrementAndGet());
        if (reply.length() > 0) {
            body.put("ad", reply);
        }
        return new JSONObject().put("ads", body).toString();
    }

    /** The file's JSON object; an absent file reads as an empty one. */
    private static JSONObject read(File file) throws IOException, JSONException {
        return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
