package com.ralvatra.sdk.managers.bundle;

import android.content.Context;
import android.util.Log;

import com.ralvatra.sdk.AGCacheManager;
import com.ralvatra.sdk.AGUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main responsibility of AGBundleManager is to provide an interface between a bundle 
 * (or previewBundle) that is received from the server and the {@link AGBundleDbHelper}, 
 * and to look up the appropriate ad to display for a given spot and edition.
 * The bundle is in the form of a zip file. 
 */
public class AGBundleManager {    
    private final static String LOG_TAG = "AGBundleManager"; 

    private AGBundleDbHelper dbHelper;

    private Context applicationContext;

    private String agDirPath;
    public String agWebRootDirPath;
    private String agTmpPath;

    /** 
     * constructor: creates file system structure (if not yet existing) and initializes instance of {@link AGBundleDbHelper} 
     */
    public AGBundleManager(Context applicationContext) {
	this.applicationContext = applicationContext;

	String extFilesDirString = AGUtility.getExtFilesPath(this.applicationContext);
	// If this early return runs, the paths and dbHelper stay null for the life of the instance.
	if(extFilesDirString == null) {
	    Log.e(LOG_TAG, "ERROR: Cannot initialize AGBundleManager: extFilseDirString is null");
	    return;
	}

	this.agDirPath = new StringBuilder(extFilesDirString).append(File.separator).append("RalvaTraAds").toString();
	this.agWebRootDirPath = new StringBuilder(this.agDirPath).append(File.separator).append("RalvaTraWebRoot").toString();
	// The temp folder is a sibling of RalvaTraAds, so flushAllAds does not delete it.
	this.agTmpPath = new StringBuilder(extFilesDirString).append(File.separator).append("RalvaTraTmp").toString();

	(new File(agDirPath)).mkdirs();

	this.dbHelper = AGBundleDbHelper.init(this.applicationContext);
    }


    /** 
     *    asynchronous routine for {@link #flushAllAds}.
     */
    public void flushAllAdsAsync() {
	// Each async call starts its own thread. The flush waits for a bundle being processed, as
	// processing and flushes share the manager's lock.
	Thread t = new Thread(new Runnable() { public void run() {AGBundleManager.this.flushAllAds();}});
	t.start();
    }


    /** 
     *    Drop database and all files
     */
    public synchronized void flushAllAds() {
	if(this.applicationContext == null) {
	    Log.e(LOG_TAG, "ERROR: cannot flushAllAds: context is null");
	    return;
	}

	try {
	    File adsDir = new File(this.agDirPath);
	    AGUtility.deleteFolder(adsDir);
	    this.applicationContext.deleteDatabase("RalvaTraDB");
	    // The helper is re-created after the database file is deleted, so later calls use a fresh
	    // empty database.
	    this.dbHelper = AGBundleDbHelper.init(this.applicationContext);
	} catch (Exception e) {
	    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
	}
    }


    /**
     *    asynchronous routine for {@link #flushAdsForEditionName}.
     */
    public void flushAdsForEditionNameAsync(String editionName) {
	final class FlushAdsForEditionNameRunnable implements Runnable {
	    String editionName;

	    FlushAdsForEditionNameRunnable(String editionName) {
		this.editionName = editionName;
	    }

	    public void run() {
		flushAdsForEditionName(this.editionName);
	    }
	}

	new Thread(new FlushAdsForEditionNameRunnable(editionName)).start();
    }


    /** 
     *    Drop from the database and files corresponding to the given edition name ("section_level_1")
     */
    public synchronized void flushAdsForEditionName(String editionName) {
	try {
	    String bundleSectionLevel1 = editionName;
	    // delete edition first, then delete ad units
	    this.dbHelper.deleteEdition(bundleSectionLevel1);	    

	    // Ids are read before deleteAdUnits, which removes the rows this list comes from. The
	    // edition is deleted first, as noted above, and files are removed only for ids that
	    // adUnitExists then reports as absent.
	    List<Integer> adUnitIds = this.dbHelper.selectAdUnitIds(bundleSectionLevel1);

	    for(Integer adUnitId : adUnitIds) {
		if(!this.dbHelper.adUnitExists(bundleSectionLevel1, String.valueOf(adUnitId))) {
		    String adunitFilesDir = new StringBuilder(this.agWebRootDirPath).append(File.separator).append("Ads").append(File.separator).append(adUnitId).toString();
		    File adunitFilesDirFile = new File(adunitFilesDir);
		    AGUtility.deleteFolder(adunitFilesDirFile);
		}
	    }

	    this.dbHelper.deleteAdUnits(bundleSectionLevel1);
	} catch (Exception e) {
	    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
	}
    }


