/*
 * Runs one banner ad slot as two polling state machines. runAdTasks moves adState through request,
 * image loading, impression tracking and timed refresh. runTrackTasks moves trackState through
 * click and button-click tracking. Both loops tick every 50 ms until either stop flag is set.
 * Results reach handleMessage through sendMessage codes: 1 shows the ad on every attached AdView,
 * 2 reports a failure and schedules a refresh, and 3 schedules a refresh. Downloaded images are
 * cached as files, and localImgPaths maps each image URL to its file. That map is saved to and
 * rebuilt from a private index file of "url|||path" lines.
 */
package com.ixrilix.android.ads.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.AdLog;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdUtils;
import com.ixrilix.android.ads.GifImage;
import com.ixrilix.android.ads.IntentLauncher;
import com.ixrilix.android.ads.LoadState;
import com.ixrilix.android.ads.views.AdView;

import java.io.ByteArrayOutputStream;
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

import org.xmlpull.v1.XmlPullParserException;

/**
 * Each state handler first sets its state to EIdle or to a next state, so that the next 50 ms tick
 * does not repeat the same work.
 */
public final class BannerAd extends AdRequestBase
{
    /**
     * Holds the attached AdView objects. Every display pass iterates over all of them, and cleanup
     * runs once the last one is removed.
     */
    private LinkedList adViews = new LinkedList();;
    /**
     * Maps an image URL string to the absolute path of its cached file. deleteUnusedFiles uses its
     * values to decide which files in the cache folder to keep.
     */
    private HashMap localImgPaths = new HashMap();
    /**
     * Holds the pixel size of the last decoded JPG, PNG or GIF. Both values stay 0 until an image
     * is decoded, and onAdViewTouch needs both to be nonzero before it can place the action
     * button.
     */
    private int imgWidth = 0;
    private int imgHeight = 0;
    /**
     * A request in EReceiveAd is sent only while enabled is true and hidden is false.
     * checkVisibility sets hidden, and markVisible clears it.
     */
    private boolean enabled = true;
    private boolean hidden = false;
    
	public BannerAd(Context context) {
		super(context);
	}
	
	private void setImageSize(int width, int height) {
		imgWidth = width;
		imgHeight = height;
	}
	
