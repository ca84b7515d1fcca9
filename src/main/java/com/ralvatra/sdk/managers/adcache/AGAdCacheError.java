/*
 * Failure codes passed to a listener's onError; AGAdCacheException carries one, and unexpected
 * exceptions map to unspecifiedError.
 */
package com.ralvatra.sdk.managers.adcache;

/**
 * Error types for the AGAdCacheEventListener
 *
 */
public enum AGAdCacheError {
    adUrlMissing,
    requestMetadataError,
    requestFileError,
    metadataMissing,
    adNotFound,
    incompleteAdError,
    contextMissing,
    adProcessingError,
    httpProtocolError,
    ioError,
    httpStatusCodeError,
    unspecifiedError
}
