/*
 * Scrapes a board or a single pin from the configured server and saves its media to disk.
 * downloadFromUrl follows one redirect, rebuilds the URL on the configured server, and reads the
 * JSON embedded in the page's 'initial-state' script to find the board. crawlFeed then pages
 * through the board feed API by bookmark and pushes each parsed MediaItem into resultSubject.
 * downloadPins consumes that subject on parallel worker threads, writes files under a folder
 * derived from resourcePath, and reports a running count. login and refreshClientContext fill the
 * cookies, app version and experiment hash that later requests send as headers.
 */
package com.lorrovio.pinterestdownloader.download;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.subjects.ReplaySubject;

import com.lorrovio.pinterestdownloader.PinterestApplication;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.settings.AppSettings;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;

public class PinDownloader {

    /**
     * Progress of the crawling side: downloadFromUrl sets it to WORKING and then DONE; stop() sets
     * it to STOPPING. Volatile so other threads see changes.
     */
    private volatile DownloadState workState;
    /**
     * Progress of the download side, read by every worker in downloadPins; any value other than
     * WORKING makes workers skip the items still queued.
     */
    private volatile DownloadState state;
    /**
     * Board path that getFilePath turns into the download folder. Only downloadFromUrl sets it, so
     * before that getFilePath passes null.
     */
    private String resourcePath;
    /**
     * Checked by crawlFeed before each page request; volatile so a stop() from another thread is
     * seen.
     */
    private volatile boolean stopRequested;
    /**
     * Number of items handled by downloadPins. It is written only inside the lock on the progress
     * subject, and it includes failed downloads and files that already existed.
     */
    public Long downloadedCount;
    /**
     * A ReplaySubject, so items emitted by the crawl before downloadPins subscribes are replayed
     * to it. This lets the crawl and the download start in either order.
     */
    public ReplaySubject<MediaItem> resultSubject;
    /**
     * Items emitted so far, including the pin passed to downloadFromUrl itself; crawlFeed compares
     * it with the free or paid limit.
     */
    private long pinCount;

    //Session management and http//
    private CookieManager cookieManager;
    /**
     * Cookies joined with ';' after postLogin. While it is null, fetchWithRetry sends no Cookie
     * header.
     */
    private String cookieHeader;
    /**
     * Value of the csrftoken cookie, echoed as X-CSRFTOKEN on login and saved with the cookies.
     */
    private String csrfToken;
    /**
     * Sent as X-APP-VERSION on every request. refreshClientContext replaces this default only when
     * its lookup succeeds.
     */
    private String appVersion = "69f8282";
    private String experimentHash = "";

    public PinDownloader() {
        stopRequested = false;
        downloadedCount = 0L;
        state = DownloadState.NOT_YET_STARTED;
        workState = DownloadState.NOT_YET_STARTED;
        resultSubject = ReplaySubject.create();
        pinCount = 0;

        //Init Http//
        cookieManager = new CookieManager();
        cookieHeader = null;
        csrfToken = "";

    }

