/*
 * Reads a PBOC-style card through an ISO 7816 tag and stores what it finds in fields inherited
 * from PbocCard. load builds the card, then init_file selects the PSE and EP applications by name
 * to hex-encode files 0005 and 0015. load then selects EP to parse the balance, and reselects PSE
 * to read the serial record. The write helpers send raw command bytes to the same tag and return
 * its response.
 */
package net.sourceforge.gallarel.cardbag.nfc.pboc;

import android.content.res.Resources;
import android.util.Log;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;
import net.sourceforge.gallarel.commons.NfcUtil;

final class CityTong extends PbocCard {
    /**
     * Short file identifier of the record that load reads after reselecting PSE; parseInfo takes
     * its serial from it.
     */
    private static final int SFI_SERL = 0x0A;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    static final Iso7816.Response writeApdu(Iso7816.Tag tag, Resources res, byte[] cmd) {
        return tag.write(cmd);
    }

    /**
     * Each write helper returns the tag's response to cmd unchanged and differs from the others
     * only in its log tag.
     */
    static final Iso7816.Response writeRandom(Iso7816.Tag tag, Resources res, byte[] cmd) {
        Iso7816.Response ret = tag.write(cmd);
        Log.e("====>writeRandom ", "Response " + ret.toString());
        return ret;
    }

    static final Iso7816.Response writeMac(Iso7816.Tag tag, Resources res, byte[] cmd) {
        Iso7816.Response ret = tag.write(cmd);
        Log.e("=====>Qc", "====>writeMac Response " + ret.toString());
        return ret;
    }

    static final Iso7816.Response writeQcReady(Iso7816.Tag tag, Resources
            res, byte[] cmd) {
        Iso7816.Response ret = tag.write(cmd);
        Log.e("====>writeQcReady ", "Response " + ret.toString());
        return ret;
    }

    static final Iso7816.Response writeQcQuery(Iso7816.Tag tag, Resources
            res, byte[] cmd) {
        Iso7816.Response ret = tag.write(cmd);
        Log.e("====>writeQcQuery ", "Response " + ret.toString());
        return ret;
    }




    // Reads the 0005 and 0015 files; a failed 0005 read skips the rest
    static final void init_file(CityTong ret, Iso7816.Tag tag, Resources res) {
        // If PSE cannot be selected, the 0015 read under EP is still tried.
        if (tag.selectByName(DFN_PSE).isOkey()) {
            Iso7816.Response S_0005 = tag.readBinary_0005();
            if (!S_0005.isOkey()) return;
            ret.parse_0005(S_0005, null);
        }
        if (tag.selectByName(DFN_EP).isOkey()) {
            Iso7816.Response S_0015 = tag.readBinary_0015();
            if (S_0015.isOkey())
                ret.parse_0015(S_0015, null);
        }

    }

    static final CityTong load(Iso7816.Tag tag, Resources res) {
        CityTong ret = new CityTong(tag, res);

        init_file(ret, tag, res);

        // The serial file is reached only after DFN_EP is selected, so a failed select skips
        // both balance and serial.
        if (tag.selectByName(DFN_EP).isOkey()) {
            Iso7816.Response CASH = tag.getBalance(true);

            ret.parseBalance(CASH);

            // PSE is selected again after EP because the serial record is read under PSE.
            if (tag.selectByName(DFN_PSE).isOkey()) {
                Iso7816.Response SERL = tag.readBinary(SFI_SERL);
                if (SERL.isOkey()) {
                    ret.parseInfo(SERL, null);
                }
            }
        }
        return ret;
    }

    /**
     * The card name comes from the app_name string resource, not from card data.
     */
    private CityTong(Iso7816.Tag tag, Resources res) {
        super(tag);
        this.name = res.getString(R.string.app_name);
    }

    private void parse_0015(Iso7816.Response sn, Iso7816.Response info) {
        // Responses shorter than 27 bytes clear r_0015; otherwise every byte of getBytes() is
        // hex-encoded.
        if (sn.size() < 27) {
            this.r_0015 = null;
        } else {
            this.r_0015 = NfcUtil.toHexString(sn.getBytes(), 0, sn.getBytes().length);
        }
    }

    private void parse_0005(Iso7816.Response sn, Iso7816.Response info) {
        if (sn.size() < 27) {
            this.r_0005 = null;
        } else {
            this.r_0005 = NfcUtil.toHexString(sn.getBytes(), 0, sn.getBytes().length);
        }
    }

    private void parseInfo(Iso7816.Response sn, Iso7816.Response info) {

        // Count, date, version and serial are all cleared for short responses.
        if (sn.size() < 27) {
            this.count = null;
            this.date = null;
            this.version = null;
            this.serl = null;
        } else {
            // The serial is 8 bytes starting at offset 20. Count is cleared here too, while date
            // and version keep their earlier values.
            this.serl = NfcUtil.toHexString(sn.getBytes(), 20, 8);
            this.count = null;
        }
    }
}
