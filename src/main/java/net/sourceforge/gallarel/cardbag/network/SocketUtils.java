/*
 * Blocking TCP helpers that open one socket per call with a 30-second read timeout. execute sends
 * bytes with a 4-byte length header and reads a reply framed the same way. getConsumeList and
 * execute1 exchange one writeUTF/readUTF string each way. downloadFile sends a UTF request and
 * saves everything the server sends until end of stream. execute and getConsumeList catch
 * communication errors and return null, while execute1 and downloadFile throw them to the caller.
 */
package net.sourceforge.gallarel.cardbag.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.sourceforge.gallarel.commons.Constants;

public class SocketUtils {

	private static final String TAG = "SocketUtils";
	/**
	 * setSoTimeout limits each blocking read, not the connect done by the Socket constructor, so a
	 * read that waits 30 seconds throws SocketTimeoutException.
	 */
	private static final int SOTIMEOUT = 30*1000;

	public static byte[] execute(String host , int port ,  byte[] sendMsg) throws Exception {
		Log.e("性能测试", "Socket连接--开始");
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		byte[] responseMsg = null;
		try{
			try {
				socket = new Socket(host, port);
				if(socket == null) {
					Log.e(TAG, "通讯通道打开异常");
					return null;
				}
				socket.setSoTimeout(SOTIMEOUT);
				Log.i(TAG, "客户端打开通讯连接,准备发送消息");
				
				// 4-byte length header followed by the message body
				String msgHead = Converts.Int2HexStr(sendMsg.length, 8);
				Log.d(TAG, "请求报文长度信息:" + msgHead);
				String msgBody = Converts.bytesToHex(sendMsg);
				String msgAll = msgHead + msgBody;
				Log.e(TAG, "发送报文16进制字符串:" + msgAll);
				
				out = socket.getOutputStream();
				out.write(Converts.hexToBytes(msgAll));
				out.flush();
				Log.i(TAG, "消息已正常发送,等待回复");

				in = socket.getInputStream();
				ByteArrayOutputStream ret = new ByteArrayOutputStream();
				byte[] lenthBt = new byte[4];
				in.read(lenthBt);
				String msgLength = Converts.bytesToHex(lenthBt);
				// The first four reply bytes are read as hex text and parsed in base 16, so header
				// bytes 00 00 01 2C give "0000012C", which is 300 body bytes.
				int length = Integer.parseInt(msgLength, 16);
				int tempLen = 0;
				byte[] temp = new byte[1024];
				// Reads in 1024-byte chunks until at least the announced length has arrived; if
				// the stream ends first, the bytes received so far are returned.
				while (tempLen < length) {
					int tem = in.read(temp);
					if (tem == -1)
						break;
					ret.write(temp, 0, tem);
					tempLen = tempLen + tem;
				}
				responseMsg = ret.toByteArray();
				Log.d(TAG, "收到响应,内容:" + Converts.bytesToHex(responseMsg));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "通讯异常", e);
			}
			return responseMsg;
		}finally {
			if(in != null) { in.close(); }
			if(out != null) { out.close(); }
			if(socket != null) { socket.close(); }
			Log.e("性能测试", "Socket连接--结束");
		}
	}
	
	public static String getConsumeList(String host, int port, String requestStr) throws Exception {
		Log.e("性能测试", "Socket连接--开始");
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		String responseMsg = null;
		try{
			try {
				socket = new Socket(host, port);
				socket.setSoTimeout(SOTIMEOUT);
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				DataInputStream dis = new DataInputStream(socket.getInputStream());
				// writeUTF sends a 2-byte length and then modified UTF-8, and the server's reply
				// must use the same framing for readUTF to parse it; text over 65535 encoded bytes
				// throws and yields null.
				dos.writeUTF(requestStr);
				responseMsg = dis.readUTF();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "通讯异常", e);
			}
			return responseMsg;
		}finally {
			if(in != null) { in.close(); }
			if(out != null) { out.close(); }
			if(socket != null) { socket.close(); }
			Log.e("性能测试", "Socket连接--结束");
		}
	}
	
	public static String execute1(String host , int port ,  String sendMsg) throws Exception {
		Log.e("性能测试", "Socket连接--开始");
		Socket socket = new Socket(host, port);
		socket.setSoTimeout(SOTIMEOUT);
		
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		dos.writeUTF(sendMsg);
		
		String msgFromServer =  dis .readUTF();
		Log.e(TAG,"收到返回:" +msgFromServer);
		dos.close();
		dis.close();
		socket.close();
		return msgFromServer;
	}
	
	
	public static void downloadFile(String host , int port ,  String sendMsg)  throws Exception  {
		Socket socket = new Socket(host, port);
		socket.setSoTimeout(SOTIMEOUT);
		
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		dos.writeUTF(sendMsg);
		dos.flush();
		
		InputStream inputStream = socket.getInputStream();
		File file = new File(Constants.DIR_DOWNLOAD);
		if(!file.exists()) { file.mkdirs(); }
		// Always writes the same file name, so each download overwrites the previous one.
		OutputStream outputStream = new FileOutputStream(Constants.DIR_DOWNLOAD + "android_client.bks");
		byte[] buff = new byte[3*1024];
		while (true) {
			int len = inputStream.read(buff, 0, buff.length);
			if (len<=0) { break; }
			outputStream.write(buff, 0, len);
		}
		outputStream.close();
		inputStream.close();
		socket.close();
	}
	
}