    /**
     * Builds a MediaItem from one pin's JSON, or returns null when the pin has no "images" key or
     * when any required lookup (orig url, description) throws. Callers treat null as "skip this
     * pin". The video URL is the first entry of video_list, in names() order, whose link does not
     * end in m3u8 (case ignored). Example: entries HLS (.m3u8) and V_720P (.mp4) yield the .mp4
     * link.
     */
    private MediaItem parsePin(JSONObject pin) {
        try {
            if (pin.has("images")) {
                String imgUrl = pin.getJSONObject("images").getJSONObject("orig").getString("url");
                String videoUrl = null;
                String titleDescription = pin.getString("description");
                String boardUrl = null;
                String boardId = null;

                if (pin.has("board")) {
                    boardId = pin.getJSONObject("board").getString("id");
                    boardUrl = URLDecoder.decode(pin.getJSONObject("board").getString("url"), "UTF-8");
                }

                //Get video URL
                if(pin.optJSONObject("videos") != null) {
                    JSONObject videos = pin.optJSONObject("videos");
                    if(videos.optJSONObject("video_list") != null) {
                        JSONObject videoList = videos.optJSONObject("video_list");
                        for (int i = 0; i < videoList.names().length(); i++) {
                            JSONObject video = videoList.getJSONObject(videoList.names().getString(i));
                            String videoLink = video.getString("url");
                            //Ignore m3u8
                            if (!videoLink.toLowerCase().endsWith("m3u8")) {
                                videoUrl = videoLink;
                                break;
                            }
                        }
                    }
                }
                MediaItem media = new MediaItem(imgUrl, videoUrl, titleDescription);
                // The board id is stored in pageUrl and the decoded board URL in description.
                // resolvePin and parsePinResource read the board data back from these two fields.
                media.pageUrl = boardId;
                media.description = boardUrl;

                return media;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns {"BOARD", decodedBoardUrl, boardId}. It first takes the first entry under "pins"
     * that has a "board" object, then falls back to the first key of
     * resources.data.BoardPageResource. A missing key throws JSONException to the caller.
     */
    private String[] resolveBoard(String pinHtml) throws UnsupportedEncodingException, JSONException {
        //Try 1st method first
        String initialPinState = extractInitialState(pinHtml);
        JSONObject initialPinStateObj = new JSONObject(initialPinState);

        if (initialPinStateObj.optJSONObject("pins") != null) {
            JSONObject pins = initialPinStateObj.optJSONObject("pins");
            if (pins != null) {
                if (pins.length() > 0) {
                    for (int i = 0; i < pins.names().length(); i++) {
                        JSONObject pinId = pins.optJSONObject(pins.names().getString(i));
                        JSONObject boardObj = pinId.optJSONObject("board");
                        if (boardObj != null) {
                            String boardId = boardObj.getString("id");
                            String boardUrl = URLDecoder.decode(boardObj.getString("url"), "UTF-8");
                            return new String[]{"BOARD", boardUrl, boardId};
                        }
                    }
                }
            }
        }

        //In case the 1st method failed - try 2nd method
        String pinResourceState = extractInitialState(pinHtml);
        JSONObject pinResoruceStateJson = new JSONObject(pinResourceState);
        JSONObject boardPageResourceObj = pinResoruceStateJson.getJSONObject("resources").getJSONObject("data").getJSONObject("BoardPageResource");

        if (boardPageResourceObj != null) {
            JSONArray boardPageNames = boardPageResourceObj.names();
            if (boardPageNames.length() > 0) {
                String firstPage = boardPageNames.getString(0);
                return new String[]{"BOARD", URLDecoder.decode(boardPageResourceObj.getJSONObject(firstPage).getJSONObject("data").getString("url"), "UTF-8"),
                        boardPageResourceObj.getJSONObject(firstPage).getJSONObject("data").getString("id")};
            }
        }

        return null;
    }

    /**
     * Returns the text between 'initial-state'> and </script>, or null if there is no match.
     * Without DOTALL the match cannot cross a line break, and because .* is greedy it runs to the
     * last </script> on that line.
     */
    private String extractInitialState(String html) {
        if (html == null) {
            return null;
        }
        return matchFirstGroup("'initial-state'>(.*)<\\/script>", html);
    }

    /**
     * Makes one request without following redirects and returns the Location header if it is
     * present and non-empty. Otherwise, or on any exception, it returns the input unchanged. Only
     * a single hop is resolved.
     */
    private String resolveRedirect(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(false);   //you still need to handle redirect manully.
            conn.connect();
            String newUrl = conn.getHeaderField("Location");
            if(newUrl != null && !newUrl.equals(""))
                return newUrl;
            else {
                return url;
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Takes the initial-state JSON text, not HTML. It looks under resources.data for
     * PinPageResource, then PinResource. It returns {item, boardUrl, boardId} for the first pin
     * that has a video URL, and null otherwise or on any error. Image-only pins therefore fall
     * through to the fetchPinJson path in resolvePin.
     */
    private Object[] parsePinResource(String pinHtml) {
        if (pinHtml == null) {
            return null;
        }
        try {
            JSONObject pinInitialState = new JSONObject(pinHtml);
            JSONObject pinResoruceObj;
            JSONObject resourceDataObj = pinInitialState.getJSONObject("resources").getJSONObject("data");
            if (resourceDataObj.has("PinPageResource")) {
                pinResoruceObj = pinInitialState.getJSONObject("resources").getJSONObject("data").optJSONObject("PinPageResource");
            } else if (resourceDataObj.has("PinResource")) {
                pinResoruceObj = pinInitialState.getJSONObject("resources").getJSONObject("data").optJSONObject("PinResource");
            } else {
                pinResoruceObj = null;
            }

            if (pinResoruceObj != null) {
                JSONArray pinNames = pinResoruceObj.names();
                for (int i = 0; i < pinNames.length(); i++) {
                    MediaItem pin = parsePin(pinResoruceObj.getJSONObject(pinNames.getString(i)).getJSONObject("data"));
                    if (pin != null && pin.videoUrl != null) {
                        return new Object[]{pin, pin.description, pin.pageUrl};
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Logs in by form-posting a JSON payload. It returns "ok" or "failed", where any exception,
     * including an error status raised by getInputStream, counts as "failed". JSONObject.quote
     * turns the credentials into JSON string literals, so a password such as a"b becomes "a\"b"
     * before it is percent-encoded.
     */
    public String postLogin(String username, String password) {
        try {
            // LinkedHashMap keeps insertion order, so the body is always data=... followed by
            // &source_url=%2F.
            Map<String, String> arguments = new LinkedHashMap<>();
            String data = "{\"options\":{\"username_or_email\":" + JSONObject.quote(username) +
                    ",\"password\":" + JSONObject.quote(password) + ",\"app_type_from_client\":5,\"visited_pages_before_login\":null},\"context\":{}}";
            arguments.put("data", data);
            arguments.put("source_url", "/");

            StringBuilder stringBuffer = new StringBuilder();
            for (Map.Entry<String, String> entry : arguments.entrySet()) {
                if (stringBuffer.length() != 0) {
                    stringBuffer.append('&');
                }
                stringBuffer.append(entry.getKey());
                stringBuffer.append('=');
                stringBuffer.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            byte[] data_escaped = stringBuffer.toString().getBytes("UTF-8");

            URL url = new URL(AppSettings.getInstance().serverUrl + "/resource/UserSessionResource/create/");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Sends the cookies picked up by refreshClientContext's home-page request.
            if (cookieManager.getCookieStore().getCookies().size() > 0) {
                //While joining the Cookies, use ',' or ';' as needed. Most of the servers are using ';'
                conn.setRequestProperty("Cookie",
                        TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
            }

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(false);

            conn.setRequestProperty("Accept", "application/json, text/javascript, */*, q=0.01");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate, br");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("DNT", "1");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("charset", "utf-8");
            // Uses the byte length of the UTF-8 body rather than the character count, so non-ASCII
            // credentials still give the correct length.
            conn.setRequestProperty("Content-Length", Integer.toString(data_escaped.length));
            conn.setRequestProperty("Referer", AppSettings.getInstance().serverUrl + "/");
            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:63.0) Gecko/20100101 Firefox/63.0");

            conn.setUseCaches(false);

            // The csrftoken cookie value is copied into the X-CSRFTOKEN header, and only when that
            // cookie is present.
            for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
                if (cookie.getName().equalsIgnoreCase("csrftoken")) {
                    csrfToken = cookie.getValue();
                    conn.setRequestProperty("X-CSRFTOKEN", csrfToken);
                }
            }
            conn.setRequestProperty("X-APP-VERSION",appVersion);
            conn.setRequestProperty("X-Pinterest-ExperimentHash",experimentHash);
            conn.setRequestProperty("X-Pinterest-AppState","active");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            conn.getOutputStream().write(data_escaped);
            conn.connect();
            // Reading the response makes the connection process Set-Cookie headers into the cookie
            // manager, so the join below includes the session cookies.
            conn.getInputStream();

            //Populate the cookies
            if (cookieManager.getCookieStore().getCookies().size() > 0) {
                //While joining the Cookies, use ',' or ';' as needed. Most of the servers are using ';'
                cookieHeader = TextUtils.join(";", cookieManager.getCookieStore().getCookies());
            }

            // Persists the session; cookieHeader stays null here if the store is empty.
            AppSettings.getInstance().saveCookie(PinterestApplication.context, cookieHeader, csrfToken);

            return "ok";
        } catch (Exception e) {
            return "failed";
        }
    }

    /**
     * Blocks the caller for the whole crawl. Only the path of the given URL is kept and is placed
     * on the configured server URL. Example: ".../pin/123/" splits into ["", "pin", "123"], which
     * takes the pin branch with id 123. "/user/board/" takes the board branch.
     */
    public boolean downloadFromUrl(String url) {
        boolean success = true;
        try {
            workState = DownloadState.WORKING;
            url = resolveRedirect(url);

            URL uri = new URL(url);
            URL newuri = new URL(AppSettings.getInstance().serverUrl + uri.getPath());
            String[] urlParts = newuri.getPath().split("/");

            if (urlParts[1].toLowerCase().equals("pin")) {
                String pinHtml = fetchWithRetry(newuri.toString(), true);
                Object[] boardInfo = resolvePin(urlParts[2], pinHtml);
                if (boardInfo != null) {
                    MediaItem m = (MediaItem)boardInfo[0];
                    String boardUrl = (String)boardInfo[1];
                    String boardId = (String)boardInfo[2];

                    // Trims one leading and one trailing slash, so "/user/board/" becomes
                    // "user/board" for the download folder. The board branch below keeps the URL
                    // untrimmed.
                    String path = boardUrl;
                    if(path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    if(path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    resourcePath = path;

                    if(boardInfo != null) {
                        if(m != null) {
                            // The requested pin is counted and emitted before its board is
                            // crawled.
                            pinCount++;
                            resultSubject.onNext(m);
                        }
                        // A null pinId makes crawlFeed use the board feed rather than the
                        // related-pins feed.
                        crawlFeed(null, boardUrl, boardId);
                    }
                } else {
                    success = false;
                }
            } else {
                String pinHtml = fetchWithRetry(newuri.toString(), false);
                String[] boardInfo = resolveBoard(pinHtml);
                if (boardInfo != null) {
                    String boardUrl = boardInfo[1];
                    String boardId = boardInfo[2];
                    resourcePath = boardUrl;
                    crawlFeed(null, boardUrl, boardId);
                } else {
                    success = false;
                }
            }
            try {
                // The subject is completed on both outcomes so that downloadPins' blocking
                // subscription can finish.
                workState = DownloadState.DONE;
                if(success) {
                   resultSubject.onComplete();
                } else {
                    resultSubject.onComplete();
                }
            } catch(Exception e) {
                Log.d("PINDOWN", e.getMessage());
            }
        } catch (Exception e) {
            // Any failure, including a crawl error, returns false but still completes the subject
            // and marks the work DONE.
            e.printStackTrace();
            success = false;
            resultSubject.onComplete();
            workState = DownloadState.DONE;
        }

        return success;
    }

    /**
     * Touches the network only when the saved cookie has expired; otherwise it returns "ok" at
     * once. The client context is refreshed first so the login request carries the current
     * version, hash and cookies.
     */
    public String login() {
        String status = "ok";
        String username = AppSettings.getInstance().email;
        String password = AppSettings.getInstance().password;

        if(AppSettings.getInstance().isCookieExpired()) {
            //First, refresh the client context to obtain the correct app-version
            refreshClientContext();
            status = postLogin(username, password);
        }
        return status;
    }

    /**
     * Installs cookieManager as the process-wide default CookieHandler, so this request and later
     * HttpURLConnection requests store and send its cookies. The home-page body is not used. A
     * second request reads client_context.app_version and experiment_hash. If either step fails,
     * the exception is printed and the earlier values stay.
     */
    public void refreshClientContext()
    {
        URL url;
        try {
            CookieHandler.setDefault(cookieManager);
            url = new URL(AppSettings.getInstance().serverUrl + "/");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            InputStream is = con.getInputStream();
            String characterEncoding = con.getContentEncoding();
            if(characterEncoding == null) {
                characterEncoding = "UTF-8";
            }
            String response = org.apache.commons.io.IOUtils.toString(is, characterEncoding);

            String cookieHeader = "";
            if(cookieManager.getCookieStore().getCookies().size() > 0) {
                cookieHeader = TextUtils.join(";", cookieManager.getCookieStore().getCookies());
            }
            try {
                long sourceTime = System.currentTimeMillis();
                // The current time in milliseconds is appended as the "_" parameter, so every
                // request URL differs.
                Connection jsoupReq = org.jsoup.Jsoup.connect(AppSettings.getInstance().serverUrl + "/_ngjs/resource/UserExperienceResource/get/?source_url=%2F&data=%7B%22options%22%3A%7B%22placement_ids%22%3A%5B1000154%5D%2C%22extra_context%22%3A%7B%7D%7D%2C%22context%22%3A%7B%7D%7D&_=" + sourceTime);
                jsoupReq.header("Cookie",cookieHeader);
                jsoupReq.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:63.0) Gecko/20100101 Firefox/63.0");
                jsoupReq.header("X-Requested-With", "XMLHttpRequest");
                jsoupReq.ignoreContentType(true);
                response = jsoupReq.execute().body();

                JSONObject versiosnInfo = new JSONObject(response);
                appVersion = versiosnInfo.getJSONObject("client_context").getString("app_version");
                experimentHash = versiosnInfo.getJSONObject("client_context").getString("experiment_hash");

            } catch(Exception e)
            {
                System.out.println(e);
            }
        }
        catch(Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Only sets flags. crawlFeed finishes its current page before it checks stopRequested, and
     * each worker checks state when it picks up its next item.
     */
    public void stop() {
        stopRequested = true;
        state = DownloadState.STOPPING;
        workState = DownloadState.STOPPING;
    }

    /**
     * Resolves a pin URL to its MediaItem without crawling or emitting anything. It returns null
     * for non-pin paths or when no pin data is found.
     */
    public MediaItem loadPin(String url) throws UnsupportedEncodingException, MalformedURLException, JSONException {
        url = resolveRedirect(url);

        URL uri = new URL(url);
        String[] urlSegments = uri.getPath().split("/");

        if (urlSegments[1].toLowerCase().equals("pin")) {
            String pinHtml = fetchWithRetry(AppSettings.getInstance().serverUrl + uri.getPath(), true);
            Object[] boardInfo = resolvePin(urlSegments[2], pinHtml);
            if (boardInfo != null) {
                return (MediaItem)boardInfo[0];
            }
        }

        return null;
    }

    /**
     * Returns group 1 of the first match, or null. The pattern is compiled on every call.
     */
    private String matchFirstGroup(String pattern, String input) {
        Pattern MY_PATTERN = Pattern.compile(pattern);
        Matcher m = MY_PATTERN.matcher(input);
        String s = null;

        while (m.find()) {
            s = m.group(1);
            break;
        }

        return s;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * Values are inserted into the URL by String.format without percent-encoding. The page size
     * comes from settings; an empty bookmark is for the first request of a crawl.
     */
    public String fetchBoardFeed(String sourceUrl, String boardId, String bookmark) {
        String pattern = AppSettings.getInstance().serverUrl + "/resource/BoardFeedResource/get/?source_url=%s&data={\"options\":{\"board_id\":\"%s\",\"page_size\":%s,\"add_vase\":true,\"bookmarks\":[\"%s\"],\"field_set_key\":\"unauth_react\",\"rank_with_query\":null},\"context\":{}}";
        String apiUrlString = String.format(pattern, sourceUrl, boardId, AppSettings.getInstance().pageSize, bookmark);
        // Returns the response body, or null when every retry fails. An empty bookmark asks for
        // the first page.
        return bookmark.equals("") ? fetchWithRetry(apiUrlString, true) : fetchWithRetry(apiUrlString, false);
    }

    /**
     * Unlike the board feed, the bookmark here is wrapped in a nested array.
     */
    public String fetchRelatedFeed(String pinId, String bookmark) {
        String pattern = AppSettings.getInstance().serverUrl + "/resource/RelatedPinFeedResource/get/?source_url=/pin/%s/&data={\"options\":{\"add_vase\":true,\"bookmarks\":[[\"%s\"]],\"field_set_key\":\"unauth_react\",\"offset\":0,\"pin\":\"%s\",\"pins_only\":true},\"context\":{}}&_=1536320542892";

        String apiUrlString = String.format(pattern, pinId, bookmark, pinId);
        return bookmark.equals("") ? fetchWithRetry(apiUrlString, true) : fetchWithRetry(apiUrlString, false);
    }

    /**
     * Makes up to maxRetries attempts. After the nth failure it sleeps n seconds, so with
     * maxRetries 3 it waits 1 s, 2 s and 3 s and then returns null. Error statuses throw from
     * getInputStream and count as failures. The Cookie header is added only after a login has set
     * cookieHeader.
     */
    private String fetchWithRetry(String urlStr, boolean first) {
        InputStream is = null;
        AppSettings appSettings = AppSettings.getInstance();
        int retryCount = 0;

        while (retryCount < appSettings.maxRetries) {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setInstanceFollowRedirects( true );

                con.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:63.0) Gecko/20100101 Firefox/63.0");
                con.setRequestProperty("X-APP-VERSION",appVersion);
                con.setRequestProperty("X-Pinterest-AppState","active");
                con.setRequestProperty("X-Requested-With", "XMLHttpRequest");

                //If login is performed, add the cookie header
                if(this.cookieHeader != null)
                {
                    con.setRequestProperty("Cookie",this.cookieHeader);
                }

                con.connect();
                is = con.getInputStream();
                String characterEncoding = con.getContentEncoding();
                if(characterEncoding == null) {
                    characterEncoding = "UTF-8";
                }
                return org.apache.commons.io.IOUtils.toString(is, characterEncoding);
            } catch (Exception e) {
                retryCount += 1;
                AppUtils.sleep(1000 * retryCount);
            } finally {
                // Catching Throwable also covers the case where no stream was opened on a failed
                // attempt.
                try {
                    is.close();
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns {item, boardUrl, boardId} or null. It tries the page's embedded state first, which
     * finds video pins only, and then the pin JSON API. If the API reports a redirect_url, the
     * first PinPageResource entry on that page is parsed, and a triple of nulls is returned when
     * there is none. Otherwise an image-only item is built from the API data.
     */
    private Object[] resolvePin(String pinId, String pinHtml) throws UnsupportedEncodingException, JSONException {
        
        String initialPinState = extractInitialState(pinHtml);
        Object[] boardInfo = parsePinResource(initialPinState);
        if (boardInfo != null) {
            return boardInfo;
        }

        JSONObject pinObject;
        String response = fetchPinJson(pinId);

        if (response == null) {
            return null;
        }

        //The pin redirects to another page
        pinObject = new JSONObject(response);
        String redirectedUrl = pinObject.getJSONObject("resource_response").getJSONObject("data").optString("redirect_url");
        // optString yields an empty string when redirect_url is absent, which leads to the direct
        // image branch.
        if (redirectedUrl != null && !redirectedUrl.equals("")) {
            String newUrl = AppSettings.getInstance().serverUrl + redirectedUrl;
            pinHtml = fetchWithRetry(newUrl, false);
            initialPinState = extractInitialState(pinHtml);
            JSONObject tempNewPinStateObj = new JSONObject(initialPinState);

            JSONObject pinsObj = tempNewPinStateObj.getJSONObject("resources").getJSONObject("data").getJSONObject("PinPageResource");
            JSONArray pinNames = pinsObj.names();
            if (pinNames.length() > 0) {
                MediaItem pin = parsePin(pinsObj.getJSONObject(pinNames.getString(0)).getJSONObject("data"));
                if (pin != null) {
                    return new Object[]{pin, pin.description, pin.pageUrl};
                } else {
                    return new Object[]{null, null, null};
                }
            } else {
                return new Object[]{null, null, null};
            }
        } else {
            String imgUrl = pinObject.getJSONObject("resource_response").getJSONObject("data").getJSONObject("images").getJSONObject("orig").getString("url");
            String title = pinObject.getJSONObject("resource_response").getJSONObject("data").getString("description");
            String boardId = pinObject.getJSONObject("resource_response").getJSONObject("data").getJSONObject("board").getString("id");
            String boardUrl = pinObject.getJSONObject("resource_response").getJSONObject("data").getJSONObject("board").getString("url");
            if (boardUrl != null) {
                boardUrl = URLDecoder.decode(boardUrl, "UTF-8");
            }
            // This MediaItem is built without a video URL, and the board data is returned beside
            // it rather than stored in its fields.
            return new Object[]{new MediaItem(imgUrl, title), boardUrl, boardId};
        }
    }

    /**
     * Fetches feed pages until the bookmark is "-end-", stop() is called or the pin limit is
     * reached. A failed fetch throws, which downloadFromUrl turns into a false result.
     */
    private void crawlFeed(String pinId, String boardUrl, String boardId) throws Exception {
        Boolean hitLimitter = false;
        String bookmark = "";
        while (!bookmark.equals("-end-") && !stopRequested && !hitLimitter) {
            String response;
            if(pinId != null)
            {
                response = fetchRelatedFeed(pinId, bookmark);
            }
            else
            {
                response = fetchBoardFeed(boardUrl, boardId, bookmark);
            }
            if (response == null) {
                throw new Exception("Error getting resource");
            } else {
                JSONObject boardObject = new JSONObject(response);
                JSONArray pins = boardObject.getJSONObject("resource_response").getJSONArray("data");
                if (pins != null) {
                    for (int i = 0; i < pins.length(); i++) {
                        JSONObject pinObject = pins.getJSONObject(i);
                        MediaItem m = parsePin(pinObject);
                        if(m != null) {
                            pinCount++;
                            resultSubject.onNext(m);
                            // The free limit applies until the config is ready and the paid limit
                            // after that. It is checked after each emit, so with a free limit of
                            // 50 the 50th item is emitted and then the crawl ends.
                            if((!AppSettings.isConfigReady && pinCount >= AppSettings.getInstance().freePinLimit) ||
                                (AppSettings.isConfigReady && pinCount >= AppSettings.getInstance().paidPinLimit))
                            {
                                hitLimitter = true;
                                break;
                            }
                        }
                    }
                }
                // The next page's bookmark is read from the response. An empty first bookmark is
                // replaced here, and "-end-" ends the loop.
                bookmark = boardObject.getJSONObject("resource").getJSONObject("options").getJSONArray("bookmarks").getString(0);
                // Pauses 500 ms between page requests.
                AppUtils.sleep(500L);
            }
        }
    }

    /**
     * Blocks until resultSubject completes. It downloads items on paidDownloadThreads parallel
     * rails of the io scheduler, and the BUFFER strategy lets the crawl queue an unbounded number
     * of items. It then completes the progress subject and sets state to DONE.
     */
    public void downloadPins(Activity appContext, io.reactivex.subjects.PublishSubject<Long> subject) {
        downloadedCount = 0L;  
        state = DownloadState.WORKING;

        AppSettings appSettings = AppSettings.getInstance();
        // The folder is fixed once, from resourcePath as it is at call time.
        final String filePath = getFilePath();

        int threadCount = appSettings.paidDownloadThreads;

        resultSubject.toFlowable(io.reactivex.BackpressureStrategy.BUFFER).parallel(threadCount).runOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(item -> {
                    Log.d("PINDOWN", "Thread " + Thread.currentThread().getId() + ", #" + downloadedCount);
                    // Items skipped here are not counted, because this return happens outside the
                    // try and its finally.
                    if (state != DownloadState.WORKING) {
                        return io.reactivex.Flowable.empty();
                    }
                    try {
                        File file = item.toCacheFile(filePath);
                        // An existing file is skipped, but the finally block still counts it.
                        if (file.exists()) {
                            return io.reactivex.Flowable.empty();
                        }

                        // Blocks this worker thread until Glide has the file, then copies it to
                        // the item's cache file.
                        File image = com.bumptech.glide.Glide.with(appContext).asFile().load(item.getPreferredUrl()).submit().get();
                        if (image != null) {
                            org.apache.commons.io.FileUtils.copyFile(image, file);
                        }

                        if(!AppSettings.isConfigReady) {
                            AppUtils.sleep(appSettings.freePinDownloadWaitTime);
                        }
                    } catch (Exception e) {
                        //A failed download is still counted below
                    } finally {
                        // Locking on the subject serializes the increment and the onNext calls
                        // coming from parallel rails.
                        synchronized (subject) {
                            downloadedCount = downloadedCount + 1L;
                            Log.d("PINDOWN", "ivNumberOfDownloadedPin = " + downloadedCount);
                            subject.onNext(downloadedCount);
                        }
                    }

                    return io.reactivex.Flowable.empty();
                }).sequential().blockingSubscribe();
        subject.onComplete();
        state = DownloadState.DONE;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    /**
     * Requests the "detailed" field set for one pin; returns the body, or null after the retries
     * fail.
     */
    public String fetchPinJson(String pinId) {
        String pattern = AppSettings.getInstance().serverUrl + "/resource/PinResource/get/?source_url=/pin/%s/&data={\"options\":{\"id\":\"%s\",\"field_set_key\":\"detailed\"},\"context\":{}}&_=1535250784485";

        String apiUrlString = String.format(pattern, pinId, pinId);
        
        return fetchWithRetry(apiUrlString, false);
    }

    /**
     * Derives the download folder from resourcePath through the settings.
     */
    public String getFilePath() {
        return AppSettings.getInstance().getDownloadPath(getResourcePath());
    }

    public DownloadState getWorkState() {
        return workState;
    }
}
