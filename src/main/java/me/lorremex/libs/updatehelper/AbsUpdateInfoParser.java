/*
 * Contract for converting a raw update-info string into an UpdateInfoBean.
 */
package me.lorremex.libs.updatehelper;

public interface AbsUpdateInfoParser {
    UpdateInfoBean parse(String updateInfoString);
}
