package net.sourceforge.gallarel.cardbag.nfc.pboc;

/**
 * 响应信息
 */
public class CResponse {
    /*****************************除状态字(SW1、SW2)外的响应信息***********************************/
    private byte[] response;//除SW1和SW2之外的数据

    /**
     * Kept apart from response; the setters do not keep the two in step.
     */
    private int responseLen;//响应长度除去状态(SW1 和 SW2)

    /************状态字(SW1、SW2)**************************************************************/
    private short sw;//SW1 为高8位，SW2为低8位


    /**
     * 构造
     *
     * @param response
     * @param SW
     * @param resLen
     */
    public CResponse(byte[] response, short SW, int resLen) {
        // Stores the caller's array reference, so later changes to that array show here.
        this.response = response;
        this.sw = SW;
        this.responseLen = resLen;
    }

    /**
     * 设置SW值
     *
     * @param SW
     */
    public void setSW(short SW) {
        sw = SW;
    }

    /**
     * 设置响应
     *
     * @param response
     */
    public void setResponse(byte[] response) {
        this.response = response;
    }


    /**
     * 设置响应长度除去状态(SW1 和 SW2)
     *
     * @param resLen
     */
    public void setResponseLen(int resLen) {
        responseLen = resLen;
    }

    /**
     * 获取SW值
     */
    public short getSW() {
        return sw;
    }

    /**
     * 获取响应
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     * 获取响应长度除去状态(SW1 和 SW2)
     */
    public int getResponseLen() {
        return responseLen;
    }

}
