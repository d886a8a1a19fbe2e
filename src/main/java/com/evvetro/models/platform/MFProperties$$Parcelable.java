/*
 * Lets an MFProperties travel through Android Parcels and Intents. writeToParcel and CREATOR each
 * open one IdentityCollection per top-level operation and pass it to the static write and read,
 * which other wrappers can also call with their own shared collection. Within one parcel, an
 * object referenced more than once is written once and comes back as one shared instance. write
 * and read must stay mirror images: any added, removed or reordered field has to change in both,
 * or every following value is read into the wrong field.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for MFProperties. Parcel data is positional: an int identity key, then only on first
 * sight code, description, companyName, name, buyerCompanyName, sellerCompanyName, issueDate, accountingDate, dueDate, amount, currency, paid, confirmed, filename, size, in the same order and types in write() and read(). Fields are reached by their
 * Java names through reflection, so renaming a field in MFProperties needs the same change here.
 */
public class MFProperties$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFProperties> {

    /**
     * The wrapped instance, set by the constructor or by CREATOR; getParcel hands it back as is.
     */
    private com.evvetro.models.platform.MFProperties properties;

    public MFProperties$$Parcelable(com.evvetro.models.platform.MFProperties properties) {
        this.properties = properties;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh collection per top-level write, because identity keys only mean something within
        // the parcel being written.
        com.evvetro.models.platform.MFProperties$$Parcelable.write(properties, parcel, flags, new IdentityCollection());
    }

    /**
     * Static so an enclosing wrapper can pass the collection it is already using, keeping shared
     * references shared across nested objects.
     */
    public static void write(com.evvetro.models.platform.MFProperties properties, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance already written to this parcel (or null, key 0) is sent as its identity
        // number only.
        int identity = identityMap.getKey(properties);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the new key and the key goes first, because read() takes its first int
            // as the key before anything else.
            parcel.writeInt(identityMap.put(properties));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "code"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "description"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "companyName"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "name"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "buyerCompanyName"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "sellerCompanyName"));
            // The three dates travel as Serializable objects, so read() casts each
            // readSerializable result back to Date in the same order.
            parcel.writeSerializable(InjectionUtil.getField(java.util.Date.class, com.evvetro.models.platform.MFProperties.class, properties, "issueDate"));
            parcel.writeSerializable(InjectionUtil.getField(java.util.Date.class, com.evvetro.models.platform.MFProperties.class, properties, "accountingDate"));
            parcel.writeSerializable(InjectionUtil.getField(java.util.Date.class, com.evvetro.models.platform.MFProperties.class, properties, "dueDate"));
            // getField returns a boxed Float, which the cast unboxes; read() restores it with
            // readFloat.
            parcel.writeFloat((float) InjectionUtil.getField(float.class, com.evvetro.models.platform.MFProperties.class, properties, "amount"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "currency"));
            // Parcel has no plain boolean write here, so true is sent as 1 and false as 0; read()
            // maps only 1 back to true.
            parcel.writeInt(((boolean) InjectionUtil.getField(boolean.class, com.evvetro.models.platform.MFProperties.class, properties, "paid")) ? 1 : 0);
            parcel.writeInt(((boolean) InjectionUtil.getField(boolean.class, com.evvetro.models.platform.MFProperties.class, properties, "confirmed")) ? 1 : 0);
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFProperties.class, properties, "filename"));
            // Size is sent as a full long and read back with readLong, so large file sizes keep
            // all 64 bits.
            parcel.writeLong((long) InjectionUtil.getField(long.class, com.evvetro.models.platform.MFProperties.class, properties, "size"));
        }
    }

    @Override
    public com.evvetro.models.platform.MFProperties getParcel() {
        return properties;
    }

    /**
     * Consumes exactly what write() produced for one object: a single int for a repeat reference,
     * or the int followed by all fifteen values.
     */
    public static com.evvetro.models.platform.MFProperties read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known key means this parcel already yielded that object (key 0 gives null), so no
        // further values follow for it.
        if (identityMap.containsKey(identity)) {
            // Reaching an entry that is reserved but not yet built aborts as an instance loop.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most" +
                    " likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // Returning the stored instance keeps two references in the source graph pointing at
            // one object after unparcelling.
            return (com.evvetro.models.platform.MFProperties) identityMap.get(identity);
        }
        // The slot is taken before construction so a reference met while this object is still
        // being built can be detected.
        int key = identityMap.reserve();
        // Relies on MFProperties keeping a public no-argument constructor; the fields are then
        // filled by reflection.
        com.evvetro.models.platform.MFProperties properties = new com.evvetro.models.platform.MFProperties();
        // Registered before the fields are read so back-references resolve to this object.
        identityMap.put(key, properties);
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "code", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "description", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "companyName", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "name", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "buyerCompanyName", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "sellerCompanyName", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "issueDate", (java.util.Date) parcel.readSerializable());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "accountingDate", (java.util.Date) parcel.readSerializable());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "dueDate", (java.util.Date) parcel.readSerializable());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "amount", parcel.readFloat());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "currency", parcel.readString());
        // Any int other than 1 reads as false, matching write() sending 1 for true and 0 for
        // false.
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "paid", parcel.readInt() == 1);
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "confirmed", parcel.readInt() == 1);
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "filename", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFProperties.class, properties, "size", parcel.readLong());
        // Stores the object under the key read from the stream, which is the number that later
        // back-references in this parcel carry.
        identityMap.put(identity, properties);
        return properties;
    }

    /**
     * Android finds this field by name when rebuilding the wrapper; each unparcel gets its own
     * empty identity map.
     */
    public static final Parcelable.Creator<com.evvetro.models.platform.MFProperties$$Parcelable> CREATOR = new
        Parcelable.Creator<com.evvetro.models.platform.MFProperties$$Parcelable>() {
        @Override
        public com.evvetro.models.platform.MFProperties$$Parcelable createFromParcel(Parcel parcel) {
            return new com.evvetro.models.platform.MFProperties$$Parcelable(com.evvetro.models.platform.MFProperties$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.evvetro.models.platform.MFProperties$$Parcelable[] newArray(int size) {
            // Lets Android build typed arrays of this wrapper when it reads Parcelable arrays.
            return new com.evvetro.models.platform.MFProperties$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }
}
