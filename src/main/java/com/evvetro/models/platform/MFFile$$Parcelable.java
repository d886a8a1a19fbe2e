/*
 * Lets an MFFile travel through an Android Parcel: writeToParcel and the CREATOR delegate to the
 * static write and read methods, which share an IdentityCollection so that an object already seen
 * in one pass is written as just its integer key. On first sight, write emits a new key and then
 * five fields, and read must consume them in that same order, pushing each one into the private
 * field named by its string. Each top-level call starts a new IdentityCollection, so keys never
 * carry over between parcels.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFFile$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFFile>
{

    private com.evvetro.models.platform.MFFile file$$0;

    public MFFile$$Parcelable(com.evvetro.models.platform.MFFile file$$2) {
        file$$0 = file$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(file$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFFile file$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
        // getKey yields -1 for an unseen object; any other value means only that key is written.
        int identity0 = identityMap$$1 .getKey(file$$1);
        if (identity0!= -1) {
            parcel$$1 .writeInt(identity0);
        } else {
            // put registers the object and returns the key that read will look up. The wire order
            // is filename, size, id, contentType, publicId.
            parcel$$1 .writeInt(identityMap$$1 .put(file$$1));
            parcel$$1 .writeString(file$$1 .getFilename());
            parcel$$1 .writeLong(file$$1 .getSize());
            parcel$$1 .writeLong(file$$1 .getId());
            parcel$$1 .writeString(file$$1 .getContentType());
            parcel$$1 .writeString(file$$1 .getPublicId());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.evvetro.models.platform.MFFile getParcel() {
        return file$$0;
    }

    public static com.evvetro.models.platform.MFFile read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        int token0 = parcel$$2 .readInt();
        int identity1 = token0;
        if (identityMap$$2 .containsKey(identity1)) {
            if (identityMap$$2 .isReserved(identity1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((com.evvetro.models.platform.MFFile) identityMap$$2 .get(identity1));
            }
        } else {
            // The instance is stored under a reserved key before its fields are read, and under
            // the parcel's key at the end, so later references to that key resolve to it.
            int token1 = identityMap$$2 .reserve();
            com.evvetro.models.platform.MFFile file$$3 = new com.evvetro.models.platform.MFFile();
            identityMap$$2 .put(token1, file$$3);
            // Swapping two reads, for example size before filename, would shift every later value.
            InjectionUtil.setField(com.evvetro.models.platform.MFFile .class, file$$3, "filename", parcel$$2 .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFFile .class, file$$3, "size", parcel$$2 .readLong());
            InjectionUtil.setField(com.evvetro.models.platform.MFFile .class, file$$3, "id", parcel$$2 .readLong());
            InjectionUtil.setField(com.evvetro.models.platform.MFFile .class, file$$3, "contentType", parcel$$2 .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFFile .class, file$$3, "publicId", parcel$$2 .readString());
            identityMap$$2 .put(identity1, file$$3);
            return file$$3;
        }
    }

    public final static Parcelable.Creator<MFFile$$Parcelable > CREATOR = new Parcelable.Creator<MFFile$$Parcelable >() {


        @Override
        public MFFile$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new MFFile$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public MFFile$$Parcelable[] newArray(int size) {
            return new MFFile$$Parcelable[size] ;
        }

    }
    ;

}
