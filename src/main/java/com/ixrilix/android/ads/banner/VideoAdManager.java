/*
 * Runs a single video-ad manager on top of AdRequestBase, driven by two polling loops and a
 * message handler. runAdTasks fetches an ad, parses it, and starts a download when the video URL
 * is not in localVideoMap; when the player reports events, it sends the start and end impression
 * tracks. runTrackTasks sends the click track and the close tracks, and handleMessage turns
 * message codes into state changes. The codes passed to sendMessage here match the cases in
 * handleMessage, so the loops and the player callbacks hand work to each other through adState,
 * trackState, videoLoader and the URL lists. Downloaded videos are remembered in a private file of
 * "url|||path" lines, which is reloaded and pruned before each cache check.
 */
package com.ixrilix.android.ads.banner;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdRequestHolder;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdUtils;
import com.ixrilix.android.ads.AdExecutor;
import com.ixrilix.android.ads.HttpClient2;
import com.ixrilix.android.ads.IntentLauncher;
import com.ixrilix.android.ads.LoadState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * 视频广告
 */
public final class VideoAdManager extends AdRequestBase {

    /**
     * 广告平台对象
     */
    private static VideoAdManager instance;

    /**
     * Used by getInstance and passes null to the base constructor, which decides what that means.
     */
    protected VideoAdManager() {
        super(null);
    }

    /**
     * 返回VideoAdManager实例
     */
    public static VideoAdManager getInstance() {
        // Created on the first call; every later call returns the same object, so all callers
        // share one set of URL lists, states and maps.
        if (instance == null) instance = new VideoAdManager();
        return instance;
    }

    /**
     * 保存曝光第三方检测URL数组
     */
    private LinkedList startedThdImpTrackUrls = new LinkedList();
    /**
     * 保存结束第三方检测URL数组
     */
    private LinkedList endedThdImpTrackUrls = new LinkedList();
    /**
     * 保存关闭第三方检测URL数组
     */
    private LinkedList closeThdClkTrackUrls = new LinkedList();
    /**
     * 保存视频地址的数组，map映射，key为视频地址，value为存储路径
     */
    private HashMap localVideoMap = new HashMap();
    /**
     * 保存待播视频
     */
    private HashMap pendingVideoMap = new HashMap();
    /**
     * 保存视频下载内容的对象
     */
    private MessageBuffer videoLoader;
    /**
     * 保存广告拉取间隔时间，单位秒
     */
    private int refreshInterval;
    /**
     * 暂停拉取广告
     */
    private boolean refreshPaused;
    /**
     * 广告请求完成回调类
     */
    AdRequestHolder adRequestHolder;

    /**
     * 将广告数据写入缓存文件
     */
    @Override
    protected final void saveCacheData(String str) {
        // Writes the given data to ixrilixVideoFC.fc, the same file readCacheFile reads.
        saveToFile(str, "ixrilixVideoFC.fc");
    }

    /**
     * 重置广告信息
     */
    @Override
    protected final void reset() {
        // The base state is reset first, then the start and end third-party lists;
        // closeThdClkTrackUrls, localVideoMap and pendingVideoMap are left as they are.
        super.reset();
        startedThdImpTrackUrls.clear();
        endedThdImpTrackUrls.clear();
    }

    /**
     * 建立拉取广告的请求参数
     */
    @Override
    protected final void buildRequestParams() {
        // Emptying the builder first keeps repeated calls from stacking device parameters onto the
        // previous request.
        requestParams.setLength(0);
        requestParams.append(AdDeviceInfo.getVideoParams());
    }

    /**
     * 从缓存读取广告数据
     */
    @Override
    protected final String loadCacheData() {
        // Reads the same cache file that saveCacheData writes.
        return readFromFile("ixrilixVideoFC.fc");
    }

    /**
     * 删除不使用的本地视频文件
     */
    private void deleteUnusedVideoFiles() {
        File[] filesArr;
        File file2 = new File(AdConfig.videoDir);
        // When the video directory does not exist, nothing is deleted.
        if (file2.exists() == true) {
            filesArr = file2.listFiles();
            // A file survives only if its absolute path equals a value in localVideoMap. For
            // example, if the map holds only one path, every other file in the directory is
            // deleted, including videos that loadLocalVideoList dropped from the map as expired.
            for (File i : filesArr) {
                if (!localVideoMap.containsValue(i.getAbsolutePath())) {
                    i.delete();
                }
            }
        }
    }