    /** 
     *    asynchronous routine for {@link #processAdsBundle}.
     */
    public void processAdsBundleAsync(InputStream inputStream, String editionName) {
	final class ProcessAdsBundleRunnable implements Runnable {
	    InputStream inputStream;
	    String editionName;

	    ProcessAdsBundleRunnable(InputStream inputStream, String editionName) {
		this.inputStream = inputStream;
		this.editionName = editionName;
	    }

	    public void run() {
		AGBundleManager.this.processAdsBundle(this.inputStream, this.editionName);
	    }
	}

	// The stream is read on the background thread, so the caller must leave it open.
	Thread t = new Thread(new ProcessAdsBundleRunnable(inputStream, editionName));
	t.start();
    }


    /** 
     * Unpack, process and move files from the previewBundle and insert/update the database.
     */
    public synchronized boolean processAdsPreviewBundle(InputStream inputStream) {
	try {
	    // The preview wipes every stored ad and the database before unpacking, so afterwards only
	    // the preview ad unit exists.
	    this.flushAllAds();

	    File tmpBundleSubfolder = unpackBundle(inputStream);
	    if (tmpBundleSubfolder == null)
		return false;

	    File ralvatraBundleJsonFile = getBundleJsonFile(tmpBundleSubfolder);
	    if (ralvatraBundleJsonFile == null)
		return false;

	    String ralvatraBundleJsonString = AGUtility.readTextFile(ralvatraBundleJsonFile);
	    JSONObject jsonDict = AGUtility.parseJson(ralvatraBundleJsonString);

	    // fake the env
	    String fakeEnvString = "{\"env\" : {\"assets\" : {\"https\" : {\"bucket\" : \"\",\"hostname\" : \"delivery.example:80\"},\"http\" : {\"bucket\" : \"\",\"hostname\" : \"delivery.example:80\"}},\"name\" : \"PREVIEW\",\"delivery\" : {\"https\" : {\"hostname\" : \"delivery.example:80\"},\"http\" : {\"hostname\" : \"delivery.example:80\"}}}}";
	    // The bundle's env is replaced with a fixed PREVIEW env before storage.
	    // selectPreviewBundleAdJson later reads env back from this stored json.
	    jsonDict.put("env", (AGUtility.parseJson(fakeEnvString).optJSONObject("env")));

	    this.dbHelper.insertAdUnitPreview(jsonDict);

	    JSONObject adUnitFiles = jsonDict.optJSONObject("files");// dict for key "files"
	    String adUnitId = jsonDict.optString("adunit_id"); // value of key "adunit_id"

	    String adunitFilesDir = new StringBuilder(this.agWebRootDirPath).append(File.separator).append("Ads").append(File.separator).append(adUnitId).toString();
	    moveAdUnitFiles(adUnitFiles, tmpBundleSubfolder.toString(), adunitFilesDir);

	    // cleanup
	    File tmpDir = new File(this.agTmpPath);
	    AGUtility.deleteFolder(tmpDir);
	} catch (Exception e) {
	    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
	    return false;
	}

	return true;
    }


