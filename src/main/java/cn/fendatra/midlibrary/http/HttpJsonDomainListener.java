/*
 * Callbacks for a HttpJsonDomain request: byte progress, then success or failure.
 */
package cn.fendatra.midlibrary.http;

/**
 * 
 * <p>Description: Callback interface</p>
 */
public interface HttpJsonDomainListener {	
	void onProgress(long bytesWritten, long totalSize);
	void onFinish(boolean Status, HttpJsonDomain httpDomain);
}
