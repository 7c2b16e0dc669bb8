/*
 * Fetches a full-screen ad, caches its image on disk, shows it, and reports tracking events. Two
 * fields drive the work, and worker loops poll them. runAdTasks steps adState through receive,
 * image download, refresh, and the started, impression, third-party impression and ended tracks;
 * runTrackTasks steps trackState through the click, third-party click and close tracks. The loops
 * and the view side coordinate through setAdState, setTrackState and handler messages: 19 when an
 * ad is ready, 17 once it is displayed, 18 on failure and 3 to schedule the next refresh.
 * localImgPaths maps remote image URLs to downloaded files and is saved to an app-private list
 * file, so cached images can be reused across loads.
 */
package com.ixrilix.android.ads.banner;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdExecutor;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdUtils;
import com.ixrilix.android.ads.IntentLauncher;
import com.ixrilix.android.ads.LoadState;
import com.ixrilix.android.ads.views.AdWebView;
import com.ixrilix.android.ads.views.ViewHelperCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 全屏广告控制器。
 */
public final class AdViewController extends AdRequestBase {
    private static AdViewController instance;

    /**
     * Returns one shared controller, created lazily on the first call.
     */
    public static AdViewController getInstance() {
        if (instance == null) instance = new AdViewController();
        return instance;
    }
    
    /**
     * While this is null, loadFullScreenAd still removes the pending data for the slot but starts
     * no tasks.
     */
    AdListener adListener;

    /** 待showAd的数据 */
    private HashMap pendingData = new HashMap();
    
	/**
	 * Holds the current ad's image or page URL. A null loader, a finished one or one with empty
	 * text lets the EReceiveAd step fetch a new ad; the ended and close tracks mark it finished to
	 * allow that.
	 */
	AdDataLoader adDataLoader;

    /** 刷新广告前等待的秒数 */
    private int refreshSeconds;
    
    // 是否初始化
    private boolean initialized;
    
    // 是否发送started跟踪
    private boolean startedTrackSent;

    /** 本地图片列表 **/
    private HashMap localImgPaths = new HashMap();

     
    /**
     * Passes null to the base constructor; callers normally reach the controller through
     * getInstance.
     */
    protected AdViewController() {
		super(null);
    }
    
