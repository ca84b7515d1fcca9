package com.ralvatra.sdk.managers.adcache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvatra.sdk.AGUtility;
import com.ralvatra.sdk.model.AGHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Retrieves the json metadata from an ad and save it into the database
 * Then, the files needed by each ad are downloaded
 * 
 *
 */
public class CacheAdRunnable implements Runnable {
	private String url;
	private Context context;
	private AGAdCacheDbHelper dbHelper;
	private AGAdCacheEventListener listener;
	
	
	public CacheAdRunnable(String url, Context context, AGAdCacheDbHelper dbHelper, AGAdCacheEventListener listener){
		this.url = url;
		this.context = context;
		this.dbHelper = dbHelper;
		this.listener = listener;
	}
	
	private AGAdCacheEventListener getListener(){
		if (listener != null) {
			return listener;
		} else {
			// when no listener is set
			return new AGAdCacheEventListener(){};
		}
	}
	
	private void onError(final String url, final AGAdCacheError error){
		// Posted to the main looper so listeners can touch UI. The listener is resolved at
		// delivery time, not when the error occurs.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				getListener().onError(url, error);
			}
		});
	}
	
	private void onAdCached(final String url){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				getListener().onAdCached(url);
			}
		});
	}
	

	
	public void run(){
		try {
			String json = null;
            JSONObject jsonDict = null;
			
			if (this.url == null){
				throw AGAdCacheException.adUrlMissing();
			}
			
			// Load json metadata from DB
			json = this.loadMetadataFromDB(this.url);
			
			// If not present, request json metadata and save it into the DB
			if (json == null){
				json = this.requestMetadata(this.url);
				
				// An empty response is not stored, so the next attempt requests the metadata
				// again.
				if (json != null && json.length() > 0){
					dbHelper.insertAd(this.url, json);
				}
			}
			
			if (json == null || json.length() == 0){
				throw AGAdCacheException.requestMetadataError();
			}

            jsonDict = AGUtility.parseJson(json);

            // A parse result of null and an empty object are both treated as missing metadata.
            if (jsonDict == null || jsonDict.length() == 0){
				throw AGAdCacheException.metadataMissing();
			}

			
			// Save ad files into cache folder, if they don't exist yet
			saveFiles(jsonDict);
			
			// If no errors happened, set the ad as complete
			dbHelper.updateSetAdComplete(this.url, 1);
			
			// notify listener
			this.onAdCached(this.url);
				
		} catch (AGAdCacheException adCacheException) {
			this.onError(this.url, adCacheException.getError());
		} catch (Exception e){
			this.onError(this.url, AGAdCacheError.unspecifiedError);
		}
	}
	
	/**
	 * Gets the json metadata from local DB for the given ad
	 * 
	 * @param url the tinyad url
	 * @return String the json metadata from the db
	 */
	private String loadMetadataFromDB(String url) {
		String result = null;
        JSONObject ad = dbHelper.selectAd(url);

        if (ad != null && ad.optString("json") != null){
            result = ad.optString("json");
        }

		return result;
	}
	
	/**
	 * Requests remote json metada with the http protocol
	 * 
	 * @param url the ad url
	 * @return String json metadata as String 
	 * @throws AGAdCacheException
	 */
	private String requestMetadata(String url) throws AGAdCacheException{
		if (url == null){
			throw AGAdCacheException.adUrlMissing();
		}
		
		// A new client per request. Its connection manager is shut down in finally on every path.
		AGHttpClient httpClient = new AGHttpClient(null);
		String result = null;

		try {
			HttpResponse httpResponse = httpClient.request(url);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			// Only 2xx is accepted here.
			if (statusCode < 200 || statusCode > 299){
				throw AGAdCacheException.httpStatusCodeError();
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			httpResponse.getEntity().writeTo(stream);
			stream.close();
			
			// Decoded with the platform default charset.
			result = stream.toString();
		} catch (ClientProtocolException e) {
			throw AGAdCacheException.httpProtocolError();
		} catch (IOException e) {
			throw AGAdCacheException.ioError();
		} catch (AGAdCacheException adCacheException){
			// Rethrown as is, so the status error is not remapped by the generic catch below.
			throw adCacheException;
		} catch (Exception e){
			throw AGAdCacheException.requestMetadataError();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		if (result == null){
			throw AGAdCacheException.requestMetadataError();
		}
		
		return result;
	}



	/**
	 * Saves files from the json metadata
	 *
	 * @param jsonDict the parsed json metadata
	 * @throws AGAdCacheException
	 */
	private void saveFiles(JSONObject jsonDict) throws AGAdCacheException{
		if (jsonDict == null){
			throw AGAdCacheException.metadataMissing();
		}
		
		if (this.context == null){
			throw AGAdCacheException.contextMissing();
		}
		
		if (this.url == null){
			throw AGAdCacheException.adUrlMissing();
		}
		
		
		JSONObject files = AGUtility.getFileUrlsFromJsonDict(jsonDict);
        if (files != null && files.length() != 0) {
            Iterator<String> filesIterator = files.keys();

            while (filesIterator.hasNext()) {
                String fileName = filesIterator.next();
                // The key is used to build the download url, and the value determines the local
                // path.
                String fileSrc = files.optString(fileName);

                // Check if file exists
                String localFilePath = AGUtility.getAgCachedAdLocalFilePath(this.context, this.url, fileSrc);
                File file = new File(localFilePath);

                // An existing file counts as cached and is not downloaded again.
                if (!file.exists()) {
                    // Do request
                    AGHttpClient httpClient = new AGHttpClient(null);

                    try {
                        // The file url is different than the source
                        String fileUrl = AGUtility.generateAdFileUrl(jsonDict, fileName, this.context);

                        HttpResponse httpResponse = httpClient.request(fileUrl);
                        int statusCode = httpResponse.getStatusLine().getStatusCode();

                        // Integer division accepts 200 to 399: 204/200 = 1 and 399/200 = 1, while
                        // 199/200 = 0 and 404/200 = 2.
                        if (statusCode / 200 != 1) {
                            throw AGAdCacheException.httpStatusCodeError();
                        }

                        byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());

                        // An empty body is a failure and no file is created.
                        if (bytes == null || bytes.length == 0) {
                            throw AGAdCacheException.requestFileError();
                        }

                        AGUtility.createFileWithBytes(file, bytes);

                    } catch (ClientProtocolException e) {
                        // The first failed file aborts the loop, so the remaining files are not
                        // fetched.
                        throw AGAdCacheException.httpProtocolError();
                    } catch (IOException e) {
                        throw AGAdCacheException.ioError();
                    } catch (AGAdCacheException adCacheException) {
                        throw adCacheException;
                    } catch (Exception e) {
                        throw AGAdCacheException.requestFileError();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }

	}
}
