/*
 * QualityCodec converts between a list of QualityInfo and a fixed 15-byte form made of three
 * 5-byte slots, for the qualities "l", "h" and "s" in that order. One constructor takes the list
 * for toBytes and the other takes the bytes for fromBytes, and each method reads only the field
 * its constructor set. encodeQuality builds one slot, and fromBytes rebuilds entries through
 * QualityInfo.createOperation. A slot filled with 0x7F marks a quality that is missing or lacks
 * either operation.
 */
package app.cloud.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QualityCodec {
    public List<QualityInfo> qualities;
    public byte[] bytes;

    public QualityCodec(byte[] bytesP) {
        this.bytes = bytesP;
    }

    public QualityCodec(List<QualityInfo> qualityList) {
        this.qualities = qualityList;
    }

    /**
     * Returns the first entry whose quality equals the argument, or null when the list is null or
     * has no match. The argument must not be null, since equals is called on it.
     */
    public final QualityInfo findQuality(String quality) {
        if (this.qualities == null) return null;

        for (QualityInfo quaInfo : this.qualities) {
            if (quality.equals(quaInfo.getQuality())) {
                return quaInfo;
            }
        }
        return null;
    }

    // Encodes one quality as 5 bytes: quality code, listen purpose/role, download purpose/role; 0x7F marks missing data
    public final byte[] encodeQuality(QualityInfo quaInfo) {
        byte[] codes = new byte[5];
        if (quaInfo == null) {
            Arrays.fill(codes, (byte) 0x7F);
            return codes;
        }

        String quality = quaInfo.getQuality();
        if (TextUtils.isEmpty(quality)) {
            Arrays.fill(codes, (byte) 0x7F);
            return codes;
        }

        Operation listenOpereation = quaInfo.getListenOperation();
        Operation downloadOperation = quaInfo.getDownloadOperation();

        // Only "l", "h" and "s" get a code of 1, 2 or 3; any other quality drops both operations,
        // so the check below fills the whole slot with 0x7F.
        if (quality.equals("l")) {
            codes[0] = (byte) 0x1;
        } else if (quality.equals("h")) {
            codes[0] = (byte) 0x2;
        } else if (quality.equals("s")) {
            codes[0] = (byte) 0x3;
        } else {
            listenOpereation = null;
            downloadOperation = null;
        }

        // Each operation value is cast to a byte, which keeps its low 8 bits. For example, "h"
        // with listen purpose 1, role 0 and download purpose 2, role 3 gives 2, 1, 0, 2, 3.
        if (null == listenOpereation || null == downloadOperation) {
            Arrays.fill(codes, (byte) 0x7F);
        } else {
            codes[1] = (byte) listenOpereation.getPurpose();
            codes[2] = (byte) listenOpereation.getUpgradeRole();
            codes[3] = (byte) downloadOperation.getPurpose();
            codes[4] = (byte) downloadOperation.getUpgradeRole();
        }
        return codes;
    }

    public List<QualityInfo> fromBytes() {
        List<QualityInfo> qualities = new ArrayList<>();
        QualityInfo questQinfo, highQinfo, seniorQinfo;

        // Null or empty bytes give an empty list; otherwise all 15 bytes are read, so the array
        // must hold all three slots.
        if (this.bytes == null || this.bytes.length == 0) {
            return qualities;
        }

        // An entry is added for each slot even when its code does not match, and such an entry
        // keeps a null quality and null operations, so a non-empty input always yields three items
        // in l, h, s order.
        questQinfo = new QualityInfo();
        if (this.bytes[0] == (byte) 0x1) {
            questQinfo.setQuality("l");
            // createOperation assigns by purpose, so the listen and download pairs land in the
            // right fields whatever order they were stored in. A purpose of 0x7F matches neither
            // and leaves the field null.
            questQinfo.createOperation(this.bytes[1], this.bytes[2]);
            questQinfo.createOperation(this.bytes[3], this.bytes[4]);
        }
        qualities.add(questQinfo);

        highQinfo = new QualityInfo();
        if (this.bytes[5] == (byte) 0x2) {
            highQinfo.setQuality("h");
            highQinfo.createOperation(this.bytes[6], this.bytes[7]);
            highQinfo.createOperation(this.bytes[8], this.bytes[9]);
        }
        qualities.add(highQinfo);

        seniorQinfo = new QualityInfo();
        if (this.bytes[10] == (byte) 0x3) {
            seniorQinfo.setQuality("s");
            seniorQinfo.createOperation(this.bytes[11], this.bytes[12]);
            seniorQinfo.createOperation(this.bytes[13], this.bytes[14]);
        }
        qualities.add(seniorQinfo);
        return qualities;
    }

    /**
     * Writes the "l", "h" and "s" slots at offsets 0, 5 and 10, and a quality absent from the list
     * fills its slot with 0x7F.
     */
    public byte[] toBytes() {
        int length = 0;
        byte[] bytes = new byte[15];
        QualityInfo questQinfo, highQinfo, seniorQinfo;
        questQinfo = findQuality("l");
        highQinfo = findQuality("h");
        seniorQinfo = findQuality("s");
        byte[] questBytes = encodeQuality(questQinfo);
        byte[] highBytes = encodeQuality(highQinfo);
        byte[] seniorBytes = encodeQuality(seniorQinfo);

        // length advances from 0 to 15 across the three copies.
        for (int i = 0; i < 5; i++) {
            bytes[length] = questBytes[i];
            length += 1;
        }
        for (int i = 0; i < 5; i++) {
            bytes[length] = highBytes[i];
            length += 1;
        }
        for (int i = 0; i < 5; i++) {
            bytes[length] = seniorBytes[i];
            length += 1;
        }
        return bytes;
    }
}
