/*
 * QualityInfo ties a quality name from JSON to two Operation values, one for listening and one for
 * downloading. Only quality has a @SerializedName key. The operations are set through the setters
 * or through createOperation, which QualityCodec.fromBytes calls when it rebuilds entries from
 * bytes.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QualityInfo implements Serializable {
    @SerializedName("quality")
    public String quality;

    public Operation downloadOperation;
    public Operation listenerOperation;

    /**
     * Picks the field by purpose: LISTEN_TYPE sets the listen operation, DOWNLOAD_TYPE sets the
     * download one, and any other purpose changes neither field. Each matching call replaces the
     * chosen field with a new Operation.
     */
    public void createOperation(int purpose, int upgradeRole) {
        Operation operation = new Operation();
        operation.setPurpose(purpose);
        operation.setUpgradeRole(upgradeRole);

        if (purpose == Operation.LISTEN_TYPE) {
            this.listenerOperation = new Operation();
            this.listenerOperation.setUpgradeRole(upgradeRole);
            this.listenerOperation.setPurpose(purpose);
        } else if (purpose == Operation.DOWNLOAD_TYPE) {
            this.downloadOperation = new Operation();
            this.downloadOperation.setUpgradeRole(upgradeRole);
            this.downloadOperation.setPurpose(purpose);
        }
    }

    public Operation getDownloadOperation() {
        return downloadOperation;
    }

    /**
     * The getter is named getListenOperation while the field and the setter use listener.
     */
    public Operation getListenOperation() {
        return listenerOperation;
    }

    public String getQuality() {
        return quality;
    }

    public void setDownloadOperation(Operation downloadOp) {
        this.downloadOperation = downloadOp;
    }

    public void setListenerOperation(Operation listenerOp) {
        this.listenerOperation = listenerOp;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
