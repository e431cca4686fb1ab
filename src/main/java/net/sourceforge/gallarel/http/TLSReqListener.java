package net.sourceforge.gallarel.http;

/**
 * Callbacks for the stages of a request. onReqProcessing identifies the request by an int, and the
 * other callbacks use a string id.
 */
public interface TLSReqListener {
	
	public abstract void onReqStart();
	public abstract void onReqProcessing(int id, String message);
	public abstract void onReqSucceeded(String reqId, String result);
	public abstract void onReqError(String reqId, String errorMessage);
	public abstract void onReqCanceled(String reqId);
	
}
