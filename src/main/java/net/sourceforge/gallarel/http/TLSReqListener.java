package net.sourceforge.gallarel.http;

/**
 * Callbacks for the stages of a request. Each callback but onReqStart names the request by the
 * operation type it was started with.
 */
public interface TLSReqListener {
	
	public abstract void onReqStart();
	public abstract void onReqProcessing(int progress, String operType);
	public abstract void onReqSucceeded(String response, String operType);
	public abstract void onReqError(String errorMsg, String operType);
	public abstract void onReqCanceled(String operType);
	
}
