/*
 * Response wraps a raw card answer whose last two bytes are the status word. Tag builds SELECT,
 * READ BINARY, READ RECORD and GET BALANCE commands and sends them over IsoDep. Tag.write never
 * throws for a lost card; transport errors become a 6F00 Response, so callers only check isOkey
 * and size. Callers connect before sending and close afterwards.
 */
package net.sourceforge.gallarel.cardbag.ui.tech;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import net.sourceforge.gallarel.commons.CommonMethods;
import net.sourceforge.gallarel.commons.LogUtil;

/**
 * ISO 7816-4 指令与应答
 */
public class Iso7816 {

	/** 卡片离开或通讯中断时的状态字 */
	private static final byte[] SW_LOST = { (byte) 0x6F, 0x00 };

	/**
	 * 卡片应答：数据加状态字 SW1 SW2
	 */
	public static class Response {
		private final byte[] raw;

		public Response(byte[] raw) {
			// Null or one-byte answers become 6F00, so getSw and size never index below zero.
			this.raw = (raw == null || raw.length < 2) ? SW_LOST : raw;
		}

		private int getSw() {
			// SW1 is the high byte, so an answer ending 90 00 gives 0x9000.
			return ((raw[raw.length - 2] & 0xFF) << 8) | (raw[raw.length - 1] & 0xFF);
		}

		/** 状态字为 9000 */
		public boolean isOkey() {
			return getSw() == 0x9000;
		}

		/** 不含状态字的数据长度 */
		public int size() {
			return raw.length - 2;
		}

		/** 不含状态字的数据 */
		public byte[] getBytes() {
			// Returns a copy, so changes to it do not reach the stored answer.
			byte[] data = new byte[size()];
			System.arraycopy(raw, 0, data, 0, data.length);
			return data;
		}

		/** 整个应答的十六进制，状态字在末尾 */
		@Override
		public String toString() {
			return CommonMethods.bytesToHex(raw);
		}
	}

	/**
	 * 基于 IsoDep 的卡片通讯
	 */
	public static class Tag {
		private static final String TAG = "Iso7816.Tag";
		private final IsoDep isoDep;

		public Tag(IsoDep isoDep) {
			this.isoDep = isoDep;
		}

		public void connect() {
			try {
				// A connect failure is only logged; later writes then fail inside write and return
				// 6F00.
				if (!isoDep.isConnected()) {
					isoDep.connect();
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "connect failed", e);
			}
		}

		public void close() {
			try {
				isoDep.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "close failed", e);
			}
		}

		/** 发送一条 APDU，卡片离开时得到状态字 6F00 的应答 */
		public Response write(byte[] apdu) {
			try {
				return new Response(isoDep.transceive(apdu));
			} catch (IOException e) {
				LogUtil.e(TAG, "transceive failed", e);
				return new Response(SW_LOST);
			} catch (IllegalStateException e) {
				LogUtil.e(TAG, "transceive without connection", e);
				return new Response(SW_LOST);
			}
		}

		/** SELECT 按 DF 名选择 */
		public Response selectByName(byte[] dfName) {
			// Layout is CLA INS P1 P2 Lc name, and the last byte stays 0 as Le. For the 9-byte
			// wallet AID the command is 15 bytes long with Lc 0x09.
			byte[] cmd = new byte[dfName.length + 6];
			cmd[0] = 0x00;
			cmd[1] = (byte) 0xA4;
			cmd[2] = 0x04;
			cmd[3] = 0x00;
			cmd[4] = (byte) dfName.length;
			System.arraycopy(dfName, 0, cmd, 5, dfName.length);
			return write(cmd);
		}

		/** READ BINARY 按短文件标识读整个文件 */
		public Response readBinary(int sfi) {
			// Bit 0x80 in P1 selects the file by the SFI in the low five bits (SFI 0x15 gives P1
			// 0x95); Le 0 asks for up to 256 bytes.
			return write(new byte[] { 0x00, (byte) 0xB0, (byte) (0x80 | (sfi & 0x1F)), 0x00, 0x00 });
		}

		public Response readBinary_0005() {
			return readBinary(0x05);
		}

		public Response readBinary_0015() {
			return readBinary(0x15);
		}

		/** READ RECORD 按短文件标识读第 index 条记录 */
		public Response readRecord(int sfi, int index) {
			// The low bits 100 in P2 mean P1 is a record number; SFI 0x18 gives P2 0xC4.
			return write(new byte[] { 0x00, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 0x04), 0x00 });
		}

		/** GET BALANCE：isEP 为 true 时取电子钱包，否则取电子存折 */
		public Response getBalance(boolean isEP) {
			// Le 4 matches the 4-byte balance that parseBalance decodes.
			return write(new byte[] { (byte) 0x80, 0x5C, 0x00, (byte) (isEP ? 0x02 : 0x01), 0x04 });
		}
	}
}