    /** 
     * Unpack, process and move files from the bundle and insert/update the database.
     */
    public synchronized boolean processAdsBundle(InputStream inputStream, String editionName) {
	try {
	    File tmpBundleSubfolder = unpackBundle(inputStream);
	    if (tmpBundleSubfolder == null)
		return false;

	    File ralvatraBundleJsonFile = getBundleJsonFile(tmpBundleSubfolder);
	    if (ralvatraBundleJsonFile == null)
		return false;

	    String ralvatraBundleJsonString = AGUtility.readTextFile(ralvatraBundleJsonFile);
	    JSONObject jsonDict = AGUtility.parseJson(ralvatraBundleJsonString);

	    String bundleSectionLevel1 = null, downloadTracker = null;
	    JSONObject envDict = null, spotsDict = null, bookingsDict = null, placementsDict = null, adUnitsDict = null;

	    try {
		bundleSectionLevel1 = jsonDict.getString("section_level_1");
		downloadTracker = jsonDict.getString("download_tracker");
		envDict = jsonDict.optJSONObject("env");// dict for key "env"
		spotsDict = jsonDict.optJSONObject("spots");// dict for key "spots"
		bookingsDict = jsonDict.optJSONObject("bookings");// dict for key "bookings"
		placementsDict = jsonDict.optJSONObject("placements");// dict for key "placements"
		adUnitsDict = jsonDict.optJSONObject("ad_units");// dict for key "ad_units"
	    } catch (JSONException e) {
		Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
	    }

	    // If section_level_1 was missing, bundleSectionLevel1 stays null and the bundle is
	    // rejected here before anything is written.
	    if(!editionName.equals(bundleSectionLevel1)) {
		Log.e(LOG_TAG, "ERROR: this bundle is for different edition");
		return false;
	    }

	    this.dbHelper.insertEnv(envDict, bundleSectionLevel1);

	    if(spotsDict != null) {
		Iterator<?> spotsDictIterator = spotsDict.keys();
		while(spotsDictIterator.hasNext()) {
		    String spotId = (String)spotsDictIterator.next(); // value of keys under "spots"
		    JSONObject spotDict = spotsDict.optJSONObject(spotId);
		    if(spotDict != null) {
			// Each spot, placement and ad unit is deleted before insert, so reprocessing a bundle
			// replaces rows instead of adding duplicates.
			this.dbHelper.deleteSpot(spotId, bundleSectionLevel1);
			this.dbHelper.insertSpot(spotDict, bundleSectionLevel1);
			this.dbHelper.insertBookings(bookingsDict, spotDict, bundleSectionLevel1);
		    }
		}
	    }

	    if(placementsDict != null) {
		Iterator<?> placementsDictIterator = placementsDict.keys();
		while(placementsDictIterator.hasNext()) {
		    String placementId = (String)placementsDictIterator.next(); // value of keys under "placements"
		    JSONObject placementDict = placementsDict.optJSONObject(placementId);
		    if(placementDict != null) {
			this.dbHelper.deletePlacement(placementId, bundleSectionLevel1);
			this.dbHelper.insertPlacement(placementDict.optInt("id"), placementDict.optString("selection_mechanism"), bundleSectionLevel1);		    
			this.dbHelper.insertPlacementAdUnits(placementDict, bundleSectionLevel1);
		    }
		}
	    }

	    if(adUnitsDict != null) {
		Iterator<?> adUnitsDictIterator = adUnitsDict.keys();
		while(adUnitsDictIterator.hasNext()) {
		    String adUnitId = (String)adUnitsDictIterator.next(); // value of keys under "ad_units"
		    JSONObject adUnitDict = adUnitsDict.optJSONObject(adUnitId);
		    if(adUnitDict != null) {
			this.dbHelper.deleteAdUnit(adUnitId, bundleSectionLevel1);
			this.dbHelper.insertAdUnit(adUnitDict, envDict, bundleSectionLevel1);

			String adunitFilesDir = new StringBuilder(this.agWebRootDirPath).append(File.separator).append("Ads").append(File.separator).append(adUnitId).toString();
			JSONObject adUnitFiles = adUnitDict.optJSONObject("files");// dict for key "files"
			// Files move to Ads/<adUnitId>, the same folder that selectAdJson puts in the env
			// assets hostname.
			moveAdUnitFiles(adUnitFiles, tmpBundleSubfolder.toString(), adunitFilesDir);
		    }
		}
	    }

	    // cleanup
	    File tmpDir = new File(this.agTmpPath);
	    // Files not referenced in an ad unit's "files" are dropped with the temp directory.
	    AGUtility.deleteFolder(tmpDir);

	    // fire download tracker
	    String downloadTrackerFullUrl = AGUtility.generateAdBundleDownloadTrackerUrl(envDict, downloadTracker, this.applicationContext);
	    // The tracker is queued only after all database writes and moves finish. An exception
	    // earlier skips it.
	    AGCacheManager.getInstance().addUrlToQueue(downloadTrackerFullUrl);
	} catch (Exception e) {
	    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
	    return false;
	}

	return true;
    }


