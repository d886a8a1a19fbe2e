/*
 * Writes one MFTotals.Amounts into a Parcel and reads it back through an IdentityCollection shared
 * with the Entries and MFTotals wrappers. The fields go out in a fixed order: amount, column,
 * description, the grouped amounts, then the grouped-before flag. read must consume them in
 * exactly that order. The grouped amounts are a list of string maps, and either the list or any
 * map in it may be null. A length of -1 marks a null, so null and empty stay distinct after the
 * round trip.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFTotals$Amounts$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFTotals.Amounts>
{

    private com.evvetro.models.platform.MFTotals.Amounts amounts$$0;
    /**
     * Android uses this to rebuild the wrapper, reading the Amounts with a new, empty identity
     * map.
     */
    public final static Parcelable.Creator<MFTotals$Amounts$$Parcelable> CREATOR = new Parcelable.Creator<MFTotals$Amounts$$Parcelable>() {


        public MFTotals$Amounts$$Parcelable createFromParcel(Parcel parcel$$13) {
            return new MFTotals$Amounts$$Parcelable(read(parcel$$13, new IdentityCollection()));
        }

        public MFTotals$Amounts$$Parcelable[] newArray(int size) {
            return new MFTotals$Amounts$$Parcelable[size] ;
        }

    }
    ;

    public MFTotals$Amounts$$Parcelable(com.evvetro.models.platform.MFTotals.Amounts amounts$$2) {
        amounts$$0 = amounts$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$12, int flags) {
        write(amounts$$0, parcel$$12, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFTotals.Amounts amounts$$1, Parcel parcel$$14, int flags, IdentityCollection identityMap$$1) {
        int identity$$1 = identityMap$$1 .getKey(amounts$$1);
        // This Amounts was already written in this pass, so only its id goes out and the reader
        // returns the earlier instance.
        if (identity$$1 != (-1)) {
            parcel$$14 .writeInt(identity$$1);
        } else {
            identity$$1 = identityMap$$1 .put(amounts$$1);
            parcel$$14 .writeInt(identity$$1);
            // The order of these writes is the wire format. Adding or moving a field needs the
            // same change in read.
            parcel$$14 .writeFloat(amounts$$1.getAmount());
            parcel$$14 .writeInt(amounts$$1.getColumn());
            parcel$$14 .writeString(amounts$$1.getDescription());
            // A null list is written as -1 and an empty list as 0. read turns them back into null
            // and an empty ArrayList.
            if (amounts$$1.getGroupedAmounts()== null) {
                parcel$$14 .writeInt((-1));
            } else {
                parcel$$14 .writeInt(amounts$$1 .getGroupedAmounts().size());
                // Each map is written as its size followed by key and value pairs. For example,
                // the list [{"a":"1"}, null] is written as 2, 1, "a", "1", -1.
                for (java.util.Map<String, String> map$$4 : amounts$$1 .getGroupedAmounts()) {
                    if (map$$4 == null) {
                        parcel$$14 .writeInt((-1));
                    } else {
                        parcel$$14 .writeInt(map$$4 .size());
                        for (java.util.Map.Entry<String, String> entry$$0$$6 : map$$4 .entrySet()) {
                            parcel$$14 .writeString(entry$$0$$6 .getKey());
                            parcel$$14 .writeString(entry$$0$$6 .getValue());
                        }
                    }
                }
            }
            // The flag is written as the int 1 or 0.
            parcel$$14 .writeInt((amounts$$1.isGroupedAmountsBefore()? 1 : 0));
        }
    }

    public com.evvetro.models.platform.MFTotals.Amounts getParcel() {
        return amounts$$0;
    }

    public static com.evvetro.models.platform.MFTotals.Amounts read(Parcel parcel$$15, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$15 .readInt();
        if (identityMap$$2 .containsKey(identity$$2)) {
            // The id belongs to an object still under construction, so the reference cannot be
            // resolved.
            if (identityMap$$2 .isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.evvetro.models.platform.MFTotals.Amounts) identityMap$$2 .get(identity$$2));
        }
        com.evvetro.models.platform.MFTotals.Amounts amounts$$3 = null;
        // The instance is registered under a reserved id before its fields are read.
        int reservation$$0 = identityMap$$2 .reserve();
        amounts$$3 = new com.evvetro.models.platform.MFTotals.Amounts();
        identityMap$$2 .put(reservation$$0, amounts$$3);
        float amount$$0 = parcel$$15 .readFloat();
        int column$$0 = parcel$$15 .readInt();
        String description$$0 = parcel$$15 .readString();
        java.util.List<java.util.Map<String, String>> groupedAmounts$$0 = null;
        int length$$6 = parcel$$15 .readInt();
        // A negative length is the null marker written for a missing list.
        if (length$$6 < 0) {
            groupedAmounts$$0 = null;
        } else {
            groupedAmounts$$0 = new java.util.ArrayList<>(length$$6);
            for (int i$$15 =0; i$$15 < length$$6; i$$15 ++) {
                java.util.Map<String, String> map$$9 = null;
                int length$$7 = parcel$$15 .readInt();
                if (length$$7 < 0) {
                    map$$9 = null;
                } else {
                    // MapsUtil sizes the HashMap for the expected entry count. Duplicate keys keep
                    // the last value read.
                    map$$9 = new java.util.HashMap<>(MapsUtil.initialHashMapCapacity(length$$7));
                    String value$$7;
                    String value$$8;
                    for (int i$$16 =0; i$$16 < length$$7; i$$16 ++) {
                        // Keys are read before values, matching the write order.
                        value$$7 = parcel$$15 .readString();
                        value$$8 = parcel$$15 .readString();
                        map$$9 .put(value$$7, value$$8);
                    }
                }
                // A null map is still added, so the list keeps its original size and positions.
                groupedAmounts$$0 .add(map$$9);
            }
        }
        // Only the int 1 reads as true; any other value gives false.
        boolean groupedAmountsBefore$$0 = parcel$$15 .readInt() == 1;
        // Values are put into the fields by reflection under these names, after all reads have
        // finished.
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Amounts.class, amounts$$3, "amount", amount$$0);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Amounts.class, amounts$$3, "column", column$$0);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Amounts.class, amounts$$3, "description", description$$0);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Amounts.class, amounts$$3, "groupedAmounts", groupedAmounts$$0);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Amounts.class, amounts$$3, "groupedAmountsBefore", groupedAmountsBefore$$0);
        // Later references to this id in the parcel resolve to this instance.
        identityMap$$2 .put(identity$$2, amounts$$3);
        return amounts$$3;
    }

}
