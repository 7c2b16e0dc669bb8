package com.ixrilix.android.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdLog;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdUtils;
import com.ixrilix.android.ads.HttpClient2;
import com.ixrilix.android.ads.LoadState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the ad controllers. Once the controller is made, it starts two threads: AdUpdateThread
 * runs runAdTasks, which walks adState, and AdPollThread runs runTrackTasks, which walks
 * trackState. Messages posted with sendMessage reach handleMessage on the main thread. It also
 * holds the fields of the last ad response, read by parseResponse.
 */
public abstract class AdRequestBase implements Handler.Callback {
    /** The response's elements by name; each element's text is the field of the same name. */
    private final HashMap<String, StringBuffer> responseFields = new HashMap<String, StringBuffer>();

    protected final Context context;
    /**
     * Bound to the main looper with this as its callback, so handleMessage runs on the main thread
     * whichever thread sends.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper(), this);
    protected final AdLog logger = new AdLog();
    protected final HttpClient2 httpClient = new HttpClient2();
    protected final StringBuffer requestParams = new StringBuffer();
    protected AdLogger logListener;
    /**
     * Volatile because the loop threads and the main thread both read and write these states; the
     * last write wins.
     */
    protected volatile AdState adState = AdState.EReceiveAd;
    protected volatile LoadState trackState = LoadState.EIdle;
    protected volatile boolean stopped = false;
    protected boolean displayed = false;
    protected boolean impTracked = false;
    /**
     * Each parse empties these lists through reset.
     */
    protected final LinkedList thdClkTracks = new LinkedList();
    protected final LinkedList thdImpTracks = new LinkedList();
    protected final LinkedList btnThdClkTracks = new LinkedList();

    protected AdModel adModel = AdModel.EAdNONE;
    /**
     * responseFields is declared above these fields, so it exists when their initializers run;
     * moving it below would throw NullPointerException. The buffers are emptied in place and never
     * replaced.
     */
    protected final StringBuffer textContent = responseField("textContent");
    protected final StringBuffer imgUrl = responseField("imgUrl");
    protected final StringBuffer videoUrl = responseField("videoUrl");
    protected final StringBuffer refreshInterval = responseField("refreshInterval");
    protected final StringBuffer clickUrl = responseField("clickUrl");
    protected final StringBuffer browserUrl = responseField("browserUrl");
    protected final StringBuffer actionType = responseField("actionType");
    protected final StringBuffer btnLeft = responseField("btnLeft");
    protected final StringBuffer btnTop = responseField("btnTop");
    protected final StringBuffer btnWidth = responseField("btnWidth");
    protected final StringBuffer btnHeight = responseField("btnHeight");
    protected final StringBuffer smsNumber = responseField("smsNumber");
    protected final StringBuffer smsBody = responseField("smsBody");
    protected final StringBuffer callNumber = responseField("callNumber");
    protected final StringBuffer trackBaseUrl = responseField("trackBaseUrl");
    protected final StringBuffer thdClkUrl = responseField("thdClkUrl");
    protected final StringBuffer thdImpUrl = responseField("thdImpUrl");
    protected final StringBuffer btnThdClkUrl = responseField("btnThdClkUrl");
    protected final StringBuffer startedThdFile = responseField("startedThdFile");
    protected final StringBuffer endedThdFile = responseField("endedThdFile");
    protected final StringBuffer closeThdFile = responseField("closeThdFile");
    protected final StringBuffer valueText = responseField("valueText");

    /** A null context stands for the application context that the SDK setup keeps. */
    protected AdRequestBase(Context context) {
        // Falls back to AdConfig.context, which is null until AdSetup.init runs.
        this.context = context != null ? context : AdConfig.context;
        // This runs the subclass's buildRequestParams before the subclass's own field initializers
        // and constructor body. It may use only fields of this class.
        initialize();
        // The loops start from the main thread's queue, once the subclass has set its own fields.
        handler.post(this::start);
    }

    private StringBuffer responseField(String name) {
        StringBuffer field = new StringBuffer();
        // A duplicate name would replace the earlier buffer in the map, and that field would never
        // be filled.
        responseFields.put(name, field);
        return field;
    }