    /**
     * Selects the ad for a spot name/edition name combination from the database, with its placeholders filled out and its env pointing to the local asset files.
     */ 
    public JSONObject selectAdJson(String spotName, String editionName) {
	JSONObject adJson = null;

	if(spotName == null || editionName == null)
	    return null;

	try {
	    JSONObject jsonObject = this.dbHelper.selectAdJsonString(spotName, editionName);
	    if(jsonObject == null)
		return null;

	    // environment json
	    String envJsonString = this.dbHelper.selectEnvJsonString(editionName);

	    // ad unit markup with ID placeholders is in json column
	    String json = jsonObject.optString("json");
	    String sectionLevel1 = jsonObject.optString("section_level_1");
	    String sectionLevel2 = jsonObject.optString("section_level_2");
	    String sectionLevel3 = jsonObject.optString("section_level_3");
	    String sectionLevel4 = null;
	    String sectionLevel5 = null;

	    String positionId = jsonObject.optString("position_id");
	    String adSpotContainerId = jsonObject.optString("ad_spot_container_id");
	    String placementId = jsonObject.optString("placement_id");
	    String jsonSpotString = jsonObject.optString("json_spot");

	    if(jsonSpotString != null) {
		try {
		    JSONObject jsonSpot = new JSONObject(jsonSpotString);
		    // Section levels prefer the spot's urlsafe values. Levels 4 and 5 come only from the
		    // spot json.
		    if(jsonSpot.has("urlsafe_section_level_1"))
			sectionLevel1 = jsonSpot.optString("urlsafe_section_level_1");
		    if(jsonSpot.has("urlsafe_section_level_2"))
			sectionLevel2 = jsonSpot.optString("urlsafe_section_level_2");
		    if(jsonSpot.has("urlsafe_section_level_3"))
			sectionLevel3 = jsonSpot.optString("urlsafe_section_level_3");
		    if(jsonSpot.has("urlsafe_section_level_4"))
			sectionLevel4 = jsonSpot.optString("urlsafe_section_level_4");
		    if(jsonSpot.has("urlsafe_section_level_5"))
			sectionLevel5 = jsonSpot.optString("urlsafe_section_level_5");
		} catch (JSONException e) {
		    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
		}
	    }

	    // Empty strings stand in for levels 4 and 5 so replace always gets a non-null
	    // replacement.
	    if(sectionLevel4 == null)
		sectionLevel4 = "";		
	    if(sectionLevel5 == null)
		sectionLevel5 = "";		

	    if(json != null) {
		try {
		    json = json.replace("__POSITION_ID__", positionId);
		    json = json.replace("__AD_SPOT_CONTAINER_ID__", adSpotContainerId);
		    json = json.replace("__PLACEMENT_ID__", placementId);
		    json = json.replace("__SECTION_LEVEL_1__", sectionLevel1);
		    json = json.replace("__SECTION_LEVEL_2__", sectionLevel2);
		    json = json.replace("__SECTION_LEVEL_3__", sectionLevel3);
		    json = json.replace("__SECTION_LEVEL_4__", sectionLevel4);
		    json = json.replace("__SECTION_LEVEL_5__", sectionLevel5);
		    try {
			// Markup that is not valid JSON after substitution leaves adJson null, and the method
			// returns null.
			adJson = new JSONObject(json);
		    } catch(Exception ex) { }

		    // set local file path for assets
		    if(adJson != null) {
			JSONObject env = new JSONObject(envJsonString);
			// Assets are served from the local ad unit folder. Example: web root
			// "/e/RalvaTraAds/RalvaTraWebRoot" and adunit_id 42 give hostname
			// "/e/RalvaTraAds/RalvaTraWebRoot/Ads/42".
			env.put("assets", new JSONObject("{file:{hostname:\"" + this.agWebRootDirPath + "/Ads/" + adJson.optInt("adunit_id") + "\"}}"));
			adJson.put("env", env);
		    }
		} catch (JSONException e) {
		    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
		}
	    }

	} catch (Exception e) {
	    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
	}

	return adJson;
    }


