package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The game's ad server in the stand-in: the JSON POSTs of the game's client (NetMethead) to
 * https://api.mzgame.example/PATH. The data folder's game.json is the answer to /AllAdRequest, as
 * it stands at each request; one of
 * <pre>
 * {"numId": 1, "ggTable1": [{"ggid": "101", "style": "1", "vdPauseStatus": "0",
 *     "vdPich5Url": "https://media.mzgame.example/landing.html",
 *     "vdUrl": "https://media.mzgame.example/ad101.mp4",
 *     "appName": "...", "appPackageName": "..."}]}     house ads (ggTable1 rows)
 * {"numId": 2, "appKey": "...", "channel": "..."}       a network (2..100) and its two keys
 * {"numId": 101, "msg": 5}                              a refusal (over 100) and its code
 * </pre>
 * Files named in the rows are served from the folder's media/ by AdServer. The reports
 * (/newlyAddedActive, /TimeCommit, /logCommit, /getCPInfo) are acknowledged with {"code":0};
 * AdServer keeps and prints each request with its body.
 */
public class GameRoute implements AdServer.Route {

    public static final String HOST = "api.mzgame.example";

    @Override
    public boolean answer(AdServer server, HttpExchange exchange, AdServer.Received request) throws IOException {
        if (request.host == null || !request.host.startsWith(HOST)) {
            return false;
        }
        switch (exchange.getRequestURI().getPath()) {
            case "/AllAdRequest":
                File game = new File(server.dataDir(), "game.json");
                if (game.isFile()) {
                    server.send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(game.toPath()));
                } else {
                    server.send(exchange, 404, "text/plain", "no game.json in " + server.dataDir());
                }
                return true;
            case "/newlyAddedActive":
            case "/TimeCommit":
            case "/logCommit":
            case "/getCPInfo":
                server.send(exchange, 200, "application/json; charset=utf-8", "{\"code\":0}");
                return true;
            default:
                return false;
        }
    }
}
