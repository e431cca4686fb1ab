/*
 * Stand-in part: a Robolectric shadow of android.nfc.tech.IsoDep that hands each APDU to the
 * SimCard behind the tag, so the app's CardManager -> Iso7816 -> IsoDep path runs unchanged.
 * Connect and close stay with Robolectric's own shadow.
 */
package net.sourceforge.gallarel.stubs;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
	@RealObject
	private IsoDep realIsoDep;

	@Implementation
	@Override
	protected byte[] transceive(byte[] data) throws IOException {
		// Answers from the SimCard keyed by the tag id, instead of sending over NFC as IsoDep
		// does.
		SimCard card = SimCard.forTag(realIsoDep.getTag());
		if (card == null) {
			throw new TagLostException("no card");
		}
		return card.transceive(data);
	}
}
