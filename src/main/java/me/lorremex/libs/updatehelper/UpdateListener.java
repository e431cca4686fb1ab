/*
 * Callbacks around an update check and download; one sub-interface adds a cancel hook for normal
 * updates and the other adds a decline hook for forced updates.
 */
package me.lorremex.libs.updatehelper;

public interface UpdateListener {
    void onCheckStart();

    void onDownloadStart();

    void onCheckFinish();


    interface NormalUpdateListener extends UpdateListener {
        void onCancel();
    }


    interface ForceUpdateListener extends UpdateListener {
        void onDecline();
    }

}