	/**
	 * Copies the remote image to a temp file in the cache folder, records and saves the
	 * URL-to-file mapping, then returns a stream over that local file. If no stream was obtained,
	 * or copying failed after some bytes were written, the outer finally opens a fresh remote
	 * stream instead. That open sits outside any try, so its exception reaches the caller.
	 */
	private InputStream downloadBannerImg(String imgAddress) {
		InputStream in = null;		
		boolean needReConnect = false;
		
		try {            
		    AdLog.log("开始下载素材 ");
		    
            logger.debug(AdUtils.concat("++ start to download Banner Img file", imgAddress));

            // check destination path
            File path = new File(AdConfig.imgCachePath);
            if (!path.exists())
                path.mkdirs();

			// Get input stream
			in = httpClient.openStream(imgAddress);
			
		    if (path.exists()) {
		    	// The name starts with a timestamp to the second and adds the thread id, so two
		    	// downloads started in the same second on different threads get different files.
		    	// loadLocalBannerImgList later passes this name to AdUtils.isExpired.
		    	File tmpFile = new File(path, AdUtils.concat(AdUtils.formatDate("yyyyMMddHHmmss"), Thread.currentThread().getId(), "bnImg.tmp"));
		    		    	
		    	if (tmpFile.exists())
		    		tmpFile.delete();

		    	FileOutputStream out = null;
				try {					
			    	int count = 0;
			    	byte[] buffer = new byte[4096 * 4];
			    	
					// Save image from input stream
					out = new FileOutputStream(tmpFile);
					
					// check badly connection
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);			
						// Set once at least one chunk has been written. While it stays true, the
						// finally below closes the network stream and the outer finally reopens a
						// remote one.
						needReConnect = true; 
					}
				} catch (Exception ex) {
				    AdLog.log("异常1  downLoadAndSaveImg------------------>");
				    ex.printStackTrace();
					if (tmpFile.exists())
						tmpFile.delete();
					
                    // The partial temp file is deleted before rethrowing, so a half-written file
                    // is never put into localImgPaths. The outer catch logs the error, and its
                    // finally falls back to a remote stream.
                    throw ex;
				} finally { 
					if (needReConnect) {
						httpClient.closeStream(in);
					}
					
					AdUtils.closeStream(out);
				}

				// The entry is added only after the full copy succeeded. It is saved at once, so a
				// later loadLocalBannerImgList finds it.
				localImgPaths.put(imgAddress, tmpFile.getAbsolutePath());			
				saveLocalBannerImgList();
				
		    	in = new FileInputStream(tmpFile.getAbsolutePath());
		    	// Cleared so that the outer finally does not open a second network stream when the
		    	// local copy is available.
		    	needReConnect = false;
		    }																
		} catch (Exception ex) {
		    AdLog.log("异常2 downLoadAndSaveImg------------------>");
			String error = AdUtils.concat("Failed to download Banner Img file, err = ", ex.toString());
			logger.debug(error);
			Log.e("AdSdkError", error);
        } finally {
            // This reopen happens in two cases: the copy failed after writing some data (the flag
            // is still true), or openStream itself failed (in is still null).
            if (needReConnect || in == null)
            	in = httpClient.openStream(imgAddress);
        }
		
		return in;
	}
	
	/**
	 * Runs from the EGetImgMaterial state. It first drops to EIdle so it runs only once per ad. It
	 * reads the image from cache or from the network, then decodes it according to adModel. On
	 * success it sends message 1 carrying a Bitmap (JPG or PNG) or a GifImage (GIF); on failure it
	 * sends message 2 with error text. The stream is closed in finally, whether it came from a
	 * file or the network.
	 */
	private void getImgMaterial() {		
		AdLog.log("开始  得到素材onGetImgMaterial");
		logger.debug("++ onGetImgMaterial");

		setAdState(AdState.EIdle);

		InputStream in = null;
		try {
            String key = imgUrl.toString();
            
		    // Text and "none" models have no image, so in stays null and none of the decode
		    // branches below run.
		    if (AdModel.EAdNONE != adModel && AdModel.EAdTXT != adModel) {
		        if (!localImgPaths.containsKey(key)) {
		            in = downloadBannerImg(key);
                    logger.debug("++ load remote banner img");		            
		        } else {
		            in = new FileInputStream((String)localImgPaths.get(key));
                    logger.debug("++ load local banner img");		            
		        }
		    }
		    
			if (AdModel.EAdJPG == adModel) {
				Bitmap bitmap = AdUtils.decodeBitmap(in);
				if (bitmap != null) {
				    setImageSize(bitmap.getWidth(), bitmap.getHeight());
					sendMessage(1, bitmap);
				} else {
					sendMessage(2, "JPG AdMaterial is null");
				}
			} else if (AdModel.EAdPNG == adModel) {
				Bitmap bitmap = AdUtils.decodeBitmap(in);
				if (bitmap != null) {
                    setImageSize(bitmap.getWidth(), bitmap.getHeight());					
					sendMessage(1, bitmap);
				} else {
					sendMessage(2, "PNG AdMaterial is null");
				}
			} else if (AdModel.EAdGIF == adModel) {
                // GifImage.decode takes a byte array, so the whole stream is buffered in memory
                // one byte at a time until read returns -1.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    int data = in.read();
                    if (data == -1)
                        break;
                    baos.write(data);
                }                               
                
                byte[] imgData = baos.toByteArray();
                if (imgData != null) {
                    GifImage gifImg = GifImage.decode(imgData);
                    setImageSize(gifImg.getWidth(), gifImg.getHeight());
                    sendMessage(1, gifImg);
                }
                
                baos.close();				
			}
		} catch (Exception e) {
		    AdLog.log("异常  onGetImgMaterial------------------>");
			String error = AdUtils.concat("Failed to get ad material, err = ", e.toString());
			// If the error text contains "Null", a "1" is appended to it. For example, text ending
			// in "NullPointerException" becomes text ending in "NullPointerException1".
			error = error.contains("Null") ?  error + 1 : error;
			
			sendMessage(2, error);
			logger.debug(error);
			Log.e("AdSdkError", error);
		} finally {
		    httpClient.closeStream(in);
		    AdLog.log("结束  得到素材onGetImgMaterial");
			logger.debug(AdUtils.concat("-- onGetImgMaterial, AdModel = ", adModel));
		}
	}
	
    /**
     * A view already in the list is not added again, but attach(this) is still called on every
     * call.
     */
    public final void addAdView(AdView view) {
        if (view != null) {
            // add to list
            if (!adViews.contains(view))
                adViews.add(view);
            
            // set as listener
            view.attach(this);
        }        
    }
    
    /**
     * When the list ends up empty, cleanup runs. This also happens when the view was not in the
     * list and the list was already empty.
     */
    public final void removeAdView(AdView view) {
        if (view != null) {
            // remove from list
            if (adViews.contains(view))
                adViews.remove(view);
            
            // clear some other objects
            if (adViews.size() == 0)
                cleanup();
        }
    }

    /**
     * Deletes every file in the cache folder whose absolute path is not a value in localImgPaths.
     * This removes files whose entries were dropped as expired or were never recorded.
     */
    private void deleteUnusedFiles() {
        File folder = new File(AdConfig.imgCachePath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                if (localImgPaths.containsValue(file.getAbsolutePath()))
                    continue;
                else
                    file.delete();
            }
        }
    }
    
    /**
     * Rebuilds localImgPaths from the index file, one "url|||path" line per entry. For example,
     * "u|||/c/a.tmp" gives url "u" and path "/c/a.tmp". An entry is kept only if its file exists
     * and AdUtils.isExpired rejects its name. If the index cannot be opened, the map is left as it
     * was, because clear comes after the read.
     */
    private void loadLocalBannerImgList() {
        logger.debug("loadLocalBannerImgList");

        FileInputStream fis = null;
        InputStreamReader isr = null;

        try {
            // read information
            char[] buffer = new char[(int) context.getFileStreamPath("ixrilixBNImgs.fc").length()];
            fis = context.openFileInput("ixrilixBNImgs.fc");
            isr = new InputStreamReader(fis);
            isr.read(buffer);
            String content = new String(buffer);
            localImgPaths.clear();            
                        
            // split lines and set to contents
            String split = "|||";
            // String.split drops trailing empty strings, so the final "\n" written by
            // saveLocalBannerImgList does not produce an empty item.
            String[] items = content.split("\n");
            for (String item : items) {
                int index = item.indexOf(split);
                String url = item.substring(0, index);                
                String path = item.substring(index + split.length());
                File f = new File(path);
                if (f.exists() && !AdUtils.isExpired(f.getName()))
                    localImgPaths.put(url, path);
            }
        } catch (Exception e) {
            logger.debug(AdUtils.concat("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }                
                // Runs in finally, so the cache folder is pruned against the current map even when
                // reading the index failed.
                deleteUnusedFiles();
            } catch (IOException e) {
                logger.debug(AdUtils.concat("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
            }
        }
    }
    
    /**
     * Rewrites the whole index from the map (MODE_PRIVATE replaces the previous file), one line
     * per entry in HashMap iteration order. Errors are only logged, so a failed save still leaves
     * the in-memory map usable for this run.
     */
    private void saveLocalBannerImgList() {
        logger.debug("saveLocalBannerImgList");
        
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        try {
            // save information
            fos = context.openFileOutput("ixrilixBNImgs.fc",
                    Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            
            for (String key : (Set<String>) localImgPaths.keySet())
            {
                osw.write(key);
                osw.write("|||");
                osw.write((String)localImgPaths.get(key));
                osw.write("\n");
            }
            
            osw.flush();
        } catch (Exception e) {
            logger.debug(AdUtils.concat("Exceptions in saveLocalBannerImgList, err = ", e.toString()));
        } finally {
            try {
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }       
    }
	
	/**
	 * The buffer is emptied first, so repeated builds do not pile up device parameters from
	 * earlier requests.
	 */
	@Override
	protected final void buildRequestParams() {
		// build request params
		requestParams.setLength(0);
		requestParams.append(AdDeviceInfo.getDeviceParams());
	}
	
	/**
	 * Writes to the same file that loadCacheData reads, so the last saved response is what gets
	 * loaded back.
	 */
	@Override
	protected final void saveCacheData(String content) {
		saveToFile(content, "ixrilixFC.fc");
	}
	
	@Override
	protected final String loadCacheData() {
		return readFromFile("ixrilixFC.fc");
	}
	
	/**
	 * A click track moves to ESendThdClkTrack, and a button track moves to ESendBtnThdClkTrack.
	 * Each third-party state sends one URL taken from the end of its list per pass, then re-enters
	 * itself until the list is empty and the state stays EIdle. For example, [a, b, c] sends c, b
	 * and a over three passes, and the fourth pass sees size 0.
	 */
	@Override
	public final void runTrackTasks(AdPollThread thread) {
		while (!stopped && !thread.stopped) {
			String url = null;
			
			switch (trackState) {
				case ESendClkTrack:
					logger.debug("++ onSendClkTrack");
			        AdLog.log("开始发送点击消息-->1");								
					setTrackState(LoadState.EIdle);
		        	
		        	try {
                        // The track URL is the base URL, the event code, ",0,0,0" and the track
                        // params. Here the code is "1" for a click; the button branch uses "200"
                        // and the impression branch in runAdTasks uses "2".
                        url = AdUtils.concat(trackBaseUrl, "1", ",0,0,0", getTrackParams());
                        httpClient.sendTrack(url);
                        logger.debug(AdUtils.concat("send ClkTrack to ", url));
		        	} catch (Exception e) {
		        		String error = AdUtils.concat("Exceptions in onSendClkTrack, err = ", e.toString());
		        		logger.debug(error );
		                AdLog.log("发送点击消息异常");
		        		Log.e("AdSdkError", error);
		        	} finally {              
		                // Set in finally, so third-party click URLs are still sent even when this
		                // ad's own click track failed.
		                setTrackState(LoadState.ESendThdClkTrack);		        		
		                logger.debug("-- onSendClkTrack");
					    AdLog.log("结束发送点击消息");
		        	}
					
					break;
				case ESendThdClkTrack:
					setTrackState(LoadState.EIdle);
				{
					int size = thdClkTracks.size();
					logger.debug(AdUtils.concat("++ onSendThdClkTrack, Size of list is ", size));
					if (size > 0) {
						try {
							// The URL is removed before sendTrack runs, so a URL whose send throws
							// is dropped and not retried.
							url = (String) thdClkTracks.get(size - 1);
							thdClkTracks.removeLast();
							httpClient.sendTrack(url);
							logger.debug(AdUtils.concat("send ThdClkTrack to ", url));
					        AdLog.log("开始发送第三方点击消息");													
						} catch (Exception e) {
							String error = AdUtils.concat("Failed to onSendThdClkTrack, err = ", e.toString());
							logger.debug(error);
			        		Log.e("AdSdkError", error);
						} finally {
							setTrackState(LoadState.ESendThdClkTrack);
			                logger.debug("-- onSendThdClkTrack");
						    AdLog.log("结束发送第三方点击消息");
						}
					}
				}		
					break;
                case ESendBtnClkTrack:
                    logger.debug("++ onSendBtnClkTrack");                 
                    setTrackState(LoadState.EIdle);
                    
                    try {			    					    
                        url = AdUtils.concat(trackBaseUrl, "200", ",0,0,0", getTrackParams());
                        httpClient.sendTrack(url);
                        logger.debug(AdUtils.concat("send BtnClkTrack to ", url));
			            AdLog.log("开始发送ActionButton点击消息-->200");				        
                    } catch (Exception e) {
                        String error = AdUtils.concat("Exceptions in onSendBtnClkTrack, err = ", e.toString());
                        logger.debug(error);
                        Log.e("AdSdkError", error);
                    } finally {
                        // The button's third-party list is refilled from btnThdClkUrl in finally,
                        // before the state moves to draining it.
                        AdUtils.splitToList(btnThdClkUrl.toString(), btnThdClkTracks);	                    	
                        setTrackState(LoadState.ESendBtnThdClkTrack);
                        logger.debug("-- onSendBtnClkTrack");                
                        AdLog.log("结束发送ActionButton点击消息");                         
                    }
                    
                    break;
                case ESendBtnThdClkTrack:
                    setTrackState(LoadState.EIdle);
                {
                    int size = btnThdClkTracks.size();
                    logger.debug(AdUtils.concat("++ onSendBtnThdClkTrack, Size of list is ", size));
                    if (size > 0) {
                        try {
                            url = (String) btnThdClkTracks.get(size - 1);
                            btnThdClkTracks.removeLast();
                            httpClient.sendTrack(url);
                            logger.debug(AdUtils.concat("send btnthdclktrack to ", url));
                            AdLog.log("开始发送ActionButton第三方点击消息");				            
                        } catch (Exception e) {
                            String error = AdUtils.concat("Failed to onSendBtnThdClkTrack, err = ", e.toString());
                            logger.debug(error);
                            Log.e("AdSdkError", error);
                        } finally {
                            setTrackState(LoadState.ESendBtnThdClkTrack);
                            logger.debug("-- onSendBtnThdClkTrack");
                            AdLog.log("结束发送ActionButton第三方点击消息");                        
                        }
                    }
                }               
                    break;				
				default:
					break;
			}
			
			try {
				// The sleep stops the loop from spinning while idle. An interruption is ignored,
				// and both stop flags are checked again on the next pass.
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * One ad cycle runs EReceiveAd, then either message 1 directly (text or HTML5) or
	 * EGetImgMaterial (images). handleMessage then sets ESendImpTrack, ESendThdImpTrack drains its
	 * list, message 3 sets ERefreshAd, and the timed sleep there returns to EReceiveAd.
	 */
	@Override
	public final void runAdTasks(AdUpdateThread thread) {
		while (!stopped && !thread.stopped) {		
			InputStream in = null;
			
			switch (adState) {
    			case EReceiveAd:
    			    AdLog.log("Time: " + AdLog.currentTime());
    			    AdLog.log("开始 banner onReceiveAd");
                    // When disabled or hidden, adState is left at EReceiveAd, so the check repeats
                    // every 50 ms until the slot can request again.
                    if (enabled && !hidden) {        			    
            			logger.debug("++ onReceiveAd");
            			setAdState(AdState.EIdle);
    
            			try {
            				// If buildCustomAdserverUrl returns null, no request is made and
            				// parseResponse is called with a null stream.
            				if (AdDeviceInfo.hasCustomServer()) {
            					String adserver = buildCustomAdserverUrl();
            					if (adserver != null) {
                		                AdLog.log("请求地址-->" + AdConfig.customServerUrl);
                		                logger.debug(AdUtils.concat("AdserverUrl:", adserver));                                    
                		                requestParams.toString();
            						in = httpClient.post(AdConfig.customServerUrl, adserver);
            					}
            				} else {		        			    
            				    AdLog.log("请求地址-->http://adserver.example/a.htm");
            					String adserver = buildFallbackRequest();
            					logger.debug(AdUtils.concat("AdserverUrl:", adserver));                                    
            					requestParams.toString();
            					in = httpClient.post("http://adserver.example/a.htm", adserver);
            				}
            				
            				// parser xml                                                            
            				parseResponse(in);
            				
            				// check refresh time
            				if (!AdDeviceInfo.fixedRefresh)
            					try {
            						AdDeviceInfo.refreshTime = Integer.valueOf(refreshInterval.toString());
            					} catch (NumberFormatException e1) {
            						AdDeviceInfo.refreshTime = AdDeviceInfo.defaultRefreshTime;
            					}
            	            
            	            AdLog.log("刷新时间为-->" + AdDeviceInfo.refreshTime);
    
            	            // dispatch by ad model
            				if (AdModel.EAdTXT == adModel) {
            					sendMessage(1, textContent.toString());
            				} else if (AdModel.EAdJPG == adModel || AdModel.EAdPNG == adModel || AdModel.EAdGIF == adModel) {
            	                // load local banner img list
            	                loadLocalBannerImgList();               					
            					// Image models send no message yet. The cache index is loaded
            					// first, so the getImgMaterial run on the next tick can find an
            					// already-downloaded file.
            					setAdState(AdState.EGetImgMaterial);
            				} else if (AdModel.EAdHTML5 == adModel || AdModel.EAdIHTML5 == adModel) {
            					sendMessage(1, imgUrl.toString());
            				} else {
            				    // An unknown model is thrown so that the catch below sends message
            				    // 2 and the error path schedules a refresh.
            				    throw new XmlPullParserException("Invalidate mAdModel，可能因为不在广告定向区域，所以Banner广告位上现在没有可供展示的广告");	
            				}
            				
            				// prepare third party track lists
            				AdUtils.splitToList(thdClkUrl.toString(), thdClkTracks);
            				AdUtils.splitToList(thdImpUrl.toString(), thdImpTracks);
            				AdUtils.splitToList(btnThdClkUrl.toString(), btnThdClkTracks);						
            			} catch (Exception e) {
                            String error = AdUtils.concat("Exceptions in onReceiveAd, err = ", e.toString());
                            sendMessage(2, error);
                            logger.debug(error);
                            Log.e("AdSdkError", error);
                            
                            AdLog.log("异常 onReceiveAd------------------>");
            			} finally {
            				httpClient.closeStream(in);
            				logger.debug("-- onReceiveAd");
            				AdLog.log("结束 banner onReceiveAd");
            			}
                    }
    
    				break;
    			case EGetImgMaterial:
    				getImgMaterial();    				
                    break;                
    			// The state is not set to EIdle first, but finally always moves to
    			// ESendThdImpTrack, so this branch runs once per impression.
    			case ESendImpTrack:
    				logger.debug("++ onSendImpTrack");
			        AdLog.log("开始发送印象数给AdServer-->2");								    				
    				    				
    				try {
    					String url = AdUtils.concat(trackBaseUrl.toString(), "2", ",0,0,0", getTrackParams());
    					
    					httpClient.sendTrack(url);
    					logger.debug(AdUtils.concat("send ImpTrack to ", url));
    				} catch (Exception e) {
    					String error = AdUtils.concat("Exceptions in onSendImpTrack, err = ", e.toString());
    					logger.debug(error);
                        Log.e("AdSdkError", error);
    				} finally {
    	                setAdState(AdState.ESendThdImpTrack);	
    	                logger.debug("-- onSendImpTrack");
    				    AdLog.log("结束发送印象数给AdServer");
    				}
    
    				break;
    			case ESendThdImpTrack:
    				setAdState(AdState.EIdle);
    			{		    			
					int size = thdImpTracks.size();
					logger.debug(AdUtils.concat("++ onSendThdImpTrack, Size of list is ", size));
					if (size > 0) {
						try {
							String url = (String) thdImpTracks.get(size - 1);
							thdImpTracks.removeLast();
							httpClient.sendTrack(url);
							logger.debug(AdUtils.concat("send ThdImpTrack to ", url));
					        AdLog.log("开始发送第三方印象数");																					
						} catch (Exception e) {
							String error = AdUtils.concat("Failed to onSendThdImpTrack, err = ", e.toString());
							logger.debug(error);
			        		Log.e("AdSdkError", error);
					        AdLog.log("异常 发送第三方印象数");
						} finally {
	    	                setAdState(AdState.ESendThdImpTrack);
	    				    AdLog.log("结束发送第三方印象数");							
						}
					} else {
    					// Once the list is empty, a refresh is requested through message 3, unless
    					// refreshTime equals noRefreshTime. In that case the state stays EIdle and
    					// the cycle stops here.
    					if (AdDeviceInfo.refreshTime != AdDeviceInfo.noRefreshTime)
    						sendMessage(3, "RefreshAd");                					
					}
    				
                    logger.debug("-- onSendThdImpTrack");	
    			}
    					
    				break;
    			case ERefreshAd:
    			    logger.debug("++ onRefreshAd");
    			    // 30 is the starting value before refreshTime is read. An interval below
    			    // minRefreshTime is replaced by defaultRefreshTime; for example, 60 sleeps
    			    // 60000 ms.
    			    int delaySeconds = 30;
    			    AdLog.log("开始准备刷新banner");
    			    
    			    try {
    			        delaySeconds = AdDeviceInfo.refreshTime;
                        AdLog.log("刷新等待 " + delaySeconds + "秒");    			        			        
                        if (delaySeconds < AdDeviceInfo.minRefreshTime)
                            delaySeconds = AdDeviceInfo.defaultRefreshTime;
                        Thread.sleep(delaySeconds * 1000);
    			    } catch (Exception e) {
    			    } finally {
                        // Set in finally, so the next request still starts when the sleep is
                        // interrupted.
                        setAdState(AdState.EReceiveAd);
                        logger.debug(AdUtils.concat("-- onRefreshAd, delay = ", delaySeconds));
                        AdLog.log("结束准备刷新banner"); 
    			    }    			        
    			    
    			    break;
				default:
					break;
			}
			
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}
		
	/**
	 * The action button's position and size arrive as percentages of the image. They are mapped
	 * onto the view, assuming the image is scaled to fit and centered. A touch inside the mapped
	 * rectangle starts button tracking and the button action; any other touch, or an ad with no
	 * actionType, goes to onClick.
	 */
	public final void onAdViewTouch(AdView view, MotionEvent event) {
		// check if mouse click on the action button
	    float x = event.getX();
	    float y = event.getY();	    
	    
		try {
		    if (actionType.length() > 0) {
                // Converts a percentage string to a fraction; for example, "25" becomes 0.25.
                float x0 = Float.valueOf(btnLeft.toString()) / 100.0f;
                float y0 = Float.valueOf(btnTop.toString()) / 100.0f;
                float xRange = Float.valueOf(btnWidth.toString()) / 100.0f;
                float yRange = Float.valueOf(btnHeight.toString()) / 100.0f;
                
                Rect rect = null;
                boolean inAction = false;

                // calculate position
                if (view.getWidth() != 0 && view.getHeight() != 0 && imgWidth != 0 && imgHeight != 0) {                   
                    int w = 0;
                    int h = 0;
                    int left = 0;
                    int right = 0;
                    double viewRateWH = view.getWidth() * 1.0 / view.getHeight();
                    double imgRateWH = imgWidth * 1.0 / imgHeight;
                    
                    // If the view is wider than the image, the image fills the height and the
                    // horizontal offset is stored in right. Otherwise it fills the width and the
                    // vertical offset is stored in left. For example, a 480x80 view (ratio 6.0)
                    // and a 320x80 image (ratio 4.0) give h=80, w=320 and right=80.
                    if (viewRateWH > imgRateWH) {
                        // ---------------|           |----------------------
                        //                   imgWidth      
                        //               |--------------|
                        //               |     imgHeight|
                        //               |              |
                        //               |__viewWidth___|
                        // ----------------------------------------------
                        h = view.getHeight();
                        w = (int) Math.round((1.0 * h / imgHeight) * imgWidth);
                        right = (int) Math.round((1.0 * (view.getWidth() - w) / 2));
                    } else {
                        // |---------------------------          
                        //               imgWidth
                        //       |-----------------------|
                        //       |  imgHeight            
                        //       |-----------------------|
                        //          viewWidth
                        // ---------------------------------
                        w = view.getWidth();
                        h = (int) Math.round((1.0 * w / imgWidth) * imgHeight);
                        right = 0;
                        left = (int) Math.round((1.0 * (view.getHeight() - h) / 2));
                    }

                    // absulate button position
                    x0 = right + Math.round(x0 * w);
                    y0 = left + Math.round(y0 * h);
                    xRange = Math.round(xRange * w);
                    yRange = Math.round(yRange * h);  
                    rect = new Rect((int)x0, (int)y0, (int)(x0 + xRange), (int)(y0 + yRange));
                } else {
                    // An empty rectangle contains no point, so while any size is still unknown
                    // every touch falls through to onClick.
                    rect = new Rect(0, 0, 0, 0);
                }

                // check inner
                inAction = rect.contains((int)x, (int)y);

                // do the action
                if (inAction) {
                    // The button track state is set before the action runs, so the track thread
                    // sends the button click even if the action throws.
                    setTrackState(LoadState.ESendBtnClkTrack);
                    
                    // The actionType is matched ignoring case against "down", "sms" and "call".
                    // Any other value only sends the button track.
                    if (actionType.toString().equalsIgnoreCase("down")) {
                        logger.debug(AdUtils.concat("++ open ", browserUrl, " with browser"));
                        IntentLauncher.getInstance().openBrowser(browserUrl.toString());
                        logger.debug("-- open browser");
                    } else if (actionType.toString().equalsIgnoreCase("sms")) {
                        boolean shouldMakeSMS;
                        
                        try {
                            AdUtils.concat("SMS:", smsBody, " To:", smsNumber);
                            shouldMakeSMS = logListener.allowSms();
                        } catch (Exception e) {
                            logger.debug(e.toString());
                            shouldMakeSMS = false;
                        }
                        
                        if (shouldMakeSMS) {
                            logger.debug(AdUtils.concat("++ send sms to number ", smsNumber));
                        }
                        IntentLauncher.getInstance().sendSms(smsNumber.toString(), smsBody.toString());
                        logger.debug("-- send sms");
                    } else if (actionType.toString().equalsIgnoreCase("call")) {
                        logger.debug(AdUtils.concat("++ make call to number ", callNumber));
                        IntentLauncher.getInstance().makeCall(callNumber.toString());
                        logger.debug("-- make call");
                    }
                } else {
                    // do the click action
                    onClick();
                }
		    } else {
		        // do the click action
                onClick();		        
		    }
		} catch (Exception e) {
			// A bad number in any button field, such as an empty btnLeft, throws here. It is only
			// logged, so neither the button action nor onClick runs.
			String error = AdUtils.concat("Failed to AdView.onTouchEvent, err = ", e.toString());
			logger.debug(error);
		}		
	}

    /**
     * Code 1 displays the ad, 2 handles a failure and 3 requests a refresh. After a message is
     * handled, any other queued message with the same code is removed, and true is always
     * returned.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // callback
        if (msg != null) {
            switch (msg.what) {
                case 1:
                    if (logListener != null) {
                        for (Object obj : adViews) {
                            if (displayed)
                                try {
                                    AdLogger listener = logListener;
                                } catch (Exception e) {
                                    logger.debug(e.toString());
                                }
                            else 
                                try {
                                    AdLogger listener = logListener;
                                } catch (Exception e) {
                                    logger.debug(e.toString());
                                }
                        }
                    }		                
        
                    // set displayed flag to true
                    
                    AdLog.log("开始展示广告 mAdModel->" + adModel);
                    logger.debug(AdUtils.concat("++ onDisplayAd, mAdModel = ", adModel));
                    
                    // Set before the view check, so it is true even when no view is attached.
                    displayed = true;                
                    
                    // check dispaying
                    if (adViews == null || adViews.size() == 0) {
                        // With no views, impression tracking is skipped and the cycle goes
                        // straight to a refresh.
                        logger.debug(AdUtils.concat("Failed to DisplayAd, err = ", 
                              "no AdView is visible"));
                        
                        impTracked = false;
                        setAdState(AdState.ERefreshAd);
                    } else {
                        // display the Advertisement
                        for (Object o : adViews) {
                            AdView adView = (AdView)o;
                            
                            try {
                                if (AdModel.EAdTXT == adModel) {
                                    // The branch follows adModel, and msg.obj has the type
                                    // getImgMaterial sent for it: a Bitmap for JPG and PNG, a
                                    // GifImage for GIF.
                                    adView.showText(textContent.toString());
                                } else if (AdModel.EAdJPG == adModel) {
                                    adView.showImage((Bitmap) msg.obj);
                                } else if (AdModel.EAdPNG == adModel) {
                                    adView.showImage((Bitmap) msg.obj);
                                } else if (AdModel.EAdGIF == adModel) {
                                    adView.showGif((GifImage)msg.obj);
                                } else if (AdModel.EAdHTML5 == adModel) {
                                    adView.showHtml5(imgUrl.toString());
                                } else if (AdModel.EAdIHTML5 == adModel) {
                                    adView.showInteractiveHtml5(imgUrl.toString());
                                }                                    
                            } catch (Exception e) {						
                                String error = AdUtils.concat("Failed to DisplayAd, err = ", e.toString());
                                Log.e("AdSdkError", error);
                                
                                AdLog.log("异常  onDisplayAd---------------->");
                            }
                        }        
                        
                        // HTML5 models do not move on to impression tracking here; onAdDisplayed
                        // makes that same transition for them.
                        if (AdModel.EAdHTML5 != adModel && AdModel.EAdIHTML5 != adModel) {
                            impTracked = true;
                            setAdState(AdState.ESendImpTrack);
                            logger.debug("-- onDisplayAd");
                        }
        
                        AdLog.log("结束展示图片 mAdModel->" + adModel);			            
                    }
                    break;
                case 2:                
                    // invoke errors
                    if (logListener != null) {
                        for (Object obj : adViews) {
                            if (displayed)
                                try {
                                    AdLogger listener = logListener;
                                } catch (Exception e) {
                                    logger.debug(e.toString());
                                }
                            else 
                                try {
                                    AdLogger listener = logListener;
                                } catch (Exception e) {
                                    logger.debug(e.toString());
                                }
                        }
                    }
        
                    // check the refresh state
                    impTracked = false;
                    
                    // The refresh interval is re-read the same way as in EReceiveAd, from whatever
                    // refreshInterval holds when the error arrives.
                    if (!AdDeviceInfo.fixedRefresh) {
                        try {
                            AdDeviceInfo.refreshTime = Integer.valueOf(refreshInterval.toString());
                        } catch (NumberFormatException e) {
                            AdDeviceInfo.refreshTime = AdDeviceInfo.defaultRefreshTime;
                        }
                    }
        
                    // With noRefreshTime the state is not changed, so the ad cycle stops after a
                    // failure.
                    if (AdDeviceInfo.refreshTime != AdDeviceInfo.noRefreshTime)
                        setAdState(AdState.ERefreshAd);				
                    break;
                case 3:
                    setAdState(AdState.ERefreshAd);
                    break;
            }
        }
        
        // remove message
        if (msg != null)
            handler.removeMessages(msg.what);
            
        return true;
    }	

	/**
	 * Does nothing when clickUrl is empty. Otherwise it opens the browser, refills the third-party
	 * click list and sets ESendClkTrack, so runTrackTasks sends the click and then each
	 * third-party URL.
	 */
	@Override
	public final void onClick() {
		AdLog.log("开始点击 onClick");
	    logger.debug("++ onClick");
	    
		if (clickUrl.length() > 0) {
			logger.debug(AdUtils.concat("++ open ", clickUrl, " with browser"));
			IntentLauncher.getInstance().openBrowser(clickUrl.toString());
			logger.debug("-- open browser");

			AdUtils.splitToList(thdClkUrl.toString(), thdClkTracks);
			setTrackState(LoadState.ESendClkTrack);
			
			logger.debug("-- onClick");
			AdLog.log("结束点击 onClick");
		}
	}
	
	@Override
	public final void onAdDisplayed() {
	    // Marks the impression and starts impression tracking. handleMessage does the same for
	    // models other than HTML5.
	    impTracked = true;
	    setAdState(AdState.ESendImpTrack);
        logger.debug("-- onDisplayAd");	    
	}
	
	/**
	 * Sets hidden only when no attached view is VISIBLE; with an empty list the count is 0, so
	 * hidden becomes true. It never clears hidden; only markVisible does.
	 */
	public final void checkVisibility() {
       int valibleCount = 0;
       
       for (int i = 0; i < adViews.size(); i++)
           if (((AdView)adViews.get(i)).getVisibility() == View.VISIBLE)
           		valibleCount++;

       if (valibleCount <= 0) {
           hidden = true;
       }
	}
	
	public final void markVisible() {
         hidden = false;
	}
}
