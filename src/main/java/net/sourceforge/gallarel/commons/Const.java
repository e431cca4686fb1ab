/*
 * Three strings, each read from ConfigController under its own name when the interface is first
 * loaded.
 */
package net.sourceforge.gallarel.commons;

public interface Const {

    String TEL_MOBILE = ConfigController.getInstance().get("TEL_MOBILE");
    String TEL_UNICOM = ConfigController.getInstance().get("TEL_UNICOM");
    String TELECOM = ConfigController.getInstance().get("TELECOM");
}
