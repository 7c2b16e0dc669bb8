package com.ixrilix.android.ads.banner;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.AdEventListener;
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
    /**
     * Drives the full-screen ad with two polling loops. runAdTasks walks AdState through fetching,
     * image download and impression tracks. runTrackTasks walks LoadState through click and close
     * tracks. handleMessage turns posted codes 3, 17, 18 and 19 into state changes.
     */
    private static AdViewController instance;

    public static AdViewController getInstance() {
        return instance;
    }
    
    AdListener adListener;

    /** 待showAd的数据 */
    private HashMap pendingData;
    
	AdDataLoader adDataLoader;

    /** 刷新广告前等待的秒数 */
    private int refreshSeconds;
    
    // 是否初始化
    private boolean initialized;
    
    // 是否发送started跟踪
    private boolean startedTrackSent;

    /** 本地图片列表 **/
    private HashMap localImgPaths;

     
    protected AdViewController() {
		super(null);
    }
    
    /** 获取远程图片资源。 */
    private void downloadFullScreenImg(){
        logger.log("++ onGetImgMaterial");
        
        // EIdle comes first so the loop does not enter the download again on its next pass.
        setState(AdState.EIdle);
        try {
            String imgPath = this.responseXml.toString();
            // The download is skipped when there is no ad or this URL is already cached. Message
            // 19 is posted in both cases.
            if ((AdModel.EAdNONE != this.adModel)&&(!localImgPaths.containsKey(imgPath))) {
                try {
                    logger.log(AdUtils.concat("++ start to download FullScreen Img file", imgPath));
                    /* 检查本地缓存图片目录是否存在 */
                    File imgDir = new File(AdConfig.cacheDir);
                    if (!imgDir.exists()) {
                        imgDir.mkdirs();
                    }
                    if (imgDir.exists()) {
                        InputStream input = this.httpClient.download(imgPath);
                        
                        // The name is a 14-digit timestamp to the second plus "fsImg.tmp". Two
                        // downloads in the same second map to the same file, which is why an
                        // existing one is deleted first.
                        File imgFile = new File(imgDir, AdUtils.concat(AdUtils.formatTime("yyyyMMddHHmmss"), "fsImg.tmp"));
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }

                        FileOutputStream output = null;
                        try {
                            output = new FileOutputStream(imgFile);
                            byte[] buff = new byte[16384];
                            int length = -1;
                            while ((length = input.read(buff)) > 0) {
                                output.write(buff, 0, length);
                            }
                        } catch (Exception e) {
                            /* 下载中断时删除未完成的文件，避免缓存不完整的图片 */
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                            // Rethrown to the catch below, which only logs. The map is not
                            // updated, but 19 is still posted, so the show path finds no file for
                            // this URL.
                            throw e;
                        } finally {
                            this.httpClient.closeStream(input);
                            AdUtils.closeStream(output);
                        }
                        
                        // The map key is the remote URL and the value is the absolute local path.
                        // It is saved at once so the list file and deleteUnusedImgs see the same
                        // set.
                        localImgPaths.put(imgPath, imgFile.getAbsolutePath());
                        this.saveLocalImgList();
                    }
                } catch (Exception e) {
                    String error = AdUtils.concat("Failed to download FullScreen Img file, err = ", e.toString());
                    logger.log(error);
                    Log.e("IxriLixError", error);
                }
                logger.log("++ load remote fullscreen img");
            }
            this.postMessage(19, "Received FullScreen Ad");
        } catch (Exception e) {
            String error = AdUtils.concat("Failed to get fullscreen ad material, err = ", e.toString());
            this.postMessage(18, error);
            logger.log(error);
            Log.e("IxriLixError", error);
        } finally {
            logger.log(AdUtils.concat("-- onGetImgMaterial, AdModel = ", this.adModel));
        }
    }

    private void deleteUnusedImgs() {
        File imgDir = new File(AdConfig.cacheDir);
        if (imgDir.exists()) {
            /* 如果已保存的本地图片路径列表中没有某图片文件时，则要删除本地图片文件 */
            for (File localFile : imgDir.listFiles()) {
                String path = localFile.getAbsolutePath();
                // Values are compared as absolute paths, the same form stored after download.
                if (!localImgPaths.containsValue(path)) {
                    localFile.delete();
                }
            }
        }
    }

    /** 保存本地的图片的路径列表。 */
    private void saveLocalImgList() {
        logger.log("saveLocalFullScreenImgList");
        FileOutputStream outputStream = null;
        OutputStreamWriter osWriter = null;
        try {
            // MODE_PRIVATE rewrites the whole file each time. Each line is "url|||path" and must
            // match the parser in runAdTasks. A key containing "|||" would split at its first
            // occurrence.
            outputStream = this.appContext.openFileOutput("ixrilixFSImgs.fc", Context.MODE_PRIVATE);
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
            // A failure is only logged, so the list file may hold fewer entries than the map.
            logger.log(AdUtils.concat("Exceptions in saveLocalFullScreenImgList, err = ", e.toString()));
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
    	Object data = null;
    	// Pending data is handed out once per adId. A second call with the same id passes null.
    	if(pendingData.containsKey(adId)) {
    		data = pendingData.get(adId);
    		pendingData.remove(adId);
    	}
    	
        // Without a listener nothing is shown, though the pending data has already been removed.
        if(adListener != null) {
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
        logger.log("++ showFullScreenAdImg");
        // The key must equal the string under which downloadFullScreenImg stored the file. If the
        // download failed or was skipped, filePath is null.
        String filePath = (String)localImgPaths.get(this.adDataLoader.getUrl().toString());
        try {
            if(this.adModel == AdModel.EAdJPG){
            	AdExecutor.execute(new GifMaterialLoader(this, filePath), new JpgDisplayCallback(this, view, visitee));
            }else if(this.adModel == AdModel.EAdPNG){
            	AdExecutor.execute(new GifMaterialLoaderFallback(this, filePath), new PngDisplayCallback(this, view, visitee));
            }else if(this.adModel == AdModel.EAdGIF){
            	AdExecutor.execute(new GifMaterialLoader2(this, filePath), new GifDisplayTask(this, view, visitee));
            } else if (this.adModel == AdModel.EAdHTML5 || this.adModel == AdModel.EAdIHTML5) {
            	// HTML5 models need an AdWebView here. Any other view throws ClassCastException,
            	// which is only printed.
            	AdWebView adWebView = (AdWebView) view;
            	// 设置必要参数
            	String url = adDataLoader.getUrl().toString();
            	// For example, "a.htm" becomes "a.htm?1=1&sensor=1&display=android", and
            	// "a.htm?x=2" becomes "a.htm?x=2&sensor=1&display=android". An empty URL is left
            	// empty.
            	if (url.length() > 0) {
            		if (url.indexOf("?") == -1) {
            			url += "?1=1";
            		}
            		url += "&sensor=1&display=android";
            	}
            	adWebView.load(url, visitee);
            } else {
                this.postMessage(18, "Invalidate mAdModel");
            }
        } catch(Exception e){
        	e.printStackTrace();
        } finally {
            AdUtils.closeReader(null);
            AdUtils.closeStream((OutputStream) null);
        }
        logger.log("-- showFullScreenAdImg");
    }

    @Override
    public final void onAdClicked() {
    	 logger.log("++ onClickFullScreenAd");
         logger.log(new StringBuilder("++ open ").append(this.clickUrl).append(" with browser").toString());
         IntentLauncher.getInstance().openUrl(this.clickUrl.toString());
         logger.log("-- open browser");

         // A click goes straight to the third-party click list. ESendFullScreenClkTrack is not
         // entered from here.
         this.setTrackState(LoadState.ESendFullScreenClkThdTrack);

         logger.log("-- onClickFullScreenAd");		
	}

	@Override
	public final void onAdDisplayed() {
	    this.postMessage(17, "Displayd FullScreen Ad");
	}
	
	/** 全屏广告结束时，通知服务器广告已结束 */
	public final void onFullScreenAdEnded() {
        logger.log("++ onFullScreenAdEnded");
        this.setState(AdState.ESendFullScreenEndedTrack);
        logger.log("-- onFullScreenAdEnded");
   	}
	
	public final void onCloseButtonClicked() {
	    logger.log("++ onClickCloseButton");
	    this.setTrackState(LoadState.ESendFullScreenCloseTrack);
	    logger.log("-- onClickCloseButton");
	}
    
	@Override
	protected final void saveCacheData(String data) {
	    this.saveCacheData(data, "ixrilixFSFC.fc");
	}

	@Override
	protected final String loadCacheData() {
	    return this.loadCacheData("ixrilixFSFC.fc");
	}
	    
    @Override
    protected final void buildRequest() {
    	// Reset first so repeated builds do not keep appending the user agent.
    	this.requestParams.setLength(0);
        this.requestParams.append(AdDeviceInfo.getUserAgent());
    }
    
    @Override
    public final void runAdTasks(AdUpdateThread thread) {
    	while(!stopped && !thread.stopped) {
    		switch (state) {
    		case EReceiveAd:
	            logger.log("++ onReceiveFullScreenAd");
	            // A new request is made only when there is no loader, the current one is loaded,
	            // or its URL is empty. Otherwise the state stays EReceiveAd and this check repeats
	            // every 50 ms.
	            if(adDataLoader == null || adDataLoader.isLoaded() || adDataLoader.getUrl().length() == 0) {
	                // EIdle is set before the request so nothing repeats it. After this, only
	                // EGetImgMaterial, a posted 19, or a failure (18, then ERefreshAd) moves the
	                // loop on.
	                this.setState(AdState.EIdle);
	                InputStream input = null;
	                try {
	                    if (AdDeviceInfo.isNetworkAvailable()) {
	                        String url = this.buildServerUrl();
							if(url != null) {
								logger.log(AdUtils.concat("AdserverUrl:",url));
								input = this.httpClient.request(AdConfig.serverUrl, url);
							 }
	              
	                    } else {
		                        String url = this.buildFallbackRequest();
		                        logger.log(AdUtils.concat("AdserverUrl:", url));
		                        input = this.httpClient.request("http://adserver.example/a.htm", url);
		                }
	                    
	                    this.parseResponse(input);
	                    // An empty response leaves the previous loader and adModel in place.
	                    if (this.responseXml.length() > 0) {
	                        this.adDataLoader = new AdDataLoader(this);
	                        this.adDataLoader.parse(this.responseXml);
	                    }
	                    // 根据不同的模版进行不同的处理
		                if( (AdModel.EAdJPG == this.adModel) || (AdModel.EAdPNG == this.adModel) || (AdModel.EAdGIF == this.adModel)) {
		                	/* 获取本地缓存的图片路径列表 */
		                    logger.log("loadLocalFullScreenImgList");
		                    FileInputStream inputStream = null;
		                    InputStreamReader isReader = null;
		                    try {
		                        File file = this.appContext.getFileStreamPath("ixrilixFSImgs.fc");
		                        char[] tempchars = new char[(int)file.length()];
		                        inputStream = this.appContext.openFileInput("ixrilixFSImgs.fc");
		                        isReader = new InputStreamReader(inputStream);
		                        isReader.read(tempchars);
		                        String str = new String(tempchars);
		                        // The map is cleared only after the list file opened. If the file
		                        // is missing, the earlier entries stay.
		                        this.localImgPaths.clear();
		                        // split drops trailing empty strings, so the newline after the
		                        // last saved entry adds no line. An empty file still yields one
		                        // empty line, and its missing "|||" makes substring throw. The
		                        // catch then leaves the map partly filled.
		                        for (String line : str.split("\n")) {
		                            int indexAt = line.indexOf("|||");
		                            String key = line.substring(0, indexAt);
		                            String value = line.substring(indexAt + 3);
		                            File f = new File(value);
		                            // An entry is kept only if its file still exists and is not a
		                            // temp file by AdUtils.isTempFile.
		                            if (f.exists() && !AdUtils.isTempFile(f.getName())) {
		                                this.localImgPaths.put(key, value);
		                            }
		                        }
		                    } catch (Exception e) {
		                        logger.log(AdUtils.concat("Exceptions in loadLocalFullScreenImgList , err = ", e.toString()));
		                    } finally {
		                        try {
		                            if (isReader != null) {
		                                isReader.close();
		                            }
		                            if (inputStream != null) {
		                                inputStream.close();
		                            }
		                            // This runs even when loading failed. Any cached file whose
		                            // absolute path is not a value in the map is deleted, so with
		                            // an empty map the whole cache directory is emptied.
		                            this.deleteUnusedImgs();
		                        } catch (IOException e) {
		                            logger.log(AdUtils.concat("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
		                        }
		                    }
	                    
	                    	// Only JPG, PNG and GIF need a local file. HTML5 models report receipt
	                    	// at once with the raw response. Any other model throws, which posts
	                    	// 18 and retries after 30 s.
	                    	this.setState(AdState.EGetImgMaterial);
		                } else if ((AdModel.EAdHTML5 == this.adModel) || (AdModel.EAdIHTML5 == this.adModel)) {
		                    this.postMessage(19, this.responseXml.toString());
		                } else {
		                    throw new XmlPullParserException("Invalidate mAdModel，可能因为不在广告定向区域，所以FullScreen广告位上现在没有可供展示的广告");
		                }
	            	// 保存最新的跟踪链接
		            AdUtils.saveContent(this.concatHead.toString(), this.clickThdTrackList);
		            AdUtils.saveContent(this.impHead.toString(), this.impThdTrackList);
		            refreshSeconds = 1;
		            // Cleared so the next display of this newly received ad sends the started
		            // track again.
		            startedTrackSent = false;
	            } catch (Exception e) {
	                String error = AdUtils.concat("Exceptions in onReceiveFullScreenAd, err = ", e.toString());
	                this.postMessage(18, error);
	                logger.log(error);
	                Log.e("IxriLixError", error);
	            } finally {
	            	this.httpClient.closeStream(input);
	                logger.log("-- onReceiveFullScreenAd");
	            }
	        }
	            break;
	            
	        case EGetImgMaterial:
	        	downloadFullScreenImg();
	        	break;
	            
    		case ERefreshAd :
    			if(!initialized) {
    				initialize();
    			}
                logger.log("++ onRefreshAd");
                
                try {
                    // The wait is refreshSeconds times 1000 ms, so 1 gives 1000 ms and 30 gives
                    // 30000 ms. An interrupt only cuts the wait short, and the finally block still
                    // moves on to EReceiveAd.
                    Thread.sleep(refreshSeconds * 1000);
                } catch (InterruptedException e) {
                } finally {
                    this.setState(AdState.EReceiveAd);
                }
                logger.log("-- onRefreshAd");
                break;
    		// The chain runs started track (210), then impression (2), then the third-party
    		// impression list. Each step sets the next state in finally, so a failed send does not
    		// stop the chain.
    		case ESendFullScreenStartedTrack:
                logger.log("++ onSendFullScreenStartedTrack");

                	try { 
                		String url = AdUtils.buildTrackUrl(this.trackBaseUrl.toString(), "210", ",0,0,0", this.getTrackParams());
    	                this.httpClient.sendTrack(url);
    	                logger.log(AdUtils.concat("send FullScreenStartedTrack to ", url));
                	} catch (Exception e) {
    	                String error = AdUtils.concat("Exceptions in onSendFullScreenStartedTrack, err = ", e.toString());
    	                logger.log(error);
    	                Log.e("IxriLixError", error);
    	            } finally {
    	            	this.setState(AdState.ESendFullScreenImpTrack);
    	                logger.log("-- onSendFullScreenStartedTrack");
    	            }
                break;
    		case ESendFullScreenImpTrack:
                logger.log("++ onSendFullScreenImpTrack");
                	try {
    	                String url = AdUtils.buildTrackUrl(this.trackBaseUrl.toString(), "2", ",0,0,0", this.getTrackParams());
    	                this.httpClient.sendTrack(url);
    	                logger.log(AdUtils.concat("send FullScreenImpTrack to ", url));
                	} catch (Exception e) {
    	                String error = AdUtils.concat("Exceptions in onSendFullScreenImpTrack, err = ", e.toString());
    	                logger.log(error);
    	                Log.e("IxriLixError", error);
    	            } finally {
    	            	this.setState(AdState.ESendFullScreenThdImpTrack);
    	                logger.log("-- onSendFullScreenImpTrack");
    	            }
                break;
    		case ESendFullScreenThdImpTrack:
                // The list is drained from its end, one URL per pass with a 50 ms pause. Three
                // URLs go last-first over three passes. An empty list leaves EIdle.
                this.setState(AdState.EIdle);
                int thdImpTrackListSize = impThdTrackList.size();
                logger.log(AdUtils.concat("++ onSendFullScreenThdImpTrack, Size of list is ", Integer.valueOf(thdImpTrackListSize)));
                if (thdImpTrackListSize > 0) {
                	String url = "";
                    try {
                        url = (String) this.impThdTrackList.get(thdImpTrackListSize - 1);
                        this.impThdTrackList.removeLast();
                        httpClient.sendTrack(url);
                    	logger.log(AdUtils.concat("send FullScreenThdImpTrack to ", url));
                    } catch (Exception e) {
                        String error = AdUtils.concat("Failed to onSendFullScreenThdImpTrack, err = ", e.toString());
                        logger.log(error);
                        Log.e("IxriLixError", error);
                    } finally {
                        // The same state is re-entered even after a failed send. That URL was
                        // already removed, so the rest still go out.
                        this.setState(AdState.ESendFullScreenThdImpTrack);
                    }
                }
                logger.log("-- onSendFullScreenThdImpTrack");
                break;
    		case ESendFullScreenEndedTrack:
    				logger.log("++ onSendFullScreenEndedTrack");
	    			// EIdle is set before sending so the ended track fires once. Posting 3 then
	    			// returns to ERefreshAd with the current refreshSeconds.
	    			this.setState(AdState.EIdle);
	    			try {
		                String url = AdUtils.buildTrackUrl(this.trackBaseUrl.toString(), "212", ",0,0,0", this.getTrackParams());
		                this.httpClient.sendTrack(url);
		                logger.log(AdUtils.concat("send FullScreenEndedTrack to ", url));
	    			} catch (Exception e) {
		                String error = AdUtils.concat("Exceptions in onSendFullScreenEndedTrack, err = ", e.toString());
		                logger.log(error);
		                Log.e("IxriLixError", error);
		            } finally {
		                logger.log("-- onSendFullScreenEndedTrack");
		            }

	    		if (this.adDataLoader != null) {
	    			this.adDataLoader.reset();
	    		}
	    		postMessage(3, "RefreshAd");
	    		break;
    		default:
    			break;
    	    	}
    		
            /* PauseTime */
            try {
                // This pause sets the polling rate. An interrupt is ignored, and the loop ends
                // only through the stopped flags.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
   }

    /** 回掉处理跟踪提交 */
	@Override
	public final void runTrackTasks(AdPollThread thread) {
        while(!stopped && !thread.stopped) {
        	 switch (trackState) {
             case ESendFullScreenClkTrack:
                 logger.log("++ onSendFullScreenClkTrack");
                 // EIdle comes first so the track is sent once. finally then moves on to the
                 // third-party click list whatever the result.
                 this.setTrackState(LoadState.EIdle);
                 try {
                     String url = AdUtils.buildTrackUrl(this.trackBaseUrl.toString(), "1", ",0,0,0", this.getTrackParams());
                     this.httpClient.sendTrack(url);
                     logger.log(AdUtils.concat("send ClkTrack to ", url));
                 } catch (Exception e) {
                     String error = AdUtils.concat("Exceptions in onSendFullScreenClkTrack, err = ", e.toString());
                     logger.log(error);
                     Log.e("IxriLixError", error);
                 } finally {
                     this.setTrackState(LoadState.ESendFullScreenClkThdTrack);
                     logger.log("-- onSendFullScreenClkTrack");
                 }
                 break;
             case ESendFullScreenClkThdTrack:
                 this.setTrackState(LoadState.EIdle);
                 int thdClkTrackListSize = clickThdTrackList.size();
                 logger.log(AdUtils.concat("++ onSendFullScreenThdClkTrack, Size of list is ", Integer.valueOf(thdClkTrackListSize)));
                 // As with impressions, URLs are removed from the end one per pass, and a failed
                 // one is not retried.
                 if(thdClkTrackListSize > 0) {
                     String url = "";
                     try {
                         url = (String)this.clickThdTrackList.get(thdClkTrackListSize - 1);
                         this.clickThdTrackList.removeLast();
                         httpClient.sendTrack(url);
                         logger.log(AdUtils.concat("send FullScreenThdClkTrack to ", url));
                     } catch (Exception e) {
                         String error = AdUtils.concat("Failed to onSendFullScreenThdClkTrack, err = ", e.toString());
                         logger.log(error);
                         Log.e("IxriLixError", error);
                     } finally {
                         this.setTrackState(LoadState.ESendFullScreenClkThdTrack);
                         logger.log("-- onSendFullScreenThdClkTrack");
                     }
                 }
                 break;
                 
             case ESendFullScreenCloseTrack:
                 logger.log("++ onSendFullScreenCloseTrack");
                 this.setTrackState(LoadState.EIdle);
                 try {
                     String url = AdUtils.buildTrackUrl(this.trackBaseUrl.toString(), "211", ",0,0,0", this.getTrackParams());
                     this.httpClient.sendTrack(url);
                     logger.log(AdUtils.concat("send BtnClkTrack to ", url));
                 } catch (Exception e) {
                     String error = AdUtils.concat("Exceptions in onSendFullScreenCloseTrack, err = ", e.toString());
                     logger.log(error);
                     Log.e("IxriLixError", error);
                 } finally {
                     // ESendBtnThdClkTrack has no case in this switch, so this loop does nothing
                     // more until trackState changes.
                     this.setTrackState(LoadState.ESendBtnThdClkTrack);
                     logger.log("-- onSendFullScreenCloseTrack");
                 }
	    		
	    		if (this.adDataLoader != null) {
	    			this.adDataLoader.reset();
	    		}
	    		postMessage(3, "RefreshAd");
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

    @Override
    public final boolean handleMessage(Message message) {
        switch(message.what) {

        case 19:
            if (this.eventListener != null) {
                try {
                    AdEventListener listener = this.eventListener;
                } catch (Exception e){
                    logger.log(e.toString());
                }
            }
            break;
        case 17:
            if (this.eventListener != null) {
                try {
                    AdEventListener listener = this.eventListener;
                } catch (Exception e){
                    logger.log(e.toString());
                }
            }
            // The started track is sent only on the first display after each successful receive.
            if (!startedTrackSent) {
                this.setState(AdState.ESendFullScreenStartedTrack);
            }
            startedTrackSent = true;
            break;
        case 18:
            if (this.eventListener != null) {
                try {
                    AdEventListener listener = this.eventListener;
                } catch (Exception e){
                    logger.log(e.toString());
                }
            }
            this.adReceived = false;
            refreshSeconds = 30;
            // 失败后继续执行刷新
        case 3:
            this.setState(AdState.ERefreshAd);
            break;

        default:
            break;
        }
        if(message != null) {
        	// Queued messages with the same code are dropped, so a burst of 3 or 18 causes one
        	// state change.
        	handler.removeMessages(message.what);
        }
        return true;
    }
    
	/**
	 * Empty, non-numeric or failing text yields 0.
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