    /** 获取远程图片资源。 */
    private void downloadFullScreenImg(){
        // Runs on the ad loop in the EGetImgMaterial state. Switching to EIdle first stops the
        // loop from starting the download again on its next pass. Errors inside the download are
        // only logged, so message 19 is still sent and the later lookup may find no local path.
        // Only an exception thrown outside the inner try sends message 18 instead.
        logger.debug("++ onGetImgMaterial");
        
        setAdState(AdState.EIdle);
        try {
            String imgPath = this.imgUrl.toString();
            // Skips the download when the model is EAdNONE or the URL is already cached, so a
            // cached file is reused and control goes straight to message 19.
            if ((AdModel.EAdNONE != this.adModel)&&(!localImgPaths.containsKey(imgPath))) {
                try {
                    logger.debug(AdUtils.concat("++ start to download FullScreen Img file", imgPath));
                    /* 检查本地缓存图片目录是否存在 */
                    File imgDir = new File(AdConfig.cacheDir);
                    if (!imgDir.exists()) {
                        imgDir.mkdirs();
                    }
                    // Checked again because mkdirs can fail; in that case the download is skipped
                    // without an error.
                    if (imgDir.exists()) {
                        InputStream input = this.httpClient.openStream(imgPath);
                        
                        // The name is a 14-digit yyyyMMddHHmmss timestamp followed by fsImg.tmp. A
                        // file with the same name is removed before writing.
                        File imgFile = new File(imgDir, AdUtils.concat(AdUtils.formatDate("yyyyMMddHHmmss"), "fsImg.tmp"));
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }

                        FileOutputStream output = null;
                        try {
                            output = new FileOutputStream(imgFile);
                            byte[] buff = new byte[16384];
                            int length = -1;
                            // Copies in 16 KB chunks until read returns 0 or -1.
                            while ((length = input.read(buff)) > 0) {
                                output.write(buff, 0, length);
                            }
                        } catch (Exception e) {
                            /* 下载中断时删除未完成的文件，避免缓存不完整的图片 */
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                            // Rethrown so that the outer catch logs it and the map never records a
                            // partial file.
                            throw e;
                        } finally {
                            this.httpClient.closeStream(input);
                            AdUtils.closeStream(output);
                        }
                        
                        // Recorded only after a complete copy. The whole list is written out at
                        // once, so the next EReceiveAd pass can read it back.
                        localImgPaths.put(imgPath, imgFile.getAbsolutePath());
                        this.saveLocalImgList();
                    }
                } catch (Exception e) {
                    String error = AdUtils.concat("Failed to download FullScreen Img file, err = ", e.toString());
                    logger.debug(error);
                    Log.e("IxriLixError", error);
                }
                logger.debug("++ load remote fullscreen img");
            }
            this.sendMessage(19, "Received FullScreen Ad");
        } catch (Exception e) {
            String error = AdUtils.concat("Failed to get fullscreen ad material, err = ", e.toString());
            this.sendMessage(18, error);
            logger.debug(error);
            Log.e("IxriLixError", error);
        } finally {
            logger.debug(AdUtils.concat("-- onGetImgMaterial, AdModel = ", this.adModel));
        }
    }

    /**
     * Deletes each file in the cache directory whose absolute path is not a value in
     * localImgPaths. It runs right after the list is reloaded, so files whose entries were dropped
     * as missing or expired are removed.
     */
    private void deleteUnusedImgs() {
        File imgDir = new File(AdConfig.cacheDir);
        if (imgDir.exists()) {
            /* 如果已保存的本地图片路径列表中没有某图片文件时，则要删除本地图片文件 */
            for (File localFile : imgDir.listFiles()) {
                String path = localFile.getAbsolutePath();
                if (!localImgPaths.containsValue(path)) {
                    localFile.delete();
                }
            }
        }
    }

    /** 保存本地的图片的路径列表。 */
    private void saveLocalImgList() {
        // Rewrites the whole list file, with one line per entry in the form url|||absolute path
        // plus a newline; the EReceiveAd step parses that same format. On failure the error is
        // only logged and the in-memory map stays as it was.
        logger.debug("saveLocalFullScreenImgList");
        FileOutputStream outputStream = null;
        OutputStreamWriter osWriter = null;
        try {
            outputStream = this.context.openFileOutput("ixrilixFSImgs.fc", Context.MODE_PRIVATE);
            osWriter = new OutputStreamWriter(outputStream);
            for (Object o : this.localImgPaths.keySet()) {
                String key = (String)o;
                osWriter.write(key);
                osWriter.write("|||");
                osWriter.write((String)this.localImgPaths.get(key));
                osWriter.write("\n");
            }
            osWriter.flush();
        } catch (Exception e) {
            logger.debug(AdUtils.concat("Exceptions in saveLocalFullScreenImgList, err = ", e.toString()));
        } finally {
            try {
                if (osWriter != null) {
                    osWriter.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 加载并展示全屏广告。
     *
     * @param activity  全屏广告展示所依赖的显示容器。
     * @param adId 全屏广告的广告位唯一标识。
     */
    public final void loadFullScreenAd(final Context activity, String adId) {
    	// Pending data for a slot is taken at most once. It is removed even when no listener is
    	// set, so a later call gets null.
    	Object data = null;
    	if(pendingData.containsKey(adId)) {
    		data = pendingData.get(adId);
    		pendingData.remove(adId);
    	}
    	
        if(adListener != null) {
			// Hands a SleepTask and an InterstitialShowTask, carrying the activity and the
			// consumed data, to AdExecutor.
			AdExecutor.execute(new SleepTask(this), new InterstitialShowTask(this, activity, data));			
		}

    }
    
    /**
     * 展示全屏广告图片。
     * 
     * @param view 展示广告的视图。
     * @param visitee 与广告有关的回调。
     */
    public final void showFullScreenAdImg(final View view, final ViewHelperCallback visitee) {
        logger.debug("++ showFullScreenAdImg");
        // Looks up the file under the current loader URL, the same key downloadFullScreenImg
        // stored. The result is null when the download failed or never ran.
        String filePath = (String)localImgPaths.get(this.adDataLoader.getText().toString());
        try {
            // JPG and PNG share the bitmap loader and display pair; GIF uses its own pair. All
            // three run through AdExecutor.
            if(this.adModel == AdModel.EAdJPG){
            	AdExecutor.execute(new BitmapMaterialLoader(this, filePath), new BitmapDisplayCallback(this, view, visitee));
            }else if(this.adModel == AdModel.EAdPNG){
            	AdExecutor.execute(new BitmapMaterialLoader(this, filePath), new BitmapDisplayCallback(this, view, visitee));
            }else if(this.adModel == AdModel.EAdGIF){
            	AdExecutor.execute(new GifMaterialLoader(this, filePath), new GifDisplayTask(this, view, visitee));
            } else if (this.adModel == AdModel.EAdHTML5 || this.adModel == AdModel.EAdIHTML5) {
            	AdWebView adWebView = (AdWebView) view;
            	// 设置必要参数
            	String url = adDataLoader.getText().toString();
            	// For example, "u" becomes "u?1=1&sensor=1&display=android", and "u?a=2" becomes
            	// "u?a=2&sensor=1&display=android". An empty URL is loaded unchanged.
            	if (url.length() > 0) {
            		if (url.indexOf("?") == -1) {
            			url += "?1=1";
            		}
            		url += "&sensor=1&display=android";
            	}
            	adWebView.load(url, visitee);
            } else {
                // An unknown model reports failure as message 18, which makes handleMessage
                // schedule a refresh after 30 seconds.
                this.sendMessage(18, "Invalidate mAdModel");
            }
        } catch(Exception e){
        	e.printStackTrace();
        } finally {
            AdUtils.closeStream(null);
            AdUtils.closeStream((OutputStream) null);
        }
        logger.debug("-- showFullScreenAdImg");
    }

    /**
     * Opens the click URL in a browser on the calling thread. Click tracking is then left to the
     * runTrackTasks loop through the track state, so the caller does not wait on the network.
     */
    @Override
    public final void onClick() {
    	 logger.debug("++ onClickFullScreenAd");
         logger.debug(new StringBuilder("++ open ").append(this.clickUrl).append(" with browser").toString());
         IntentLauncher.getInstance().openBrowser(this.clickUrl.toString());
         logger.debug("-- open browser");

         // The click track goes first; its step then moves on to the third-party click list.
         this.setTrackState(LoadState.ESendFullScreenClkTrack);

         logger.debug("-- onClickFullScreenAd");		
	}

	/**
	 * Message 17 makes handleMessage start the started and impression track chain, once per
	 * received ad.
	 */
	@Override
	public final void onAdDisplayed() {
	    this.sendMessage(17, "Displayd FullScreen Ad");
	}
	
	/** 全屏广告结束时，通知服务器广告已结束 */
	public final void onFullScreenAdEnded() {
        // Only changes state. The ad loop then sends the ended track, marks the loader finished
        // and requests the next refresh.
        logger.debug("++ onFullScreenAdEnded");
        this.setAdState(AdState.ESendFullScreenEndedTrack);
        logger.debug("-- onFullScreenAdEnded");
   	}
	
	/**
	 * runTrackTasks sends the close track, marks the loader finished and requests a refresh.
	 */
	public final void onCloseButtonClicked() {
	    logger.debug("++ onClickCloseButton");
	    this.setTrackState(LoadState.ESendFullScreenCloseTrack);
	    logger.debug("-- onClickCloseButton");
	}
    
	/**
	 * Stores raw ad data through the base class file helper under a fixed name, the same name
	 * loadCacheData reads.
	 */
	@Override
	protected final void saveCacheData(String data) {
	    this.saveToFile(data, "ixrilixFSFC.fc");
	}

	@Override
	protected final String loadCacheData() {
	    return this.readFromFile("ixrilixFSFC.fc");
	}
	    
    /**
     * The buffer is cleared first because it is reused between requests. Here only the user agent
     * goes into the request parameters.
     */
    @Override
    protected final void buildRequestParams() {
    	this.requestParams.setLength(0);
        this.requestParams.append(AdDeviceInfo.getUserAgent());
    }
    
    /**
     * Runs on the AdUpdateThread until either stop flag is set. Each pass handles the current
     * adState once and then pauses 50 ms; states without a case just wait. Each step sets the next
     * state itself: receive, then image download, then, through messages 19 and 17, the track
     * chain, and finally the ended track and a refresh.
     */
    @Override
    public final void runAdTasks(AdUpdateThread thread) {
    	while(!stopped && !thread.stopped) {
    		switch (adState) {
    		case EReceiveAd:
	            logger.debug("++ onReceiveFullScreenAd");
	            // If the loader still holds an unfinished ad with text, nothing is fetched and the
	            // state stays EReceiveAd. The loop keeps polling until the ended or close track
	            // marks the loader finished.
	            if(adDataLoader == null || adDataLoader.isFinished() || adDataLoader.getText().length() == 0) {
	                // Set to idle before the network call so the request is not repeated on the
	                // next pass. Each successful branch then chooses the next state or sends a
	                // message.
	                this.setAdState(AdState.EIdle);
	                InputStream input = null;
	                try {
	                    // With a custom server, the built body is posted to the configured URL. If
	                    // the body is null, input stays null and is still passed to parseResponse.
	                    if (AdDeviceInfo.hasCustomServer()) {
	                        String url = this.buildCustomAdserverUrl();
							if(url != null) {
								logger.debug(AdUtils.concat("AdserverUrl:",url));
								input = this.httpClient.post(AdConfig.customServerUrl, url);
							 }
	              
	                    } else {
		                        String url = this.buildFallbackRequest();
		                        logger.debug(AdUtils.concat("AdserverUrl:", url));
		                        input = this.httpClient.post("http://adserver.example/a.htm", url);
		                }
	                    
	                    this.parseResponse(input);
	                    // parseResponse fills imgUrl. A new loader is created only when it is
	                    // non-empty; otherwise the previous loader is kept.
	                    if (this.imgUrl.length() > 0) {
	                        this.adDataLoader = new AdDataLoader(this);
	                        this.adDataLoader.setText(this.imgUrl);
	                    }
	                    // 根据不同的模版进行不同的处理
		                if( (AdModel.EAdJPG == this.adModel) || (AdModel.EAdPNG == this.adModel) || (AdModel.EAdGIF == this.adModel)) {
		                	/* 获取本地缓存的图片路径列表 */
		                    logger.debug("loadLocalFullScreenImgList");
		                    // Reloads the list written by saveLocalImgList in a single read, with
		                    // the buffer sized by the file's byte length. Entries are filtered
		                    // before any download.
		                    FileInputStream inputStream = null;
		                    InputStreamReader isReader = null;
		                    try {
		                        File file = this.context.getFileStreamPath("ixrilixFSImgs.fc");
		                        char[] tempchars = new char[(int)file.length()];
		                        inputStream = this.context.openFileInput("ixrilixFSImgs.fc");
		                        isReader = new InputStreamReader(inputStream);
		                        isReader.read(tempchars);
		                        String str = new String(tempchars);
		                        this.localImgPaths.clear();
		                        // Each line is split at the first "|||", so "u|||/p/a.tmp" gives
		                        // key "u" and value "/p/a.tmp". A line without the separator makes
		                        // substring throw, which ends the parse and keeps the entries read
		                        // so far.
		                        for (String line : str.split("\n")) {
		                            int indexAt = line.indexOf("|||");
		                            String key = line.substring(0, indexAt);
		                            String value = line.substring(indexAt + 3);
		                            File f = new File(value);
		                            // An entry is kept only if its file still exists and has not
		                            // expired by AdUtils.isExpired.
		                            if (f.exists() && !AdUtils.isExpired(f.getName())) {
		                                this.localImgPaths.put(key, value);
		                            }
		                        }
		                    } catch (Exception e) {
		                        logger.debug(AdUtils.concat("Exceptions in loadLocalFullScreenImgList , err = ", e.toString()));
		                    } finally {
		                        try {
		                            if (isReader != null) {
		                                isReader.close();
		                            }
		                            if (inputStream != null) {
		                                inputStream.close();
		                            }
		                            // Runs even when reading failed, so every file not in the
		                            // rebuilt map is deleted.
		                            this.deleteUnusedImgs();
		                        } catch (IOException e) {
		                            logger.debug(AdUtils.concat("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
		                        }
		                    }
	                    
	                    	// Image ads go on to the download step. HTML5 ads skip it and send
	                    	// message 19 with their URL. Any other model throws, which sends
	                    	// message 18 and a retry after 30 seconds.
	                    	this.setAdState(AdState.EGetImgMaterial);
		                } else if ((AdModel.EAdHTML5 == this.adModel) || (AdModel.EAdIHTML5 == this.adModel)) {
		                    this.sendMessage(19, this.imgUrl.toString());
		                } else {
		                    throw new XmlPullParserException("Invalidate mAdModel，可能因为不在广告定向区域，所以FullScreen广告位上现在没有可供展示的广告");
		                }
	            	// 保存最新的跟踪链接
		            AdUtils.splitToList(this.thdClkUrl.toString(), this.thdClkTracks);
		            AdUtils.splitToList(this.thdImpUrl.toString(), this.thdImpTracks);
		            // After a successful receive the next refresh waits 1 second; handleMessage
		            // sets the wait to 30 after a failure. Clearing startedTrackSent lets the next
		            // display message start the tracks again.
		            refreshSeconds = 1;
		            startedTrackSent = false;
	            } catch (Exception e) {
	                String error = AdUtils.concat("Exceptions in onReceiveFullScreenAd, err = ", e.toString());
	                this.sendMessage(18, error);
	                logger.debug(error);
	                Log.e("IxriLixError", error);
	            } finally {
	            	// Closed whether parsing succeeded or failed.
	            	this.httpClient.closeStream(input);
	                logger.debug("-- onReceiveFullScreenAd");
	            }
	        }
	            break;
	            
	        case EGetImgMaterial:
	        	// downloadFullScreenImg sets EIdle itself, so it runs once per received ad.
	        	downloadFullScreenImg();
	        	break;
	            
    		case ERefreshAd :
    			// initialize runs on a refresh pass only while the initialized flag is false.
    			if(!initialized) {
    				initialize();
    			}
                logger.debug("++ onRefreshAd");
                
                try {
                    // For example, a refreshSeconds of 30 sleeps 30000 ms. The finally block
                    // returns the state to EReceiveAd even if the sleep is interrupted.
                    Thread.sleep(refreshSeconds * 1000);
                } catch (InterruptedException e) {
                } finally {
                    this.setAdState(AdState.EReceiveAd);
                }
                logger.debug("-- onRefreshAd");
                break;
    		// Each track step moves to the next one in its finally block, so a failed send never
    		// stops the chain.
    		case ESendFullScreenStartedTrack:
                logger.debug("++ onSendFullScreenStartedTrack");

                	try { 
                		// The URL is trackBaseUrl, then an event code, then ",0,0,0", then
                		// getTrackParams(). The impression, ended, click and close steps build
                		// their URLs the same way with other codes.
                		String url = AdUtils.concat(this.trackBaseUrl.toString(), "210", ",0,0,0", this.getTrackParams());
    	                this.httpClient.sendTrack(url);
    	                logger.debug(AdUtils.concat("send FullScreenStartedTrack to ", url));
                	} catch (Exception e) {
    	                String error = AdUtils.concat("Exceptions in onSendFullScreenStartedTrack, err = ", e.toString());
    	                logger.debug(error);
    	                Log.e("IxriLixError", error);
    	            } finally {
    	            	this.setAdState(AdState.ESendFullScreenImpTrack);
    	                logger.debug("-- onSendFullScreenStartedTrack");
    	            }
                break;
    		case ESendFullScreenImpTrack:
                logger.debug("++ onSendFullScreenImpTrack");
                	try {
    	                String url = AdUtils.concat(this.trackBaseUrl.toString(), "2", ",0,0,0", this.getTrackParams());
    	                this.httpClient.sendTrack(url);
    	                logger.debug(AdUtils.concat("send FullScreenImpTrack to ", url));
                	} catch (Exception e) {
    	                String error = AdUtils.concat("Exceptions in onSendFullScreenImpTrack, err = ", e.toString());
    	                logger.debug(error);
    	                Log.e("IxriLixError", error);
    	            } finally {
    	            	this.setAdState(AdState.ESendFullScreenThdImpTrack);
    	                logger.debug("-- onSendFullScreenImpTrack");
    	            }
                break;
    		case ESendFullScreenThdImpTrack:
                // Set to idle first. The finally block restores this state only when a URL was
                // taken, so each pass sends one URL from the end of the list. For example, three
                // URLs take three passes, and the fourth pass leaves the state at EIdle.
                this.setAdState(AdState.EIdle);
                int thdImpTrackListSize = thdImpTracks.size();
                logger.debug(AdUtils.concat("++ onSendFullScreenThdImpTrack, Size of list is ", Integer.valueOf(thdImpTrackListSize)));
                if (thdImpTrackListSize > 0) {
                	String url = "";
                    try {
                        url = (String) this.thdImpTracks.get(thdImpTrackListSize - 1);
                        // Removed before sending, so a failed send is not retried.
                        this.thdImpTracks.removeLast();
                        httpClient.sendTrack(url);
                    	logger.debug(AdUtils.concat("send FullScreenThdImpTrack to ", url));
                    } catch (Exception e) {
                        String error = AdUtils.concat("Failed to onSendFullScreenThdImpTrack, err = ", e.toString());
                        logger.debug(error);
                        Log.e("IxriLixError", error);
                    } finally {
                        this.setAdState(AdState.ESendFullScreenThdImpTrack);
                    }
                }
                logger.debug("-- onSendFullScreenThdImpTrack");
                break;
    		case ESendFullScreenEndedTrack:
    				logger.debug("++ onSendFullScreenEndedTrack");
	    			// Set to idle before sending so this step runs only once.
	    			this.setAdState(AdState.EIdle);
	    			try {
		                String url = AdUtils.concat(this.trackBaseUrl.toString(), "212", ",0,0,0", this.getTrackParams());
		                this.httpClient.sendTrack(url);
		                logger.debug(AdUtils.concat("send FullScreenEndedTrack to ", url));
	    			} catch (Exception e) {
		                String error = AdUtils.concat("Exceptions in onSendFullScreenEndedTrack, err = ", e.toString());
		                logger.debug(error);
		                Log.e("IxriLixError", error);
		            } finally {
		                logger.debug("-- onSendFullScreenEndedTrack");
		            }

	    		// Marking the loader finished lets the next EReceiveAd pass fetch a new ad.
	    		// Message 3 makes handleMessage set ERefreshAd.
	    		if (this.adDataLoader != null) {
	    			this.adDataLoader.markFinished();
	    		}
	    		sendMessage(3, "RefreshAd");
	    		break;
    		default:
    			break;
    	    	}
    		
            /* PauseTime */
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
   }

    /** 回掉处理跟踪提交 */
	@Override
	public final void runTrackTasks(AdPollThread thread) {
        // Runs on the AdPollThread next to runAdTasks and polls trackState every 50 ms. Click and
        // close events are handled here, so they do not wait behind the ad chain.
        while(!stopped && !thread.stopped) {
        	 switch (trackState) {
             case ESendFullScreenClkTrack:
                 logger.debug("++ onSendFullScreenClkTrack");
                 this.setTrackState(LoadState.EIdle);
                 try {
                     String url = AdUtils.concat(this.trackBaseUrl.toString(), "1", ",0,0,0", this.getTrackParams());
                     this.httpClient.sendTrack(url);
                     logger.debug(AdUtils.concat("send ClkTrack to ", url));
                 } catch (Exception e) {
                     String error = AdUtils.concat("Exceptions in onSendFullScreenClkTrack, err = ", e.toString());
                     logger.debug(error);
                     Log.e("IxriLixError", error);
                 } finally {
                     this.setTrackState(LoadState.ESendFullScreenClkThdTrack);
                     logger.debug("-- onSendFullScreenClkTrack");
                 }
                 break;
             case ESendFullScreenClkThdTrack:
                 // Drains thdClkTracks the same way as the impression list: one URL from the end
                 // per pass, then EIdle once the list is empty.
                 this.setTrackState(LoadState.EIdle);
                 int thdClkTrackListSize = thdClkTracks.size();
                 logger.debug(AdUtils.concat("++ onSendFullScreenThdClkTrack, Size of list is ", Integer.valueOf(thdClkTrackListSize)));
                 if(thdClkTrackListSize > 0) {
                     String url = "";
                     try {
                         url = (String)this.thdClkTracks.get(thdClkTrackListSize - 1);
                         this.thdClkTracks.removeLast();
                         httpClient.sendTrack(url);
                         logger.debug(AdUtils.concat("send FullScreenThdClkTrack to ", url));
                     } catch (Exception e) {
                         String error = AdUtils.concat("Failed to onSendFullScreenThdClkTrack, err = ", e.toString());
                         logger.debug(error);
                         Log.e("IxriLixError", error);
                     } finally {
                         this.setTrackState(LoadState.ESendFullScreenClkThdTrack);
                         logger.debug("-- onSendFullScreenThdClkTrack");
                     }
                 }
                 break;
                 
             case ESendFullScreenCloseTrack:
                 logger.debug("++ onSendFullScreenCloseTrack");
                 this.setTrackState(LoadState.EIdle);
                 try {
                     String url = AdUtils.concat(this.trackBaseUrl.toString(), "211", ",0,0,0", this.getTrackParams());
                     this.httpClient.sendTrack(url);
                     logger.debug(AdUtils.concat("send BtnClkTrack to ", url));
                 } catch (Exception e) {
                     String error = AdUtils.concat("Exceptions in onSendFullScreenCloseTrack, err = ", e.toString());
                     logger.debug(error);
                     Log.e("IxriLixError", error);
                 } finally {
                     this.setTrackState(LoadState.ESendBtnThdClkTrack);
                     logger.debug("-- onSendFullScreenCloseTrack");
                 }
	    		
	    		// Like the ended track, a close finishes the loader and requests a refresh.
	    		if (this.adDataLoader != null) {
	    			this.adDataLoader.markFinished();
	    		}
	    		sendMessage(3, "RefreshAd");
	    		break;
             default:
                 break;
         }
        
        
            /* PauseTime */
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
	}

    /**
     * Handles codes posted through sendMessage. For any other code, this only clears queued copies
     * of that code.
     */
    @Override
    public final boolean handleMessage(Message message) {
        switch(message.what) {

        case 19:
            if (this.logListener != null) {
                try {
                    AdLogger listener = this.logListener;
                } catch (Exception e){
                    logger.debug(e.toString());
                }
            }
            break;
        case 17:
            if (this.logListener != null) {
                try {
                    AdLogger listener = this.logListener;
                } catch (Exception e){
                    logger.debug(e.toString());
                }
            }
            // Starts the track chain only for the first message 17 after each received ad;
            // repeated display messages send no more started tracks.
            if (!startedTrackSent) {
                this.setAdState(AdState.ESendFullScreenStartedTrack);
            }
            startedTrackSent = true;
            break;
        case 18:
            if (this.logListener != null) {
                try {
                    AdLogger listener = this.logListener;
                } catch (Exception e){
                    logger.debug(e.toString());
                }
            }
            // On failure this clears displayed and sets a 30-second wait, then falls through into
            // case 3, so failures also schedule a refresh.
            this.displayed = false;
            refreshSeconds = 30;
            // 失败后继续执行刷新
        case 3:
            this.setAdState(AdState.ERefreshAd);
            break;

        default:
            break;
        }
        if(message != null) {
        	// Removes other queued messages with the same code, so a burst of identical codes is
        	// handled once.
        	handler.removeMessages(message.what);
        }
        return true;
    }
    
	/**
	 * Parses valueText as an int and returns 0 on any failure: "12" gives 12, while "" or "abc"
	 * gives 0.
	 */
	public final int getIntValue() {
		int value = 0;
		try {
			value = Integer.valueOf(this.valueText.toString());
		} catch (Exception e) {
		}
		return value;
	}
 }
