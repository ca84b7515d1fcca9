/*
 * Pairs an AGAdCacheError code with a message so cache work can throw one checked exception and
 * still report a typed error, with one static factory per code. CacheAdRunnable rethrows these
 * unchanged and posts getError() to the listener's onError on the main thread.
 */
package com.ralvatra.sdk.managers.adcache;

/**
 * Exception class for the block of the cache management
 */
class AGAdCacheException extends Exception {
	private static final long serialVersionUID = 1L;
	// Error code
	private AGAdCacheError error;

	/**
	 * Callers branch on getError(), not on the message text.
	 */
	public AGAdCacheException(AGAdCacheError error, String message){
		super(message);
		this.error = error;
	}

	public AGAdCacheError getError(){
		return this.error;
	}


	/**
	 * CacheAdRunnable throws this before any database or network step when its url is null.
	 */
	public static AGAdCacheException adUrlMissing() {
		return new AGAdCacheException(AGAdCacheError.adUrlMissing, "Ad url is null");
	}

	public static AGAdCacheException metadataMissing() {
		return new AGAdCacheException(AGAdCacheError.metadataMissing, "Metadata is null");
	}

	public static AGAdCacheException adNotFound() {
		return new AGAdCacheException(AGAdCacheError.adNotFound, "Ad is null");
	}

	public static AGAdCacheException incompleteAdError() {
		return new AGAdCacheException(AGAdCacheError.incompleteAdError, "Ad is incomplete");
	}

	public static AGAdCacheException contextMissing() {
		return new AGAdCacheException(AGAdCacheError.contextMissing, "Context is null");
	}
	
	public static AGAdCacheException adProcessingError() {
		return new AGAdCacheException(AGAdCacheError.adProcessingError, "Ad is null");
	}
	
	public static AGAdCacheException requestMetadataError() {
		return new AGAdCacheException(AGAdCacheError.requestMetadataError, "Error requesting metadata");
	}
	
	public static AGAdCacheException requestFileError() {
		return new AGAdCacheException(AGAdCacheError.requestFileError, "Error requesting file");
	}
	
	public static AGAdCacheException httpProtocolError() {
		return new AGAdCacheException(AGAdCacheError.httpProtocolError, "Error in the HTTP protocol");
	}
	
	public static AGAdCacheException ioError() {
		return new AGAdCacheException(AGAdCacheError.ioError, "I/O exception of some sort has occurred");
	}
	
	/**
	 * Thrown when a metadata or file response has a status outside the accepted success range, for
	 * example 404.
	 */
	public static AGAdCacheException httpStatusCodeError() {
		return new AGAdCacheException(AGAdCacheError.httpStatusCodeError, "None 2XX HTTP status code received");
	}
	
	/**
	 * run() also reports this code directly for any failure that is not an AGAdCacheException.
	 */
	public static AGAdCacheException unspecifiedError() {
		return new AGAdCacheException(AGAdCacheError.unspecifiedError, "Unspecified error");
	}




}
