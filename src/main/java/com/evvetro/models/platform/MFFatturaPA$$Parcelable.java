/*
 * Flattens an MFFatturaPA into an Android Parcel and rebuilds it for Parceler. write emits an
 * identity and then the fields in a fixed order, delegating the three MFPDFSogei fields and the
 * MFDatiTrasmissione field to their own writers. read consumes the values in that same order. One
 * IdentityCollection threads through the nested calls, so an object seen twice has its fields
 * written once and is read back as one instance.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFFatturaPA$$Parcelable
    implements Parcelable, ParcelWrapper<MFFatturaPA>
{

    private MFFatturaPA fatturaPA;
    /**
     * Starts a new IdentityCollection for each parcel read.
     */
    public static final Creator<MFFatturaPA$$Parcelable> CREATOR = new Creator<MFFatturaPA$$Parcelable>() {


        public MFFatturaPA$$Parcelable createFromParcel(Parcel parcel) {
            return new MFFatturaPA$$Parcelable(read(parcel, (new IdentityCollection())));
        }

        public MFFatturaPA$$Parcelable[] newArray(int size) {
            return new MFFatturaPA$$Parcelable[size] ;
        }

    };

    public MFFatturaPA$$Parcelable(MFFatturaPA fatturaPA) {
        this.fatturaPA = fatturaPA;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(fatturaPA, parcel, flags, new IdentityCollection());
    }

    /**
     * The write order must stay in step with read: transmissionStatus, attestationFile, xml,
     * receiptDate, datiTrasmissione, pdfSogei, sDIIdentifier, transmissionDate.
     */
    public static void write(MFFatturaPA fatturaPA, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(fatturaPA);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel .writeInt(identityMap.put(fatturaPA));
            parcel.writeString((fatturaPA.getTransmissionStatus()));
            // If attestationFile and xml are the same MFPDFSogei instance, the second call writes
            // only its identity, and read gives both fields that one object.
            MFPDFSogei$$Parcelable.write((fatturaPA.getAttestationFile()), parcel, flags, identityMap);
            MFPDFSogei$$Parcelable.write((fatturaPA.getXml()), parcel, flags, identityMap);
            parcel.writeSerializable((fatturaPA.getReceiptDate()));
            MFDatiTrasmissione$$Parcelable.write((fatturaPA.getDatiTrasmissione()), parcel, flags, identityMap);
            MFPDFSogei$$Parcelable.write((fatturaPA.getPdfSogei()), parcel, flags, identityMap);
            parcel.writeString((fatturaPA.getsDIIdentifier()));
            parcel.writeSerializable((fatturaPA.getTransmissionDate()));
        }
    }

    public int describeContents() {
        return 0;
    }

    public MFFatturaPA getParcel() {
        return fatturaPA;
    }

    public static MFFatturaPA read(Parcel parcel, IdentityCollection identityMap) {
        MFFatturaPA fatturaPA;
        int identity = parcel.readInt();
        if (identityMap .containsKey(identity)) {
            // An identity that is reserved but not yet filled means this object is still being
            // rebuilt higher up the call chain.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException(("An instance loop was detected whild building Parcelable and " + ("deseralization cannot continue.  This error is most likely due to using " + "@ParcelConstructor or @ParcelFactory.")));
            } else {
                return ((MFFatturaPA) identityMap .get(identity));
            }
        } else {
            // Registered before its fields are read, so nested references back to it resolve to
            // this instance.
            int key = identityMap .reserve();
            fatturaPA = new MFFatturaPA();
            identityMap .put(key, fatturaPA);
            // Fields are set reflectively by name, so these strings must match the field names
            // declared in MFFatturaPA.
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "transmissionStatus", parcel .readString());
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "attestationFile", MFPDFSogei$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "xml", MFPDFSogei$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "receiptDate", ((Date) parcel .readSerializable()));
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "datiTrasmissione", MFDatiTrasmissione$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "pdfSogei", MFPDFSogei$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "sDIIdentifier", parcel .readString());
            InjectionUtil.setField(MFFatturaPA.class, fatturaPA, "transmissionDate", ((Date) parcel .readSerializable()));
            // Later occurrences of this identity in the parcel return the finished object.
            identityMap .put(identity, fatturaPA);
            return fatturaPA;
        }
    }

}
