/*
 * Operation pairs a purpose with an upgrade role for one kind of access that QualityInfo holds.
 * purpose takes LISTEN_TYPE or DOWNLOAD_TYPE and upgradeRole takes one of the ROLE_ constants,
 * though the setters accept any int. isNormal is true only for ROLE_NORMAL, and QualityCodec packs
 * both values into single bytes.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Operation implements Serializable {
    /**
     * The role codes run from 0 to 7, so each fits in the single byte QualityCodec stores.
     */
    public static final int ROLE_NORMAL = 0;
    public static final int ROLE_INVALID = 1;
    public static final int ROLE_NEED_LOGIN = 2;
    public static final int ROLE_NEED_VIP = 3;
    public static final int ROLE_NEED_PAY = 4;
    public static final int ROLE_NEED_H5 = 5;
    public static final int ROLE_NEED_CACHE = 6;
    public static final int ROLE_STREAMING = 7;

    /**
     * QualityInfo.createOperation checks against these purpose codes to decide whether an
     * Operation is the listen one or the download one.
     */
    public static final int LISTEN_TYPE = 1;
    public static final int DOWNLOAD_TYPE = 2;

    @SerializedName("purpose")
    public int purpose;
    @SerializedName("upgrade_role")
    public int upgradeRole;

    public int getPurpose() {
        return this.purpose;
    }

    public int getUpgradeRole() {
        return this.upgradeRole;
    }

    public boolean isNormal() {
        return (this.upgradeRole == ROLE_NORMAL);
    }

    public void setPurpose(int purposeP) {
        purpose = purposeP;
    }

    public void setUpgradeRole(int upgradeRoleP) {
        upgradeRole = upgradeRoleP;
    }
}