    /**
     * 加载本地视频地址
     */
    private void loadLocalVideoList() {
        logger.debug("loadLocalVideoList");
        Context context = this.context;
        FileInputStream fis = null;
        InputStreamReader inputStreamReader = null;
        try {
            // A missing list file makes openFileInput throw FileNotFoundException; the catch logs
            // it and the map is not cleared, but the finally block still prunes the directory
            // against whatever the map already holds.
            File fileStreamPath = context.getFileStreamPath("ixrilixVideos.fc");
            // The buffer is sized from the file's byte length, which is at least as many chars as
            // the decoder yields from it.
            char[] buffer = new char[((int) fileStreamPath.length())];
            fis = context.openFileInput("ixrilixVideos.fc");
            inputStreamReader = new InputStreamReader(fis);
            inputStreamReader.read(buffer);
            // Each line is one "url|||path" entry as written by saveLocalVideoList; the trailing
            // newline does not yield an empty last element because split drops trailing empty
            // strings.
            String[] split = new String(buffer).split("\n");
            // The map is cleared only after the file opened and was read, so it is rebuilt from
            // disk rather than merged with older entries.
            localVideoMap.clear();

            for (String str : split) {
                // Example: "a.mp4|||/v/1.mp4" gives indexOf 5, key "a.mp4" and value "/v/1.mp4". A
                // line without the separator gives -1, substring throws, and the loop stops there,
                // so later lines are not loaded.
                int indexOf = str.indexOf("|||");
                String key = str.substring(0, indexOf);
                String value = str.substring(indexOf + 3);
                File file = new File(value);
                // An entry is kept only while its file still exists and AdUtils.isExpired, given
                // the file name, returns false; other entries are dropped and their files are
                // removed by the pruning that follows.
                if (file.exists() && !AdUtils.isExpired(file.getName())) {
                    localVideoMap.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.debug(AdUtils.concat("Exceptions in loadLocalVideoList 1, err = ", e.toString()));
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
                // Runs after the map is rebuilt, even if reading failed, so every file in
                // videoDir whose path is not a map value is deleted.
                deleteUnusedVideoFiles();
            } catch (IOException e) {
                logger.debug(AdUtils.concat("Exceptions in loadLocalVideoList 2, err = ", e.toString()));
            }
        }
    }

    /**
     * 保存本地视频地址
     */
    private void saveLocalVideoList() {
        logger.debug("saveLocalVideoList");
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE replaces the file's contents, so after each save it holds exactly the
            // current map.
            fileOutputStream = context.openFileOutput("ixrilixVideos.fc", Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            // Writes one line per entry in the "key|||path\n" form that loadLocalVideoList parses.
            for (String str : (Set<String>) localVideoMap.keySet()) {
                outputStreamWriter.write(str);
                outputStreamWriter.write("|||");
                outputStreamWriter.write((String) localVideoMap.get(str));
                outputStreamWriter.write("\n");
            }
            outputStreamWriter.flush();
        } catch (Exception e) {
            logger.debug(AdUtils.concat("Exceptions in saveLocalVideoList, err = ", e.toString()));
        } finally {
            // Errors while closing are swallowed, so a failed save only shows up through the debug
            // log in the catch above.
            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 显示视频广告
     * <p>
     * param context 上下文
     * param adId 广告位ID
     */
    public final void showVideo(Context context, String adId) {
        Object adRequestHolder = null;
        // The holder is taken and removed together, so each pending entry is shown at most once
        // per adId.
        if (pendingVideoMap.containsKey(adId)) {
            adRequestHolder = pendingVideoMap.get(adId);
            pendingVideoMap.remove(adId);
        }

        // Only a pending holder found for adId is shown.
        if (adRequestHolder != null) {
            // Both tasks are handed to AdExecutor together; what runs and when is decided there.
            AdExecutor.execute(new DelayTask(this), new ShowVideoTask(this, context, adRequestHolder));
        }
    }

    @Override
    public final void runTrackTasks(AdPollThread worker) {
        // Polls trackState every 50 ms until this manager or the worker is stopped; states other
        // than the three cases only sleep.
        while (!this.stopped && !worker.stopped) {
            int size;
            switch (this.trackState) {
                case ESendVideoThdClkTrack:
                    // Setting EIdle before the work means that, if the list is empty, the state
                    // stays idle and the loop does nothing more.
                    setTrackState(LoadState.EIdle);
                    size = this.thdClkTracks.size();
                    this.logger.debug(AdUtils.concat("++ onSendVideoThdClkTrack, Size of list is ", Integer.valueOf(size)));
                    if (size > 0) {
                        try {
                            // Takes the last element, so URLs go out newest-first, one per pass.
                            // Example: [a, b, c] sends c, then b, then a about 50 ms apart.
                            String url = (String) this.thdClkTracks.get(size - 1);
                            this.thdClkTracks.removeLast();
                            HttpClient2.sendTrack(url);
                            this.logger.debug(AdUtils.concat("send VideoThdClkTrack to ", url));
                        } catch (Exception e) {
                            String error = AdUtils.concat("Failed to onSendVideoThdClkTrack, err = ", e.toString());
                            this.logger.debug(error);
                            Log.e("IxriLixError", error);
                        } finally {
                            // Restoring the same state after each send, even a failed one, makes
                            // the next pass send the next URL until the list is empty.
                            setTrackState(LoadState.ESendVideoThdClkTrack);
                            this.logger.debug("-- onSendVideoThdClkTrack");
                        }
                    }
                    break;
                case ESendVideoCloseClkTrack:
                    this.logger.debug("++ onSendVideoCloseClkTrack");
                    setTrackState(LoadState.EIdle);
                    try {
                        // Sends the close track from trackBaseUrl, the code 209, fixed fields and
                        // getTrackParams, then the finally block moves on to the close third-party
                        // list whether or not the send succeeded.
                        String trackUrl = AdUtils.concat(this.trackBaseUrl.toString(), "209", ",0,0,0", getTrackParams());
                        HttpClient2.sendTrack(trackUrl);
                        this.logger.debug(AdUtils.concat("send VideoCloseClkTrack to ", trackUrl));
                    } catch (Exception e2) {
                        String error = AdUtils.concat("Exceptions in onSendVideoCloseClkTrack, err = ", e2.toString());
                        this.logger.debug(error);
                        Log.e("IxriLixError", error);
                    } finally {
                        setTrackState(LoadState.ESendVideoCloseThdClkTrack);
                        this.logger.debug("-- onSendVideoCloseClkTrack");
                    }
                    break;
                case ESendVideoCloseThdClkTrack:
                    setTrackState(LoadState.EIdle);
                    // Drains closeThdClkTrackUrls newest-first in the same way as the click list.
                    size = this.closeThdClkTrackUrls.size();
                    this.logger.debug(AdUtils.concat("++ onSendVideoCloseThdClkTrack, Size of list is ", Integer.valueOf(size)));
                    if (size > 0) {
                        try {
                            String url = (String) this.closeThdClkTrackUrls.get(size - 1);
                            this.closeThdClkTrackUrls.removeLast();
                            HttpClient2.sendTrack(url);
                            this.logger.debug(AdUtils.concat("send VideoCloseThdClkTrack to ", url));
                        } catch (Exception e3) {
                            String error = AdUtils.concat("Failed to SendVideoCloseThdClkTrack, err = ", e3.toString());
                            this.logger.debug(error);
                            Log.e("IxriLixError", error);
                        } finally {
                            setTrackState(LoadState.ESendVideoCloseThdClkTrack);
                            this.logger.debug("-- onSendVideoCloseThdClkTrack");
                        }
                    } else {
                        // An empty list means closing is fully reported; code 3 makes
                        // handleMessage switch adState to ERefreshAd.
                        sendMessage(3, "RefreshAd");
                    }
                    if (size == 0) {
                        // Marking the loader finished lets the EReceiveAd guard in runAdTasks
                        // admit the next fetch.
                        this.videoLoader.markFinished();
                        break;
                    }
                    break;
                default:
                    break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e4) {
            }
        }
    }

    @Override
    public final void runAdTasks(AdUpdateThread worker) {
        // Polls adState every 50 ms until this manager or the worker is stopped; EIdle and
        // unlisted states only sleep.
        while (!this.stopped) {
            if (worker.stopped) {
                break;
            }
            switch (this.adState) {
                case EReceiveAd:
                    // A new fetch starts only when there is no loader, the loader is finished, or
                    // its text is empty; otherwise the state stays EReceiveAd and is checked again
                    // on the next pass.
                    if (this.videoLoader == null || this.videoLoader.isFinished() || this.videoLoader.getText().length() <= 0) {
                        this.logger.debug("++ onReceiveAd");
                        // Switching to EIdle first keeps the next pass from fetching again while
                        // this one, or a later message, decides the next state.
                        setAdState(AdState.EIdle);
                        InputStream inputStream = null;
                        String adServerUrl;
                        try {
                            // Posts the request to the configured custom server when one is set,
                            // otherwise to the built-in endpoint with buildFallbackRequest.
                            if (AdDeviceInfo.hasCustomServer()) {
                                adServerUrl = buildCustomAdserverUrl();
                                if (adServerUrl != null) {
                                    this.logger.debug(AdUtils.concat("AdserverUrl:", adServerUrl));
                                    String host = AdConfig.customServerUrl;
                                    this.requestParams.toString();
                                    inputStream = HttpClient2.post(host, adServerUrl);
                                }
                            } else {
                                adServerUrl = buildFallbackRequest();
                                this.logger.debug(AdUtils.concat("AdserverUrl:", adServerUrl));
                                this.requestParams.toString();
                                inputStream = HttpClient2.post("http://ads.example/a.htm", adServerUrl);
                            }
                            parseResponse(inputStream);
                            // A non-empty videoUrl after parsing marks a response that carries a
                            // video; an empty one is treated like a failed fetch.
                            if (this.videoUrl.length() > 0) {
                                // The new loader holds the video URL, and the guard above blocks
                                // further fetches until it is marked finished.
                                this.videoLoader = new MessageBuffer(this);
                                this.videoLoader.setText(this.videoUrl);
                                // Reloads and prunes the local list so the cache check below sees
                                // only existing, unexpired files.
                                loadLocalVideoList();
                                // Downloads only when the URL is not cached and a network is
                                // available; otherwise the cached file is used, or nothing is
                                // fetched.
                                if (!this.localVideoMap.containsKey(this.videoUrl.toString())) {
                                    if (AdUtils.isNetworkAvailable(this.context)) {
                                        new VideoDownloadThread(this, this.videoLoader.getText().toString()).start();
                                    }
                                }
                                sendMessage(20, "ReceivedVideo");
                                // Fills the third-party lists from the parsed fields; the loops
                                // later drain them newest-first.
                                AdUtils.splitToList(this.thdClkUrl.toString(), this.thdClkTracks);
                                AdUtils.splitToList(this.startedThdFile.toString(), this.startedThdImpTrackUrls);
                                AdUtils.splitToList(this.endedThdFile.toString(), this.endedThdImpTrackUrls);
                                AdUtils.splitToList(this.closeThdFile.toString(), this.closeThdClkTrackUrls);
                                // After a video ad, the next refresh waits 1 second.
                                this.refreshInterval = 1;
                            } else {
                                // Code 16 makes handleMessage set refreshInterval to 30 and
                                // request a refresh, and the direct state change here also starts
                                // it.
                                sendMessage(16, "");
                                setAdState(AdState.ERefreshAd);
                            }
                        } catch (Exception e) {
                            // On any failure, code 16 makes the next refresh wait 30 seconds;
                            // until the handler runs, adState stays EIdle.
                            adServerUrl = AdUtils.concat("Exceptions in onReceiveAd, err = ", e.toString());
                            sendMessage(16, adServerUrl);
                            this.logger.debug(adServerUrl);
                            Log.e("IxriLixError", adServerUrl);
                        } finally {
                            // Closes the response stream on every path once parsing is over.
                            HttpClient2.closeStream(inputStream);
                            this.logger.debug("-- onReceiveAd");
                        }
                        break;
                    } else {
                        break;
                    }
                case ERefreshAd:
                    // While paused the state machine keeps cycling with the same wait; only
                    // initialize is skipped.
                    if (!this.refreshPaused) {
                        initialize();
                    }
                    this.logger.debug("++ onRefreshAd");
                    try {
                        // Waits refreshInterval seconds, for example 1 after a video ad or 30
                        // after a failure, and then always returns to EReceiveAd, even if
                        // interrupted.
                        Thread.sleep((long) (this.refreshInterval * 1000));
                    } catch (InterruptedException e2) {
                    } finally {
                        setAdState(AdState.EReceiveAd);
                    }
                    this.logger.debug("-- onRefreshAd");
                    break;
                case ESendVideoStartedImpTrack:
                    this.logger.debug("++ onSendVideoStartedImpTrack");
                    try {
                        // Builds the start impression track from trackBaseUrl, the code 207, fixed
                        // fields, getTrackParams and a yyyyMMddHHmmss timestamp; the finally block
                        // then starts the third-party list.
                        String trackUrl = AdUtils.concat(this.trackBaseUrl.toString(), "207", ",0,0,0", getTrackParams(), "&tm=", AdUtils.formatDate("yyyyMMddHHmmss"));
                        HttpClient2.sendTrack(trackUrl);
                        this.logger.debug(AdUtils.concat("send VideoStartedImpTrack to ", trackUrl));
                    } catch (Exception e3) {
                        String error = AdUtils.concat("Exceptions in onSendVideoStartedImpTrack, err = ", e3.toString());
                        this.logger.debug(error);
                        Log.e("IxriLixError", error);
                    } finally {
                        setAdState(AdState.ESendVideoStartedThdImpTrack);
                        this.logger.debug("-- onSendVideoStartedImpTrack");
                    }
                    break;
                case ESendVideoStartedThdImpTrack:
                    setAdState(AdState.EIdle);
                    // Drains startedThdImpTrackUrls newest-first; once it is empty, the state
                    // stays EIdle with no further message.
                    int size = this.startedThdImpTrackUrls.size();
                    this.logger.debug(AdUtils.concat("++ onSendVideoStartedThdImpTrack, Size of list is ", Integer.valueOf(size)));
                    if (size > 0) {
                        try {
                            String url = (String) this.startedThdImpTrackUrls.get(size - 1);
                            this.startedThdImpTrackUrls.removeLast();
                            HttpClient2.sendTrack(url);
                            this.logger.debug(AdUtils.concat("send VideoStartedThdImpTrack to ", url));
                        } catch (Exception e4) {
                            String error = AdUtils.concat("Failed to onSendVideoStartedThdImpTrack, err = ", e4.toString());
                            this.logger.debug(error);
                            Log.e("IxriLixError", error);
                        } finally {
                            setAdState(AdState.ESendVideoStartedThdImpTrack);
                        }
                    }
                    this.logger.debug("-- onSendVideoStartedThdImpTrack");
                    break;
                case ESendVideoEndedImpTrack:
                    this.logger.debug("++ onSendVideoEndedImpTrack");
                    try {
                        // Same as the start impression track but with the code 208; it is reached
                        // after onVideoEnded sends code 9.
                        String trackUrl = AdUtils.concat(this.trackBaseUrl.toString(), "208", ",0,0,0", getTrackParams(), "&tm=", AdUtils.formatDate("yyyyMMddHHmmss"));
                        HttpClient2.sendTrack(trackUrl);
                        this.logger.debug(AdUtils.concat("send VideoEndedImpTrack to ", trackUrl));
                    } catch (Exception e5) {
                        String error = AdUtils.concat("Exceptions in onSendVideoEndedImpTrack, err = ", e5.toString());
                        this.logger.debug(error);
                        Log.e("IxriLixError", error);
                    } finally {
                        setAdState(AdState.ESendVideoEndedThdImpTrack);
                        this.logger.debug("-- onSendVideoEndedImpTrack");
                    }
                    break;
                case ESendVideoEndedThdImpTrack:
                    setAdState(AdState.EIdle);
                    // Drains endedThdImpTrackUrls newest-first; when empty, it asks for a refresh
                    // with code 3 and finishes the loader so the next fetch can run.
                    size = this.endedThdImpTrackUrls.size();
                    this.logger.debug(AdUtils.concat("++ onSendVideoEndedThdImpTrack, Size of list is ", Integer.valueOf(size)));
                    if (size > 0) {
                        try {
                            String url = (String) this.endedThdImpTrackUrls.get(size - 1);
                            this.endedThdImpTrackUrls.removeLast();
                            HttpClient2.sendTrack(url);
                            this.logger.debug(AdUtils.concat("send VideoEndedThdImpTrack to ", url));
                        } catch (Exception e6) {
                            String error = AdUtils.concat("Failed to onSendVideoEndedThdImpTrack, err = ", e6.toString());
                            this.logger.debug(error);
                            Log.e("IxriLixError", error);
                        } finally {
                            setAdState(AdState.ESendVideoEndedThdImpTrack);
                        }
                    } else {
                        sendMessage(3, "RefreshAd");
                    }
                    if (size == 0) {
                        this.videoLoader.markFinished();
                    }
                    this.logger.debug("-- onSendVideoEndedThdImpTrack");
                    break;
                default:
                    break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e7) {
            }
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Message codes match those passed to sendMessage in this class and in the player
        // callbacks below.
        switch (message.what) {
            case 3:
                setAdState(AdState.ERefreshAd);
                break;
            case 6: {
                // The payload is a two-element array of video URL and local path; the first path
                // recorded for a URL wins, and only a new entry is written to disk.
                String[] entry = (String[]) message.obj;
                if (!this.localVideoMap.containsKey(entry[0])) {
                    this.localVideoMap.put(entry[0], entry[1]);
                    saveLocalVideoList();
                }
                break;
            }
            case 7:
                if (this.logListener != null) {
                    try {
                        AdLogger adLogger = this.logListener;
                    } catch (Exception e) {
                        this.logger.debug(e.toString());
                    }
                }
                break;
            case 8:
                if (this.logListener != null) {
                    try {
                        AdLogger adLogger2 = this.logListener;
                    } catch (Exception e2) {
                        this.logger.debug(e2.toString());
                    }
                }
                // A failed playback clears displayed, finishes the loader so the fetch guard
                // opens, and requests a refresh.
                this.displayed = false;
                this.videoLoader.markFinished();
                setAdState(AdState.ERefreshAd);
                break;
            case 9:
                // Starts the end impression chain: the own track first, then the ended third-party
                // list.
                setAdState(AdState.ESendVideoEndedImpTrack);
                break;
            case 16:
                if (this.logListener != null) {
                    try {
                        AdLogger adLogger3 = this.logListener;
                    } catch (Exception e3) {
                        this.logger.debug(e3.toString());
                    }
                }
                // A failed fetch or a response without video sets the next refresh wait to 30
                // seconds.
                this.refreshInterval = 30;
                setAdState(AdState.ERefreshAd);
                break;
            case 20:
                if (this.logListener != null) {
                    try {
                        AdLogger adLogger4 = this.logListener;
                    } catch (Exception e4) {
                        this.logger.debug(e4.toString());
                    }
                }
                break;
            default:
                break;
        }
        if (message != null) {
            // Drops any still-queued messages with the same code, so repeats sent in the meantime
            // are not handled again.
            this.handler.removeMessages(message.what);
        }
        // Returning true reports every message, known or not, as handled.
        return true;
    }

    public final void onAdDisplayed() {
        this.logger.debug(AdUtils.concat("++ onDisplayAd, mAdModel = ", this.adModel));
        // Code 7 is sent, and the start impression chain runs on the next pass of runAdTasks.
        sendMessage(7, "PlayVideo");
        setAdState(AdState.ESendVideoStartedImpTrack);
        this.logger.debug("-- onDisplayAd");
    }

    public final void onFailedToPlayVideo() {
        // Code 8 leads handleMessage to finish the loader and refresh.
        sendMessage(8, "FailedToPlayVideo");
    }

    public final void onVideoEnded() {
        // Code 9 leads handleMessage to start the end impression tracks.
        sendMessage(9, "VideoPlayEnded");
    }

    public final void onClosedVideo() {
        this.logger.debug("++ onClosedVideo");
        // Starts the close chain in runTrackTasks: the close track, then the close third-party
        // list, then a refresh.
        setTrackState(LoadState.ESendVideoCloseClkTrack);
        this.logger.debug("-- onClosedVideo");
    }

    public final void onClick() {
        this.logger.debug("++ onVideoClick");
        this.logger.debug(AdUtils.concat("++ open ", this.clickUrl, " with browser"));
        IntentLauncher launcher = IntentLauncher.getInstance();
        // The browser is opened before tracking starts; the click third-party URLs are then sent
        // by runTrackTasks.
        launcher.openBrowser(this.clickUrl.toString());
        this.logger.debug("-- open browser");
        setTrackState(LoadState.ESendVideoThdClkTrack);
        this.logger.debug("-- onVideoClick");
    }
}