    /** setup for preview mode. */
    public JSONObject selectPreviewBundleAdJson(String adUnitId) {
	JSONObject adJson = null;

	try {
	    String previewBundleAdJsonString = this.dbHelper.selectPreviewBundleAdJsonString(adUnitId);

	    if(previewBundleAdJsonString != null) {
		adJson = new JSONObject(previewBundleAdJsonString);
		if(adJson != null) {
		    // env is expected in the stored preview json because processAdsPreviewBundle puts it
		    // there before insert.
		    JSONObject env = adJson.optJSONObject("env");
		    env.put("assets", new JSONObject("{file:{hostname:\"" + this.agWebRootDirPath + "/Ads/" + adJson.optInt("adunit_id") + "\"}}"));
		    adJson.put("env", env);
		}
	    }
	} catch (JSONException e) {
	    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
	}

	return adJson;
    }


    // unpacks the bundle into the tmp dir and returns its first entry
    private synchronized File unpackBundle(InputStream inputStream) {
	File tmpBundleSubfolder = null;
	File tmpDir = new File(this.agTmpPath);
	// The temp directory is cleared first so leftovers from an earlier bundle are not taken as
	// this bundle's folder.
	AGUtility.deleteFolder(tmpDir);

	if (unpackZip(inputStream)) {
	    File[] tmpBundleSubfolders = tmpDir.listFiles(new FileFilter() {
		public boolean accept(File file) {
		    return true;
		}
	    });
	    // listFiles gives no fixed order. The bundle is expected to hold a single top-level folder
	    // that contains bundle.json.
	    if(tmpBundleSubfolders != null && tmpBundleSubfolders.length > 0)
		tmpBundleSubfolder = tmpBundleSubfolders[0];
	    if (tmpBundleSubfolder == null) {
		Log.e(LOG_TAG, "ERROR: tmpBundleSubfolder not found");
		return null;
	    }

	} else {
	    Log.e(LOG_TAG, "zip NOT unpacked");
	    return null;
	}

	return tmpBundleSubfolder;
    }


    private File getBundleJsonFile(File tmpBundleSubfolder) {
	File ralvatraBundleJsonFile = new File(new StringBuilder(tmpBundleSubfolder.getAbsolutePath()).append(File.separator).append("bundle.json").toString());
	if(!ralvatraBundleJsonFile.exists()) {
	    Log.e(LOG_TAG, "ERROR: bundle JSON file not found");
	    return null;
	}

	return ralvatraBundleJsonFile;
    }


