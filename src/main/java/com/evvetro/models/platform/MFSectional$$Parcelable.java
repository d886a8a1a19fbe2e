/*
 * Flattens an MFSectional into an Android Parcel and rebuilds it, so the model can be passed
 * through the Parcelable interface. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection and hand off to the static write and read methods. Other wrappers can call
 * those methods with a shared collection, so one instance referenced twice is written once and
 * read back as the same object. Fields are reached by name through InjectionUtil reflection, not
 * through getters or setters. read must consume values in exactly the order write produces them:
 * identity key, name, pattern, id, counter, nextCode.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFSectional$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFSectional>
{

  /**
   * The wrapped model, set once by the constructor and handed back unchanged by getParcel.
   */
  private com.evvetro.models.platform.MFSectional sectional$$0;
  /**
   * Android looks up this static field by name to rebuild wrappers from a Parcel; each top-level
   * rebuild uses its own new IdentityCollection.
   */
  public static final Creator<MFSectional$$Parcelable> CREATOR = new Creator<MFSectional$$Parcelable>() {


    public MFSectional$$Parcelable createFromParcel(Parcel parcel$$11) {
      return new MFSectional$$Parcelable(MFSectional$$Parcelable.read(parcel$$11, new IdentityCollection()));
    }


    public MFSectional$$Parcelable[] newArray(int size) {
      return new MFSectional$$Parcelable[size];
    }

  }
  ;

  public MFSectional$$Parcelable(com.evvetro.models.platform.MFSectional sectional$$2) {
    sectional$$0 = sectional$$2;
  }


  public void writeToParcel(Parcel parcel$$12, int flags) {
    write(sectional$$0, parcel$$12, flags, new IdentityCollection());
  }


  public static void write(com.evvetro.models.platform.MFSectional sectional$$3, Parcel parcel$$13, int flags, IdentityCollection identity$$3) {
    // getKey yields -1 for an instance not yet written in this pass; any other value means its
    // field data is already in the parcel, so only the key is written as a back-reference.
    int identity$$4 = identity$$3 .getKey(sectional$$3);
    if (identity$$4 != (- 1)) {
      parcel$$13 .writeInt(identity$$4);
    } else {
      // Registers the instance before its fields, so a later occurrence in the same pass is
      // written as a key only. Fields are looked up by their Java names, so renaming a field of
      // MFSectional breaks both write and read.
      parcel$$13 .writeInt(identity$$3 .put(sectional$$3));
      parcel$$13 .writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.evvetro.models.platform.MFSectional.class, sectional$$3, "name")));
      parcel$$13 .writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.evvetro.models.platform.MFSectional.class, sectional$$3, "pattern")));
      // id and counter are primitives unboxed from the reflected value, while the three strings
      // may be null, which writeString accepts.
      parcel$$13 .writeLong(((long) org.parceler.InjectionUtil.getField(long.class, com.evvetro.models.platform.MFSectional.class, sectional$$3, "id")));
      parcel$$13 .writeInt(((int) org.parceler.InjectionUtil.getField(int.class, com.evvetro.models.platform.MFSectional.class, sectional$$3, "counter")));
      parcel$$13 .writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.evvetro.models.platform.MFSectional.class, sectional$$3, "nextCode")));
    }
  }


  /**
   * No file descriptors are written, so no content flags are reported.
   */
  public int describeContents() {
    return 0;
  }


  public com.evvetro.models.platform.MFSectional getParcel() {
    return sectional$$0;
  }


  public static com.evvetro.models.platform.MFSectional read(Parcel parcel$$14, IdentityCollection identity$$4) {
    // The first int is always the identity key written by write; a key already in the collection
    // means the instance was rebuilt earlier in this pass.
    int identity$$5 = parcel$$14 .readInt();
    if (identity$$4 .containsKey(identity$$5)) {
      // A key that is present but still reserved points at an instance whose construction has not
      // finished, so the data forms a loop that cannot be resolved.
      if (identity$$4 .isReserved(identity$$5)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.evvetro.models.platform.MFSectional) identity$$4 .get(identity$$5));
    }
    // Reserving a slot and storing the empty instance before reading its fields lets nested reads
    // in the same pass find it; this relies on the no-argument constructor of MFSectional.
    int sectional$$$$1 = identity$$4 .reserve();
    com.evvetro.models.platform.MFSectional sectional$$1 = new com.evvetro.models.platform.MFSectional();
    identity$$4 .put(sectional$$$$1, sectional$$1);
    org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFSectional.class, sectional$$1, "name", parcel$$14 .readString());
    org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFSectional.class, sectional$$1, "pattern", parcel$$14 .readString());
    org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFSectional.class, sectional$$1, "id", parcel$$14 .readLong());
    org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFSectional.class, sectional$$1, "counter", parcel$$14 .readInt());
    org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFSectional.class, sectional$$1, "nextCode", parcel$$14 .readString());
    // Stores the finished instance under the key taken from the parcel, so later back-references
    // to that key return this same object.
    identity$$4 .put(identity$$5, sectional$$1);
    return sectional$$1;
  }


}
