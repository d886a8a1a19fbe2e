/*
 * Moves an MFPDFSogei through an Android Parcel as five flat values, written and read in the same
 * order: filename, size, pdfSogeiID, contentType and publicID. An IdentityCollection shared with
 * the caller turns a repeat of the same instance into a bare key and rebuilds it as one object.
 * The record holds no nested objects, so the table matters only when the same instance is written
 * more than once in one pass.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFPDFSogei$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFPDFSogei>
{

    private com.evvetro.models.platform.MFPDFSogei sogei;
    public static final android.os.Parcelable.Creator<MFPDFSogei$$Parcelable> CREATOR = new android.os.Parcelable.Creator<MFPDFSogei$$Parcelable>() {


        public MFPDFSogei$$Parcelable createFromParcel(Parcel parcel) {
            return new MFPDFSogei$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public MFPDFSogei$$Parcelable[] newArray(int size) {
            return new MFPDFSogei$$Parcelable[size] ;
        }

    }
    ;

    public MFPDFSogei$$Parcelable(com.evvetro.models.platform.MFPDFSogei sogei) {
        this.sogei = sogei;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(sogei, parcel, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFPDFSogei sogei, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(sogei) ;
        if (identity == (-1)) {
            // New instance: its key goes first, then the fields; filename is taken by field name
            // through reflection, so renaming that field breaks this only at runtime.
            parcel .writeInt(identityMap .put(sogei));
            parcel .writeString(((String) InjectionUtil.getField(String.class, com.evvetro.models.platform.MFPDFSogei.class, sogei, "filename")));
            parcel .writeLong(sogei .getSize());
            parcel .writeLong(sogei .getPdfSogeiID());
            parcel .writeString(sogei .getContentType());
            parcel .writeString(sogei .getPublicID());
        } else {
            // Seen before in this pass, so only the key is written.
            parcel .writeInt(identity);
        }
    }

    public com.evvetro.models.platform.MFPDFSogei getParcel() {
        return sogei;
    }

    public static com.evvetro.models.platform.MFPDFSogei read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt() ;
        if (identityMap .containsKey(identity)) {
            // A key still marked reserved means the record points back into an object not yet
            // finished, so reading stops with an exception.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
            } else {
                return ((com.evvetro.models.platform.MFPDFSogei) identityMap .get(identity)) ;
            }
        } else {
            int reservedKey = identityMap .reserve() ;
            com.evvetro.models.platform.MFPDFSogei sogei = new com.evvetro.models.platform.MFPDFSogei() ;
            // Stored under a reserved key before its fields are read, then under the key from the
            // parcel once all five fields are set.
            identityMap .put(reservedKey, sogei);
            // Reads in write's order; the two longs sit between strings, so swapping any pair here
            // without the same swap in write misreads every later value.
            InjectionUtil.setField(com.evvetro.models.platform.MFPDFSogei.class, sogei, "filename", parcel .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFPDFSogei.class, sogei, "size", parcel .readLong());
            InjectionUtil.setField(com.evvetro.models.platform.MFPDFSogei.class, sogei, "pdfSogeiID", parcel .readLong());
            InjectionUtil.setField(com.evvetro.models.platform.MFPDFSogei.class, sogei, "contentType", parcel .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFPDFSogei.class, sogei, "publicID", parcel .readString());
            identityMap .put(identity, sogei);
            return sogei;
        }
    }

    public int describeContents() {
        return 0;
    }

}