    private void moveAdUnitFiles(JSONObject adUnitFiles, String tmpBundleSubfolder, String adunitFilesDir) {
	if(adUnitFiles == null) {
	    Log.e(LOG_TAG, "Could not move files: adUnitFiles dict is null");
	} else {
	    Iterator<?> adUnitFilesIterator = adUnitFiles.keys();
	    while(adUnitFilesIterator.hasNext()) {
		String filename = (String)adUnitFilesIterator.next(); // value of keys under "files"
		String filePath = adUnitFiles.optString(filename);
		String fullFilePath = new StringBuilder(tmpBundleSubfolder).append(File.separator).append(filePath).toString();
		File file = new File(fullFilePath);
		if(!file.exists()) {
		    Log.e(LOG_TAG, "Referenced file '" + filename + "' does NOT exist in the bundle!");
		    continue;
		}

		String fullDestinationFilePath = new StringBuilder(adunitFilesDir).append(File.separator).append(filePath).toString();
		File fullDestinationFile = new File(fullDestinationFilePath);
		String adsDir = new StringBuilder(this.agWebRootDirPath).append(File.separator).append("Ads").toString();
		try {
		    // Three containment rules apply. The source must stay inside the unpacked folder. The
		    // ad unit directory, whose name comes from a JSON key, must stay inside Ads. The
		    // destination must stay inside that ad unit directory. A file that breaks any rule, or
		    // whose path cannot be resolved, is skipped.
		    if(!isInsideDir(file, tmpBundleSubfolder)
			    || !isInsideDir(new File(adunitFilesDir), adsDir)
			    || !isInsideDir(fullDestinationFile, adunitFilesDir)) {
			Log.e(LOG_TAG, "Referenced file '" + filename + "' points outside of its directory");
			continue;
		    }
		} catch (IOException e) {
		    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
		    continue;
		}
		// File paths in "files" may include subfolders, so parents are created first. renameTo
		// moves instead of copying, and both trees sit under the same external files path.
		fullDestinationFile.getParentFile().mkdirs();
		if(!file.renameTo(fullDestinationFile))
		    Log.e(LOG_TAG, "Could not move file from tmp storage to web direcrory: " + file.getAbsolutePath());
	    }
	}
    }


    /**
     * Canonical paths resolve "..", "." and symlinks before comparing. The trailing separator
     * keeps a sibling such as "/x/Ads2" from passing as inside "/x/Ads". Example: base "/x/tmp"
     * and file "/x/tmp/../y" give "/x/y", which does not start with "/x/tmp/", so the result is
     * false.
     */
    private static boolean isInsideDir(File file, String baseDir) throws IOException {
	String baseCanonicalPath = new File(baseDir).getCanonicalPath() + File.separator;
	return file.getCanonicalPath().startsWith(baseCanonicalPath);
    }


    private boolean unpackZip(InputStream is) {
	boolean ret = true;
	ZipInputStream zis;
	String destinationPath = this.agTmpPath;

	try {
	    zis = new ZipInputStream(new BufferedInputStream(is));
	} catch (Exception e1) {
	    Log.e(LOG_TAG, "Error: " + e1.getMessage(), e1);
	    return ret;
	}

	try {
	    String filename;
	    ZipEntry ze;
	    byte[] buffer = new byte[1024];
	    int count;
	    // Same containment rule as isInsideDir: an entry whose resolved path leaves the temp
	    // directory is skipped without being written.
	    String destinationCanonicalPath = new File(destinationPath).getCanonicalPath() + File.separator;

	    while ((ze = zis.getNextEntry()) != null) {
		filename = ze.getName();

		File f = new File(new StringBuilder(destinationPath).append(File.separator).append(filename).toString());

		// skip entries that would end up outside the destination directory
		if (!f.getCanonicalPath().startsWith(destinationCanonicalPath))
		    continue;

		if (ze.isDirectory()) {
		    f.mkdirs();
		    continue;
		}

		FileOutputStream fout = null;

		try {
		    // Only directory entries create folders. A file entry whose parent folder was not
		    // created earlier fails here and is skipped.
		    fout = new FileOutputStream(f.getAbsoluteFile());    					
		    try {
			while ((count = zis.read(buffer)) != -1) {
			    fout.write(buffer, 0, count);
			}
		    } catch (IOException e) {
			// a failed entry fails the unpacking; the remaining entries are still unpacked
			ret = false;
		    } finally {
			try {
			    zis.closeEntry();
			} catch (IOException e) { }
		    }
		} catch (FileNotFoundException e) {
		    // entries that cannot be written are skipped
		} finally {
		    try {
			if(fout != null)
			    fout.close();
		    } catch(IOException e) { }
		}
	    }
	} catch (IOException e1) {
	    // An IOException from reading entries reports failure, as a read error within an entry
	    // does above. An entry that cannot be written is skipped and unpacking continues.
	    ret = false;
	} catch (Exception e1) {
	    Log.e(LOG_TAG, "Error: " + e1.getMessage(), e1);
	} finally {
	    try {
		// Closing the zip stream also closes the caller's InputStream, so callers must not reuse
		// it.
		zis.close();
	    } catch(IOException e) { }
	}

	return ret;
    }
}