    private void start() {
        // Each call starts two new threads. The constructor posts start once.
        new AdUpdateThread(this).start();
        new AdPollThread(this).start();
    }

    protected abstract void buildRequestParams();

    /** Keeps the text of the last ad response. */
    protected abstract void saveCacheData(String content);

    /** The text of the last ad response kept; empty when there is none. */
    protected abstract String loadCacheData();

    public abstract void runAdTasks(AdUpdateThread thread);

    public abstract void runTrackTasks(AdPollThread thread);

    public abstract void onClick();

    public abstract void onAdDisplayed();

    /** Makes the request parameters for the next ads. */
    protected final void initialize() {
        buildRequestParams();
    }

    /** Stops both loops. */
    protected final void cleanup() {
        // Only sets the volatile flag; nothing here interrupts the threads.
        stopped = true;
    }

    /** Clears the fields of the last response and the third-party track lists. */
    protected void reset() {
        // setLength(0) empties each buffer in place, so the final references above stay valid.
        for (StringBuffer field : responseFields.values())
            field.setLength(0);
        thdClkTracks.clear();
        thdImpTracks.clear();
        btnThdClkTracks.clear();
    }

    public final void sendMessage(int what, Object obj) {
        // Can be called from any thread; the message is handled on the main thread.
        handler.obtainMessage(what, obj).sendToTarget();
    }

    protected final void setAdState(AdState state) {
        adState = state;
    }

    protected final void setTrackState(LoadState state) {
        trackState = state;
    }

    /** The parameters that follow the event code of a track URL. */
    protected final String getTrackParams() {
        // For example, requestParams a=1&b=2 gives &a=1&b=2.
        return AdUtils.concat("&", requestParams);
    }

    /** The request to the app's own ad server; null without a network, so the last ad kept is used. */
    protected final String buildCustomAdserverUrl() {
        return AdUtils.isNetworkAvailable(context) ? requestParams.toString() : null;
    }

    /** The request to the SDK's ad server. */
    protected final String buildFallbackRequest() {
        return requestParams.toString();
    }

    /**
     * Reads an ad response (XML), or with no stream the last one kept. Every field is cleared
     * first; adModel only changes when the response names one, to EAdNONE for a model unknown here.
     */
    protected final void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        String xml;
        if (in == null) {
            xml = loadCacheData();
        } else {
            xml = readText(in);
            // Saved before parsing, so a response that fails to parse is still kept and read again
            // when offline.
            saveCacheData(xml);
        }
        // Fields are cleared only after the text is read. If reading fails, the old fields remain.
        // If parsing fails, the fields are left partly filled.
        reset();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Only start tags are acted on. A known field that holds nested tags makes nextText throw
        // XmlPullParserException.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals("adModel")) {
                // After trimming, <adModel> EAdPNG </adModel> gives EAdPNG; the last adModel
                // element wins.
                String model = parser.nextText().trim();
                adModel = AdModel.EAdNONE;
                for (AdModel known : AdModel.values())
                    if (known.name().equals(model))
                        adModel = known;
            } else if (responseFields.containsKey(parser.getName())) {
                // Appends rather than replaces, so a field repeated in one response is
                // concatenated. Two thdImpUrl elements a and b give ab.
                responseFields.get(parser.getName()).append(parser.nextText().trim());
            }
        }
    }

    protected final void saveToFile(String data, String fileName) {
        OutputStream out = null;
        try {
            // MODE_PRIVATE overwrites the file, so only the latest data is kept.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            logger.debug(AdUtils.concat("Failed to save ", fileName, ", err = ", e));
        } finally {
            AdUtils.closeStream(out);
        }
    }

    protected final String readFromFile(String fileName) {
        InputStream in = null;
        try {
            in = context.openFileInput(fileName);
            return readText(in);
        } catch (IOException e) {
            // A missing or unreadable file gives an empty string, the same as no data.
            return "";
        } finally {
            AdUtils.closeStream(in);
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Loops until read returns -1. The buffer is never empty, so read never returns 0.
        while ((count = in.read(buffer)) > 0)
            out.write(buffer, 0, count);
        // The bytes are decoded only after all are read, so a multibyte UTF-8 character split
        // across reads stays whole.
        return out.toString("UTF-8");
    }
}
